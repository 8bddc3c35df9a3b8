/*
 * Base for the Robolectric tests. startServer runs a local ApiServer and points baseUrl at it, and
 * launch and started replay activity starts as Android would. send and fromApp drive the page
 * bridge, and waitUntil polls the main looper while network threads run. tearDown stops the server
 * and clears static library state, so each test starts fresh.
 */
package com.velbevio.cyb

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import apiserver.ApiServer
import com.blankj.utilcode.util.SPUtils
import com.velbevio.cyb.common.App
import com.velbevio.cyb.features.webview.WebViewActivity
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder

/**
 * Shared by the tests: the App that Robolectric created from the manifest, its launcher, and the
 * API server stand-in that the "baseUrl" setting points at.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: App get() = RuntimeEnvironment.getApplication() as App
    var server: ApiServer? = null

    fun startServer(): ApiServer {
        // Port 0 lets the server take any free port; its users and tokens are loaded from the
        // given data file.
        server = ApiServer(0, "stubs/server/data.tsv")
        SPUtils.getInstance().put("baseUrl", "http://127.0.0.1:${server!!.port()}/")
        return server!!
    }

    val base get() = "http://127.0.0.1:${server!!.port()}/"

    /** Signed in as A1bob with the session a login leaves, the launcher opens the home screen. */
    fun openHome(): ActivityController<WebViewActivity> {
        // Token t1 maps to A1bob, the code A1 joined with the user bob, so requests carrying t1
        // are bob's.
        startServer().tokens["t1"] = "A1bob"
        SPUtils.getInstance().put("token", "t1")
        SPUtils.getInstance().put("hegeMain", base + "web/home")
        SPUtils.getInstance().put("misDomainApp", base + "web")
        // launch returns the intent the launcher started with these saved settings, and
        // WebViewActivity is built from that intent.
        return Robolectric.buildActivity(WebViewActivity::class.java, launch()).setup()
    }

    /** The page sends a bridge message through the web view's client. */
    fun WebView.send(handler: String, data: String = "{}") {
        val message = JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "cb")
        shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, "yy://message/" + URLEncoder.encode(message.toString(), "UTF-8"))
        idle()
    }

    /** The last message the app sent the page. */
    fun WebView.fromApp() = JSONObject(shadowOf(this).lastLoadedUrl.substringAfter("('").substringBeforeLast("')")
            .replace("\\'", "'").replace("\\\\", "\\"))

    fun <T : Activity> started(type: Class<T>): T {
        val intent = nextStarted()
        // Fails the test if the next start was not the expected activity.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Starts the launcher activity as Android would and returns the intent it started next. */
    fun launch(): Intent {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
        return nextStarted()
    }

    fun nextStarted(): Intent {
        idle()
        // Removes and returns the oldest recorded start; it is null when nothing was started.
        return shadowOf(app).nextStartedActivity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds, while the server and OkHttp work on their threads. */
    fun waitUntil(condition: () -> Boolean) {
        // A ten-second deadline turns a hung wait into a failure instead of a stuck test.
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Sleeping gives time to the server and OkHttp threads before the looper runs the
            // results they posted.
            Thread.sleep(10)
            idle()
        }
    }

    fun toast(): String? {
        idle()
        // Reads the message text of the most recent toast, or null when none has been shown.
        return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    /**
     * Searches depth-first, starting with this view itself, and returns the first match in child
     * order.
     */
    fun <T : View> View.find(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this)
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { g.getChildAt(it).find(type) }.firstOrNull() }

    @After
    fun tearDown() {
        server?.stop()
        // EventBus's default instance and SPUtils' preferences live as long as the class loader, not the App
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        (SPUtils::class.java.getDeclaredField("SP_UTILS_MAP").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }
}
