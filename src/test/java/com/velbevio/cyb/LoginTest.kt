/*
 * Robolectric tests drive the login screen `login` from LoginScreenTest. The form is checked
 * first, then logins submitted to the server from startServer(), then the logo's environment
 * chooser and the back key. startServer() must run before submit(). It also keeps the server in
 * `server`, and its `tokens` and `versions` maps decide what each reply holds. Results are read
 * back from SPUtils prefs, toasts, dialogs and the intents the screen starts.
 */
package com.velbevio.cyb

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.text.InputType
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.velbevio.cyb.features.webview.WebViewActivity
import com.velbevio.login.features.login.LoginActivity
import com.velbevio.login.features.other.RegisterActivity
import com.velbevio.weinicaishuicommonbusiness.common.api.ApiUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class LoginTest : LoginScreenTest() {
    @Test
    fun formPrefillsEnablesConfirmAndTogglesPassword() {
        // The stored recognize_code is expected to show up in the identification code field.
        SPUtils.getInstance().put("recognize_code", "A1")
        SPUtils.getInstance().put("login_name", "bob")
        val confirm = login.findViewById<Button>(R.id.btn_confirm)
        assertEquals("A1", login.findViewById<EditText>(R.id.et_recognize_code).text.toString())
        // With the password empty the confirm button is disabled and keeps the regist_btn_bg
        // background. One typed character enables it and swaps in guotou_login_btn_bg.
        assertFalse(confirm.isEnabled)
        assertEquals(R.drawable.regist_btn_bg, shadowOf(confirm.background).createdFromResId)
        val password = login.findViewById<EditText>(R.id.et_password)
        password.setText("x")
        assertTrue(confirm.isEnabled)
        assertEquals(R.drawable.guotou_login_btn_bg, shadowOf(confirm.background).createdFromResId)
        // The password stays filled, so the button stays enabled and the click reaches field
        // validation, which toasts the name of the empty field.
        login.findViewById<EditText>(R.id.et_recognize_code).setText("")
        confirm.performClick()
        assertEquals("识别号", toast())

        // Tapping layou_see shows the password as plain TYPE_CLASS_TEXT and sets the hidden_press
        // icon.
        login.findViewById<android.view.View>(R.id.layou_see).performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT, password.inputType)
        assertEquals(R.mipmap.hidden_press, shadowOf(login.findViewById<ImageView>(R.id.imgv_showOrHide).drawable).createdFromResId)
    }

    @Test
    fun loginSavesTheSessionAndOpensHome() {
        // The returned server is also kept in `server`, which later tests read with `server!!`.
        val server = startServer()
        submit("A1", "bob", "secret")
        // Exactly one token is issued, and it is the one stored under "token" in the default
        // prefs. The unionId goes to the separate "LOOK" prefs file.
        assertEquals(1, tokens())
        assertEquals(server.tokens.keys.single(), SPUtils.getInstance().getString("token"))
        assertEquals("u1", SPUtils.getInstance("LOOK").getString("unionId"))
        // On success the login screen finishes and its progress dialog is no longer showing.
        assertTrue(login.isFinishing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val home = nextStarted()
        assertEquals(WebViewActivity::class.java.name, home.component!!.className)
        // The started intent is fed to a real WebViewActivity to check that it loads /web/home on
        // the test server's own port.
        val webView = Robolectric.buildActivity(WebViewActivity::class.java, home).setup().get().findViewById<WebView>(R.id.webview)
        assertEquals("http://127.0.0.1:${server.port()}/web/home", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        startServer()
        submit("A1", "bob", "wrong")
        // The server's error arrives asynchronously, so the test waits for its toast. The token
        // stays at SPUtils' empty default.
        waitUntil { toast() == "用户名或密码错误" }
        assertEquals("", SPUtils.getInstance().getString("token"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun anUnboundPhoneIsOfferedBindingOrLogsInLater() {
        startServer()
        submit("A1", "amy", "secret2")
        // ProgressDialog is itself an AlertDialog, so the test waits until the latest alert is
        // something other than the progress spinner.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() !is ProgressDialog }
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("是否绑定手机号？", shadowOf(prompt).title)
        // Agreeing to bind opens RegisterActivity with the unionId and user name. No token is
        // issued, so this path does not log in.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val bind = nextStarted()
        assertEquals(RegisterActivity::class.java.name, bind.component!!.className)
        assertEquals("u2", bind.getStringExtra("unionId"))
        assertEquals("amy", bind.getStringExtra("userName"))
        assertEquals(0, server!!.tokens.size)
    }

    @Test
    fun everyVersionCheckPathLogsInExactlyOnce() {
        val server = startServer()
        server.versions.clear() // the version reply fails: the parser itself logs in
        submit("A1", "bob", "secret")
        assertEquals(1, tokens())
    }

    @Test
    fun aForcedUpdateBlocksAndANewerVersionAsksFirst() {
        val server = startServer()
        // The server is told to answer the "gt" version check with this entry. The test expects a
        // dialog that cannot be cancelled and whose positive button starts an ACTION_VIEW download
        // of /app/download/gt.
        server.versions["gt"] = arrayOf("version", "gt", "3", "2", "必须更新")
        submit("A1", "bob", "secret")
        waitUntil { ShadowDialog.getLatestDialog() is android.support.v7.app.AlertDialog }
        val forced = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        assertFalse(shadowOf(forced).isCancelable)
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val download = nextStarted()
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("http://127.0.0.1:${server.port()}/app/download/gt", download.dataString)

        // The second entry gives a cancelable dialog. Declining it continues the login, and
        // tokens() shows one login in total because the forced run never logged in.
        server.versions["gt"] = arrayOf("version", "gt", "2", "1", "新版本")
        Thread.sleep(1000) // the confirm button takes one click a second
        login.findViewById<Button>(R.id.btn_confirm).performClick()
        // The forced dialog can still be the latest one, so the wait also requires a different
        // dialog.
        waitUntil { ShadowDialog.getLatestDialog().let { it is android.support.v7.app.AlertDialog && it != forced } }
        val update = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        assertTrue(shadowOf(update).isCancelable)
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(1, tokens())
    }

    @Test
    fun doubleTapOnTheLogoChoosesTheServerEnvironment() {
        val logo = login.findViewById<ImageView>(R.id.login_logo)
        // A double tap on the logo opens the chooser. The item at `index` is picked from the
        // ListView in the dialog's window.
        fun choose(index: Int) {
            logo.performClick()
            logo.performClick()
            val list = ShadowDialog.getLatestDialog().window!!.decorView.find(ListView::class.java)!!
            list.performItemClick(null, index, index.toLong())
        }
        // Item 1 switches ApiUrl.BASE_URL to the demo host. After pause and resume the version
        // label reads "d".
        choose(1)
        assertEquals("切换为demo环境", toast())
        assertEquals("http://demo.portal.example/", ApiUrl.BASE_URL)
        controller.pause().resume()
        assertEquals("d", login.findViewById<TextView>(R.id.tv_version_type).text)

        logo.performClick()
        logo.performClick()
        // Reopening the chooser shows the current environment as the checked item.
        assertEquals(1, ShadowDialog.getLatestDialog().window!!.decorView.find(ListView::class.java)!!.checkedItemPosition)
        ShadowDialog.getLatestDialog().dismiss()
        // Item 3 opens a dialog with a URL field. buttons(i) returns child i of the row that holds
        // its first Button.
        choose(3)
        val local = ShadowDialog.getLatestDialog()
        val buttons = local.window!!.decorView.find(EditText::class.java)!!.let { edit ->
            { i: Int -> (local.window!!.decorView.find(Button::class.java)!!.parent as android.view.ViewGroup).getChildAt(i) }
        }
        // Confirming with an empty field only toasts a prompt. Once a URL is typed, the same
        // button switches to the local environment and the label becomes "l".
        buttons(1).performClick()
        assertEquals("请输入URL", toast())
        local.window!!.decorView.find(EditText::class.java)!!.setText("http://127.0.0.1:1/")
        buttons(1).performClick()
        assertEquals("切换为本地环境", toast())
        controller.pause().resume()
        assertEquals("l", login.findViewById<TextView>(R.id.tv_version_type).text)
    }

    @Test
    fun backTwiceLeaves() {
        // The first back press only toasts and keeps the screen. A second press finishes it.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出应用", toast())
        assertFalse(login.isFinishing)
        login.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(login.isFinishing)
    }
}
