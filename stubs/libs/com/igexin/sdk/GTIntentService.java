// Stand-in for the Getui push SDK (com.getui:gtsdk): the app's receiving service. A started intent
// carrying a message under EXTRA_MESSAGE (or PushManager.deliver*) calls the matching callback.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    public static final String EXTRA_MESSAGE = "gt_message";
    public static final String EXTRA_CLIENT_ID = "gt_client_id";
    public static final String EXTRA_ONLINE = "gt_online";
    public static final String EXTRA_CLICKED = "gt_clicked";

    public GTIntentService() {
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) dispatch(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Calls the callback matching the intent's extras, with this service as the context. */
    void dispatch(Intent intent) {
        Object msg = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (msg instanceof GTTransmitMessage) onReceiveMessageData(this, (GTTransmitMessage) msg);
        else if (msg instanceof GTCmdMessage) onReceiveCommandResult(this, (GTCmdMessage) msg);
        else if (msg instanceof GTNotificationMessage) {
            if (intent.getBooleanExtra(EXTRA_CLICKED, false)) onNotificationMessageClicked(this, (GTNotificationMessage) msg);
            else onNotificationMessageArrived(this, (GTNotificationMessage) msg);
        } else if (intent.hasExtra(EXTRA_CLIENT_ID)) onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
        else if (intent.hasExtra(EXTRA_ONLINE)) onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
