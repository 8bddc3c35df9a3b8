// Stand-in for the Getui push SDK (com.getui:gtsdk): starts the app's push service, records its
// receiving GTIntentService, and lets a run hand that service what the push server would send.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.lang.reflect.Method;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();

    private Context appContext;
    private Class<? extends GTIntentService> intentService;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> pushService) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            context.startService(new Intent(context, pushService));
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot start " + pushService, e);
        }
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        if (appContext == null) appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        intentService = service;
    }

    public Class<? extends GTIntentService> getPushIntentService() {
        return intentService;
    }

    public void deliverMessage(Context context, GTTransmitMessage message) {
        deliver(context, new Intent().putExtra(GTIntentService.EXTRA_MESSAGE, message));
    }

    public void deliverCommandResult(Context context, GTCmdMessage message) {
        deliver(context, new Intent().putExtra(GTIntentService.EXTRA_MESSAGE, message));
    }

    public void deliverNotification(Context context, GTNotificationMessage message, boolean clicked) {
        deliver(context, new Intent().putExtra(GTIntentService.EXTRA_MESSAGE, message)
                .putExtra(GTIntentService.EXTRA_CLICKED, clicked));
    }

    public void deliverClientId(Context context, String clientId) {
        deliver(context, new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
    }

    public void deliverOnlineState(Context context, boolean online) {
        deliver(context, new Intent().putExtra(GTIntentService.EXTRA_ONLINE, online));
    }

    /** Creates the registered service on the application context and runs its callback at once. */
    private void deliver(Context context, Intent intent) {
        if (intentService == null) {
            Log.w(TAG, "no push intent service registered; message dropped");
            return;
        }
        Context base = context == null ? appContext
                : context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            GTIntentService service = intentService.newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(service, base);
            service.onCreate();
            intent.setClass(base, intentService);
            service.dispatch(intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + intentService, e);
        }
    }
}
