/*
 * Walks the screens beside the login: the agreement and privacy pages, binding a phone and then
 * setting a password, and resetting a forgotten password. The server's stored user rows are
 * checked after each step.
 */
package com.velbevio.cyb

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.velbevio.login.features.other.ForgetPasswordActivity
import com.velbevio.login.features.other.RegisterActivity
import com.velbevio.login.features.other.SetPasswordActivity
import com.velbevio.login.features.other.UserAgreementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class LoginSideScreensTest : LoginScreenTest() {

    private fun prompt(title: String): AlertDialog {
        // Progress dialogs are skipped: only a showing prompt counts, and its title must match.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog().let { it !is ProgressDialog && it?.isShowing == true } }
        return ShadowAlertDialog.getLatestAlertDialog().also { assertEquals(title, shadowOf(it).title) }
    }

    /** Fills the screen in and confirms; the button takes one click a second. */
    private fun confirm(screen: android.app.Activity, vararg edits: Pair<Int, String>) {
        for ((id, text) in edits) screen.findViewById<EditText>(id).setText(text)
        screen.findViewById<Button>(R.id.btn_confirm).performClick()
        // Sleeping a full second keeps the next confirm from being swallowed by that limit.
        Thread.sleep(1000)
    }

    @Test
    fun agreementAndPrivacyPagesOpenFromTheLinks() {
        // Each link must open UserAgreementActivity on the given url; the first is a bundled asset
        // page.
        for ((link, url) in listOf(R.id.user_agreement to "file:////android_asset/user_agreement.html",
                R.id.user_private to "http://privacy.portal.example/webApp/base/config/privacyPolicy.json")) {
            login.findViewById<TextView>(link).performClick()
            val page = started(UserAgreementActivity::class.java)
            assertEquals(url, shadowOf(page.window.decorView.find(android.webkit.WebView::class.java)).lastLoadedUrl)
        }
    }

    @Test
    fun bindingThePhoneThenANewPasswordCompletesTheLogin() {
        val server = startServer()
        submit("A1", "amy", "secret2")
        // For amy, the check-user step prompts to bind a phone.
        prompt("是否绑定手机号？").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val register = started(RegisterActivity::class.java)
        confirm(register)
        assertEquals("请输入手机号", toast())
        // In a users row, index 3 holds the mobile and index 2 the password; the empty submit
        // changed nothing.
        assertEquals("", server.users["A1amy"]!![3])
        confirm(register, R.id.et_mobile to "13900000000")
        val change = prompt("是否修改密码？")
        assertEquals("13900000000", server.users["A1amy"]!![3])
        // A successful binding closes the register screen and prompts for a password change.
        assertTrue(register.isFinishing)

        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val setPassword = started(SetPasswordActivity::class.java)
        confirm(setPassword)
        assertEquals("请输入新密码", toast())
        assertEquals("secret2", server.users["A1amy"]!![2])
        confirm(setPassword, R.id.et_password to "newpass")
        // Exactly one token means the new password finished the interrupted login with a single
        // sign-in.
        assertEquals(1, tokens())
        // The new password is written back into the login form.
        assertEquals("newpass", login.findViewById<EditText>(R.id.et_password).text.toString())
        assertEquals("newpass", server.users["A1amy"]!![2])
    }

    @Test
    fun forgottenPasswordIsResetWithTheBoundPhone() {
        val server = startServer()
        login.findViewById<TextView>(R.id.tv_forget_passord).performClick()
        val forget = started(ForgetPasswordActivity::class.java)
        // The mobile 13800000001 does not match bob's, so the server refuses and the app toasts
        // the mismatch.
        confirm(forget, R.id.et_account to "A1bob", R.id.et_mobile to "13800000001", R.id.et_password to "p2")
        waitUntil { toast() == "账号与手机号不符" }
        // Only the mobile is changed; the account and password fields keep their earlier text.
        confirm(forget, R.id.et_mobile to "13800000000")
        waitUntil { forget.isFinishing }
        assertEquals("p2", server.users["A1bob"]!![2])
    }
}
