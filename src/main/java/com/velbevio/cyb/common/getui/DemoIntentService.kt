/*
 * Handles the push SDK's callbacks: pass-through payloads, client id, online state, command
 * results and notification events. A payload is parsed as JSON, and its remark sets the launcher
 * badge count. Next, a user with no stored token is sent to login, and a message for another
 * account is dropped. Otherwise a notification is posted when the app is in the background, or an
 * alert dialog is shown when it is in the foreground. Both the notification tap and the dialog's
 * confirm button send a broadcast to BoardcastReceiver, which opens the event URL. The client id
 * is saved to DaoPrefs, and every other callback only logs.
 */
package com.velbevio.cyb.common.getui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.NotificationCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.FeedbackCmdMessage
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.igexin.sdk.message.SetTagCmdMessage
import com.velbevio.cyb.R
import com.velbevio.cyb.common.bean.PushBean
import com.velbevio.cyb.features.main.MainActivity
import com.velbevio.login.features.login.LoginActivity
import com.velbevio.login.features.other.SplashActivity
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement
import com.velbevio.weinicaishuicommonbusiness.common.db.DaoPrefs
import com.velbevio.weinicaishuicommonbusiness.common.utils.GsonUtil

import me.leolin.shortcutbadger.ShortcutBadger

import org.json.JSONObject

class DemoIntentService : GTIntentService() {
    companion object {
        private var TAG = "GetuiSdkDemo"
        /**
         * Process-wide counter that is only incremented in this class, once per payload equal to
         * the fixed test text.
         */
        private var cnt = 0
    }

    override fun onReceiveServicePid(context: Context, pid: Int) {
        Log.d(TAG, "onReceiveServicePid -> $pid")
    }

    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {

        val payload = msg.payload

        // A null payload is only logged, and none of the routing below runs.
        if (payload == null) {
            Log.e(TAG, "receiver payload = null")
        } else {
            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
            val data = String(payload)
            // Any exception thrown below is caught and printed, and the logging after this block
            // still runs. That includes a null from the !! parses, a non-numeric count and a
            // failed activity start.
            try {
                val token = SPUtils.getInstance().getString("token")
                // Key compared with the remark's userName. It joins recognize_code and login_name
                // with no separator, so "A01" and "bob" give "A01bob".
                val account = SPUtils.getInstance().getString("recognize_code") + SPUtils.getInstance().getString("login_name")
                val json = JSONObject(data)
                val jsonStr = json.optString("remark")
                // The remark field holds a JSON string that is parsed twice: here as Reimbursement
                // for its userName, and below as PushBean.RemarkBean for the badge count.
                val remarkBean = GsonUtil.parse(jsonStr, Reimbursement::class.java)!!
                val pushBean = GsonUtil.parse(data, PushBean::class.java)
                val bean = GsonUtil.parse(pushBean!!.remark, PushBean.RemarkBean::class.java)
                if (ObjectUtils.isNotEmpty(bean)) {
                    // A non-empty count sets the badge, so "5" shows 5, and an empty count clears
                    // it. A count that is not an integer throws, which the catch below handles.
                    if (ObjectUtils.isNotEmpty(bean!!.count)) {
                        val count = Integer.valueOf(bean.count)
                        ShortcutBadger.applyCount(context, count)
                    } else {
                        ShortcutBadger.removeCount(context)
                    }
                }
                // When the login or splash screen is on top, a logged-in user gets neither a
                // notification nor a dialog for this message.
                var isTop = false
                if (ActivityUtils.getTopActivity() is LoginActivity || ActivityUtils.getTopActivity() is SplashActivity) {
                    isTop = true
                }
                // With no stored token, LoginActivity is opened with extra:ISNOT set. From the
                // background it is always started. From the foreground it is started only if it is
                // not already in the stack, so no second copy appears.
                if (TextUtils.isEmpty(token)) {
                    if (!AppUtils.isAppForeground()) {
                        val intent = Intent(context, LoginActivity::class.java)
                        // A start from a service context, not an activity, needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("extra:ISNOT", true)
                        startActivity(intent)
                    } else {
                        //app在前台
                        if (!ActivityUtils.isActivityExistsInStack(LoginActivity::class.java)) {
                            val intent = Intent(context, LoginActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("extra:ISNOT", true)
                            startActivity(intent)
                        }
                    }
                } else if (!isTop) {
                    // A message for a different account only brings MainActivity forward when the
                    // app is in the background. The return then also skips the payload logging at
                    // the end of this method.
                    if (!TextUtils.isEmpty(remarkBean.userName) && !remarkBean.userName.equals(account)) {
                        if (!AppUtils.isAppForeground()) {
                            val intent = Intent(context, MainActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        }
                        return
                    } else {
                        // This is the same remark string as jsonStr. An empty remark shows nothing
                        // at all.
                        val remark = json.optString("remark")
                        if (ObjectUtils.isNotEmpty(remark)) {
                            if (!AppUtils.isAppForeground()) {
                                // Used as the channel's visible name and as the notify tag. The
                                // channel id itself is the package name, which matches
                                // setChannelId above.
                                val CHANNEL_ID = "Notify"
                                val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                val builder = NotificationCompat.Builder(context)
                                        .setContentTitle(json.optString("title"))
                                        .setContentText(json.optString("message"))
                                        .setWhen(System.currentTimeMillis())
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                                        .setContentIntent(createIntent(json.optString("eventUrl"), remark))
                                        .setAutoCancel(true).setChannelId(context.packageName)
                                val notify = builder.build()
                                // Channels exist only from Android 8.0, API 26. Creating a channel
                                // again with the same id does not duplicate it, so it is safe to
                                // do this on every message.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    val mChannel = NotificationChannel(context.packageName, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT)
                                    manager.createNotificationChannel(mChannel)
                                }
                                // With a fixed tag and id 1, each new message replaces the
                                // previous notification instead of stacking.
                                manager.notify(CHANNEL_ID, 1, notify)
                            } else {
                                // A dialog needs an activity window, so it is built on the current
                                // top activity.
                                val builder = AlertDialog.Builder(ActivityUtils.getTopActivity())
                                builder.setTitle(json.optString("title"))
                                        .setMessage(json.optString("message"))
                                        .setNegativeButton("取消") { dialogInterface: DialogInterface, _: Int -> dialogInterface.dismiss() }
                                        .setPositiveButton("确定") { dialogInterface: DialogInterface, _: Int ->
                                            val extra = Bundle()
                                            // Builds the same explicit broadcast as createIntent,
                                            // so confirming the dialog leads to the same receiver
                                            // path as tapping the notification.
                                            val i = Intent()
                                            extra.putString("content", json.optString("eventUrl"))
                                            extra.putString("remark", remark)
                                            i.putExtra("bundle", extra)
                                            i.setClass(baseContext, BoardcastReceiver::class.java)
                                            i.action = "com.dianping.kmm.receiver.click.notify"
                                            sendBroadcast(i)
                                            dialogInterface.dismiss()
                                        }.setCancelable(false)
                                // Posted to the main looper so the dialog is created and shown on
                                // the UI thread.
                                Handler(Looper.getMainLooper())
                                        .post { builder.create().show() }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.d(TAG, "receiver payload = $data")
            if ("收到一条透传测试消息" == data) {
                cnt++
            }
        }
        Log.d(TAG, "----------------------------------------------------------------------------------------------")
    }

    /**
     * Packs eventUrl and remark into a bundle under content and remark. It targets
     * BoardcastReceiver explicitly with the click-notify action, then wraps this as a broadcast
     * PendingIntent with request code 0 for the notification's content intent.
     */
    fun createIntent(eventUrl: String?, remark: String?): PendingIntent {
        val extra = Bundle()
        val i = Intent()
        extra.putString("content", eventUrl)
        extra.putString("remark", remark)
        i.putExtra("bundle", extra)
        i.setClass(baseContext, BoardcastReceiver::class.java)
        i.action = "com.dianping.kmm.receiver.click.notify"
        //接受被点击的PendingIntent
        return PendingIntent
                .getBroadcast(baseContext,
                        0,
                        i,
                        Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /**
     * 接收 cid
     */
    override fun onReceiveClientId(context: Context, clientid: String) {
        Log.e(TAG, "onReceiveClientId -> clientid = $clientid")
        // Each callback overwrites the client id stored in DaoPrefs.
        DaoPrefs.getInstance().clientId = clientid
    }

    override fun onReceiveOnlineState(context: Context, online: Boolean) {
        Log.d(TAG, "onReceiveOnlineState -> " + (if (online) "online" else "offline"))
    }

    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> $cmdMessage")

        // Each cast depends on the action matching the message subtype. Any other action is only
        // logged above.
        val action = cmdMessage.action

        // 10009: set tag result, 10006: third-party feedback
        if (action == 10009) {
            setTagResult(cmdMessage as SetTagCmdMessage)
        } else if (action == 10006) {
            feedbackResult(cmdMessage as FeedbackCmdMessage)
        }
    }

    /**
     * Arrival and click of notifications shown by the SDK itself are only logged, with no routing.
     */
    override fun onNotificationMessageArrived(context: Context, gtNotificationMessage: GTNotificationMessage) {
        Log.d(TAG, "onNotificationMessageArrived: " + gtNotificationMessage.content)
    }

    override fun onNotificationMessageClicked(context: Context, gtNotificationMessage: GTNotificationMessage) {
        Log.d(TAG, "onNotificationMessageClicked: " + gtNotificationMessage.content)
    }

    private fun setTagResult(setTagCmdMsg: SetTagCmdMessage) {
        val sn = setTagCmdMsg.sn
        val code = setTagCmdMsg.code

        var text = "设置标签失败, 未知异常"
        // Maps the result code to a message. Code 20005 and unknown codes keep the default
        // unknown-error text.
        when (Integer.valueOf(code)) {
            0 -> text = "设置标签成功"

            20001 -> text = "设置标签失败, tag数量过大, 最大不能超过200个"

            20002 -> text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次"

            20003 -> text = "设置标签失败, 标签重复"

            20004 -> text = "设置标签失败, 服务未初始化成功"

            20005 -> {
            }

            20006 -> text = "设置标签失败, tag 为空"

            20008 -> text = "还未登陆成功"

            20009 -> text = "该应用已经在黑名单中,请联系售后支持!"

            20010 -> text = "已存 tag 超过限制"

            else -> {
            }
        }

        // The text is only logged, so callers see no result.
        Log.d(TAG, "settag result sn = $sn, code = $code, text = $text")
    }

    private fun feedbackResult(feedbackCmdMsg: FeedbackCmdMessage) {
        val appid = feedbackCmdMsg.appid
        val taskid = feedbackCmdMsg.taskId
        val actionid = feedbackCmdMsg.actionId
        val result = feedbackCmdMsg.result
        val timestamp = feedbackCmdMsg.timeStamp
        val cid = feedbackCmdMsg.clientId

        // All feedback fields are only logged, and nothing is sent back.
        Log.d(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = " + timestamp)
    }

}
