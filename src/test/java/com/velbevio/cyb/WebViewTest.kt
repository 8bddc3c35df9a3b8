/*
 * Robolectric tests cover the home WebViewActivity and the NextWVActivity it opens. On home they
 * check the web view settings, the token callback, tel links, the error view, refresh on resume
 * and back navigation. They also check the bridge handlers for info, bills and logout, and the
 * next page's toolbar, cookie, reload, back locking and closing. Messages go in with `send`, and
 * what the app sends back to the page is read with fromApp().
 */
package com.velbevio.cyb

import android.content.Intent
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.velbevio.cyb.features.webview.NextWVActivity
import com.velbevio.invoicefolder.ImagePreviewActivity
import com.velbevio.login.features.other.SplashActivity
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WebViewTest : AppTest() {
    /**
     * One back key-down event is reused for every press.
     */
    private val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)

    @Test
    fun homeLoadsThePageAndHandlesLinksErrorsResumeAndBack() {
        val controller = openHome()
        val home = controller.get()
        val web = home.findViewById<WebView>(R.id.webview)
        assertEquals(base + "web/home", shadowOf(web).lastLoadedUrl)
        // A suffix is appended to the user agent, and mixed content is never allowed.
        assertTrue(web.settings.userAgentString.endsWith(" velbevio/1.0"))
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        waitUntil { SPUtils.getInstance().getString("bill_pack_index_url") == base + "web/billPack/A1bob" }
        // Finishing the home page pushes the stored token "t1" back as CYB_AppCallBackToken.
        shadowOf(web).webViewClient.onPageFinished(web, base + "web/home")
        assertEquals("CYB_AppCallBackToken", web.fromApp().getString("handlerName"))
        assertEquals("t1", JSONObject(web.fromApp().getString("data")).getJSONObject("data").getString("token"))

        // A tel: link is taken out of the web view and opened with ACTION_DIAL.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "tel:10086"))
        assertEquals(Intent.ACTION_DIAL, nextStarted().action)
        // The error shows rl_error and hides the web view. Reload loads the failing URL, not the
        // home URL.
        shadowOf(web).webViewClient.onReceivedError(web, -2, "offline", base + "web/bad")
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.rl_error).visibility)
        assertEquals(View.GONE, web.visibility)
        home.findViewById<TextView>(R.id.tv_reload).performClick()
        assertEquals(base + "web/bad", shadowOf(web).lastLoadedUrl)

        // Every resume asks the page to refresh with CYB_AppFrefreshWebView.
        controller.pause().resume()
        assertEquals("CYB_AppFrefreshWebView", web.fromApp().getString("handlerName"))
        // With history, back goes back inside the web view. Without it, the first press toasts and
        // the second finishes the screen.
        shadowOf(web).setCanGoBack(true)
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(1, shadowOf(web).goBackInvocations)
        shadowOf(web).setCanGoBack(false)
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals("再按一次退出", toast())
        assertFalse(home.isFinishing)
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(home.isFinishing)
    }

    @Test
    fun homeHandlersAnswerTheServersBillsAndLogOut() {
        val web = openHome().get().findViewById<WebView>(R.id.webview)
        web.send("AppGetInfo")
        assertEquals("测试成功", JSONObject(web.fromApp().getString("responseData")).getString("msg"))
        // The prepare result opens a URL containing "预审通过", and the test waits because it arrives
        // asynchronously.
        web.send("CYB_AppShowPrepareResult", """{"billId":"b1"}""")
        waitUntil { shadowOf(web).lastLoadedUrl.contains("预审通过") }
        web.send("CYB_AppShowBillImage", """{"billId":"b1"}""")
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // The bill's images reach ImagePreviewActivity as an ImageEven list whose paths point at
        // the server's files.
        val images = started(ImagePreviewActivity::class.java).intent.getParcelableArrayListExtra<ImageEven>("extra:image_list")!!
        assertEquals(listOf(base + "files/inv1.jpg", base + "files/inv2.jpg"), images.map { it.imagePath })

        // Logout replies with responseId "cb", clears the stored token and restarts at
        // SplashActivity.
        web.send("MS_AppLogout")
        assertEquals("cb", web.fromApp().getString("responseId"))
        assertEquals("", SPUtils.getInstance().getString("token"))
        assertEquals(SplashActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun nextPageHandlesItsBarTitleCookieReloadAndBack() {
        val homeWeb = openHome().get().findViewById<WebView>(R.id.webview)
        homeWeb.send("CYB_AppHomeOpenNewView", """{"itemType":"Page","url":"${base}web/list"}""")
        val list = started(NextWVActivity::class.java)
        assertEquals(base + "web/list", shadowOf(list.mWebView).lastLoadedUrl)
        // Passing a token with the URL sets a token cookie for that URL before the next page
        // loads.
        list.mWebView.send("CYB_AppHomeOpenNewView", """{"url":"${base}web/detail","token":"t1"}""")
        val next = started(NextWVActivity::class.java)
        val web = next.mWebView
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        assertEquals("token=t1", CookieManager.getInstance().getCookie(base + "web/detail"))
        shadowOf(web).webViewClient.onPageFinished(web, base + "web/detail")
        assertEquals(base + "web/detail", next.findViewById<TextView>(R.id.toolbar_title_tv).text.toString()) // the host's page title
        assertEquals(View.GONE, next.findViewById<View>(R.id.first_loading_iv).visibility)
        web.send("CYB_AppChangeTitle", """{"title":"报销单"}""")
        assertEquals("报销单", next.findViewById<TextView>(R.id.toolbar_title_tv).text.toString())

        // isShow 1 and 0 add and remove the back icon, and HeaderIfShow 0 hides the whole toolbar.
        val toolbar = next.findViewById<Toolbar>(R.id.common_toolbar)
        web.send("CYB_AppGoBackIfShow", """{"isShow":1}""")
        assertNotNull(toolbar.navigationIcon)
        web.send("CYB_AppGoBackIfShow", """{"isShow":0}""")
        assertNull(toolbar.navigationIcon)
        web.send("CYB_AppHeaderIfShow", """{"isShow":0}""")
        assertEquals(View.GONE, toolbar.visibility)
        val subTitle = next.findViewById<TextView>(R.id.toolbar_subtitle_tv)
        // For IsShowCreateBill, isShow is the string "1". The subtitle then opens the create URL.
        web.send("CYB_AppIsShowCreateBill", """{"isShow":"1","url":"${base}web/create"}""")
        assertEquals(View.VISIBLE, subTitle.visibility)
        subTitle.performClick()
        assertEquals(base + "web/create", nextStarted().getStringExtra("extra:url"))
        // Once a right action of type "1" is set, the subtitle shows its text and a click sends
        // CYB_AppTopBarRightClick to the page.
        web.send("CYB_AppSetTopBarRightAction", """{"type":"1","text":"保存"}""")
        subTitle.performClick()
        assertEquals("保存", subTitle.text.toString())
        assertEquals("CYB_AppTopBarRightClick", web.fromApp().getString("handlerName"))

        // A bill submitted from home reloads the open next page exactly once.
        homeWeb.send("CYB_AppSubmitBill")
        assertEquals(1, shadowOf(web).reloadInvocations)
        shadowOf(web).webViewClient.onReceivedError(web, -2, "offline", base + "web/detail")
        assertEquals(View.VISIBLE, next.findViewById<View>(R.id.rl_error).visibility)

        // With isForbid 0 the back key is consumed and the page stays. With 1 back finishes it.
        web.send("CYB_AppGestureIfForbid", """{"isForbid":0}""")
        assertTrue(next.dispatchKeyEvent(back))
        assertFalse(next.isFinishing)
        web.send("CYB_AppGestureIfForbid", """{"isForbid":1}""")
        next.dispatchKeyEvent(back)
        assertTrue(next.isFinishing)
        // CYB_AppCloseWindow finishes the page that sent it, here the list page.
        list.mWebView.send("CYB_AppCloseWindow")
        assertTrue(list.isFinishing)
    }
}
