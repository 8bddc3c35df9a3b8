/*
 * Robolectric tests for pushes delivered through the push SDK's PushManager. Each transparent
 * message carries a title, message and eventUrl, plus a remark whose userName joins the recognize
 * code and login name. What happens depends on whether a token is stored, whether the app is in
 * the background, and whether userName matches the stored user: the launcher badge, the login
 * screen, the main screen, a notification, or a dialog that leads to eventUrl. Boot handling,
 * storage of the client id and logging of command results are checked as well.
 */
package com.velbevio.cyb

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.support.v7.app.AlertDialog
import com.blankj.utilcode.util.SPUtils
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.GTTransmitMessage
import com.igexin.sdk.message.SetTagCmdMessage
import com.velbevio.cyb.common.getui.BoardcastReceiver
import com.velbevio.cyb.common.getui.DemoPushService
import com.velbevio.cyb.features.webview.NextWVActivity
import com.velbevio.cyb.features.webview.WebViewActivity
import com.velbevio.login.features.login.LoginActivity
import com.velbevio.weinicaishuicommonbusiness.common.db.DaoPrefs
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class PushTest : AppTest() {
    private val eventUrl = "http://127.0.0.1:1/web/event"

    /**
     * The remark is a JSON object serialized to a string inside the payload. putOpt leaves count
     * out entirely when it is null.
     */
    private fun push(userName: String, count: String? = null) = PushManager.getInstance().deliverMessage(app, GTTransmitMessage().apply {
        payload = JSONObject().put("title", "报销单").put("message", "已审批").put("eventUrl", eventUrl)
                .put("remark", JSONObject().put("userName", userName).putOpt("count", count).toString()).toString().toByteArray()
    })

    /** Android tells utilcode the app went to the background when its last activity stops. */
    private fun inBackground() = Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl").let {
        // The reflection sets mIsBackground on utilcode's lifecycle singleton to true, so the app
        // counts as backgrounded.
        it.getDeclaredField("mIsBackground").apply { isAccessible = true }.setBoolean(it.getDeclaredField("INSTANCE").apply { isAccessible = true }.get(null), true)
    }

    /**
     * With code "A1" and name "bob" stored, a push for "A1bob" matches the signed-in user and
     * "A1amy" does not.
     */
    private fun signIn() {
        startServer() // the home screen asks its server
        SPUtils.getInstance().put("token", "t1")
        SPUtils.getInstance().put("recognize_code", "A1")
        SPUtils.getInstance().put("login_name", "bob")
    }

    /**
     * The event page is a NextWVActivity whose "extra:url" is the pushed eventUrl.
     */
    private fun assertOpensTheEventPage() = assertEquals(eventUrl, nextStarted().also {
        assertEquals(NextWVActivity::class.java.name, it.component!!.className)
    }.getStringExtra("extra:url"))

    @Test
    fun theCountSetsTheLauncherBadgeAndWithoutTokenLoginOpens() {
        // A home launcher and a BADGE_COUNT_UPDATE receiver are registered so that the badge
        // broadcast has somewhere to go.
        val pm = shadowOf(app.packageManager)
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "launcher"; name = "launcher.Home" } })
        pm.addResolveInfoForIntent(Intent("android.intent.action.BADGE_COUNT_UPDATE"),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "launcher"; name = "launcher.Badges" } })
        inBackground()
        // The badge is the badge_count of the last badge broadcast, or -1 if that extra is
        // missing.
        fun badge() = shadowOf(app).broadcastIntents.last { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }.getIntExtra("badge_count", -1)
        // A count of "2" sets the badge to 2. With no token the push opens LoginActivity with
        // extra:ISNOT set.
        push("A1bob", "2")
        assertEquals(2, badge())
        val login = nextStarted()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.getBooleanExtra("extra:ISNOT", false))
        // A push without count resets the badge to 0.
        push("A1bob")
        assertEquals(0, badge())
    }

    @Test
    fun inTheForegroundWithoutTokenAnOpenLoginStays() {
        // While LoginActivity is in the foreground a push for a logged-out user starts nothing.
        Robolectric.buildActivity(LoginActivity::class.java, launch()).setup()
        push("A1bob")
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun anotherUsersMessageOpensTheMainScreenOnlyInTheBackground() {
        signIn()
        inBackground()
        // In the background another user's push opens WebViewActivity. Once WebViewActivity is
        // running, the same push starts nothing.
        push("A1amy")
        assertEquals(WebViewActivity::class.java.name, nextStarted().component!!.className)
        Robolectric.buildActivity(WebViewActivity::class.java, launch()).setup()
        push("A1amy")
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun inTheBackgroundTheMessageIsANotificationLeadingToItsPage() {
        signIn()
        inBackground()
        push("A1bob")
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification is posted with tag "Notify" and id 1 on a channel named after the
        // package. Its content intent opens the event page.
        val notification = shadowOf(manager).getNotification("Notify", 1)
        assertEquals("报销单", shadowOf(notification).contentTitle)
        assertEquals("已审批", shadowOf(notification).contentText)
        assertEquals(app.packageName, notification.channelId)
        notification.contentIntent.send()
        assertOpensTheEventPage()
    }

    @Test
    fun inTheForegroundTheMessageIsADialogLeadingToItsPage() {
        signIn()
        Robolectric.buildActivity(WebViewActivity::class.java, launch()).setup()
        push("A1bob")
        // The dialog is read only after idle() lets the push handling run on the main thread.
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertOpensTheEventPage()
        push("A1bob")
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun bootRestartsPushAndTheClientIdAndCommandResultsAreKept() {
        // A boot broadcast restarts DemoPushService. The delivered client id is stored in
        // DaoPrefs, and a set-tag result is logged under "GetuiSdkDemo" with the text mapped from
        // its code.
        BoardcastReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(DemoPushService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        PushManager.getInstance().deliverClientId(app, "cid-1")
        assertEquals("cid-1", DaoPrefs.getInstance().clientId)
        PushManager.getInstance().deliverCommandResult(app, SetTagCmdMessage().apply { sn = "s1"; code = "20003" })
        assertTrue(ShadowLog.getLogsForTag("GetuiSdkDemo").any { it.msg.endsWith("text = 设置标签失败, 标签重复") })
    }
}
