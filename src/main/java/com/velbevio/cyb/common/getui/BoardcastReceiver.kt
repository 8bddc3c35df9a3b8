/*
 * Handles two broadcasts. On boot completion it starts the push SDK with DemoPushService and
 * registers DemoIntentService for callbacks. On the click-notify action, sent from
 * DemoIntentService's notification or dialog, it opens the web view route with the bundle's
 * content as its URL.
 */
package com.velbevio.cyb.common.getui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.alibaba.android.arouter.launcher.ARouter
import com.igexin.sdk.PushManager

class BoardcastReceiver : BroadcastReceiver() {

    companion object {
        internal var ACTION = Intent.ACTION_BOOT_COMPLETED
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION) {
            PushManager.getInstance().initialize(context, DemoPushService::class.java)
            PushManager.getInstance().registerPushIntentService(context, DemoIntentService::class.java)
        } else if ("com.dianping.kmm.receiver.click.notify" == intent.action) {
            // DemoIntentService puts content (the event URL) and remark in this bundle, and only
            // content is read here.
            val extra = intent.getBundleExtra("bundle")
            val content = extra.getString("content")
            ARouter.getInstance()
                    .build("/app/nextWebView")
                    .withString("extra:url", content)
                    .navigation()
        }
    }

}
