/*
 * Robolectric tests check app-wide setup and where launch() leads. The setup checks are the
 * 60-second OkGo read timeout, the GuotouApiImpl delegate and four EventBus subscriber indexes.
 * With no stored token the launcher opens LoginActivity; with one it opens WebViewActivity.
 */
package com.velbevio.cyb

import android.widget.Button
import com.blankj.utilcode.util.SPUtils
import com.lzy.okgo.OkGo
import com.velbevio.cyb.common.GuotouApiImpl
import com.velbevio.cyb.features.webview.WebViewActivity
import com.velbevio.login.features.login.LoginActivity
import com.velbevio.weinicaishuicommonbusiness.common.config.VelbevioConfig
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : AppTest() {
    @Test
    fun withoutTokenTheLauncherOpensLogin() {
        assertEquals(60000L, OkGo.getInstance().okHttpClient.readTimeoutMillis().toLong())
        assertTrue(VelbevioConfig.getInstance().apiDelegate is GuotouApiImpl)
        // indexCount is private, so reflection reads how many subscriber indexes the default
        // EventBus was built with.
        assertEquals(4, EventBus::class.java.getDeclaredField("indexCount").apply { isAccessible = true }.get(EventBus.getDefault()))

        val next = launch()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // Once set up, the login screen is registered on EventBus and starts with confirm
        // disabled.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertTrue(EventBus.getDefault().isRegistered(login))
        assertFalse(login.findViewById<Button>(R.id.btn_confirm).isEnabled)
    }

    @Test
    fun withTokenTheLauncherOpensTheHomeScreen() {
        SPUtils.getInstance().put("token", "t1")
        assertEquals(WebViewActivity::class.java.name, launch().component!!.className)
    }
}
