package com.velbevio.cyb

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import com.blankj.utilcode.util.SPUtils
import com.velbevio.cyb.common.App
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Shared by the tests: the App that Robolectric created from the manifest, its launcher, and the
 * API server stand-in that the "baseUrl" setting points at.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: App get() = RuntimeEnvironment.getApplication() as App
    var server: ApiServer? = null

    fun startServer(): ApiServer {
        server = ApiServer(0, "stubs/server/data.tsv")
        SPUtils.getInstance().put("baseUrl", "http://127.0.0.1:${server!!.port()}/")
        return server!!
    }

    /** Starts the launcher activity as Android would and returns the intent it started next. */
    fun launch(): Intent {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
        return nextStarted()
    }

    fun nextStarted(): Intent {
        idle()
        return shadowOf(app).nextStartedActivity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds, while the server and OkHttp work on their threads. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle()
        }
    }

    fun toast(): String? {
        idle()
        return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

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
