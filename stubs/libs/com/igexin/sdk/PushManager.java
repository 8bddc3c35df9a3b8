// Stand-in for the Getui push SDK (com.getui:gtsdk): starts the app's push service, records its
// receiving GTIntentService, and lets a run hand that service what the push server would send.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.lang.reflect.Method;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends GTIntentService> intentService;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> pushService) {
        try {
            context.startService(new Intent(context, pushService));
        } catch (RuntimeException e) {
            Log.w("PushManager", "cannot start " + pushService, e);
        }
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
    }

    public void deliverMessage(Context context, GTTransmitMessage message) {
        // Builds a new service for every delivery, runs its onCreate but never onDestroy, and
        // calls it on the caller's thread; Android keeps one running service.
        // registerPushIntentService must come first, or intentService is null.
        GTIntentService service = create(context);
        service.onReceiveMessageData(service, message);
    }

    public void deliverCommandResult(Context context, GTCmdMessage message) {
        GTIntentService service = create(context);
        service.onReceiveCommandResult(service, message);
    }

    public void deliverClientId(Context context, String clientId) {
        GTIntentService service = create(context);
        service.onReceiveClientId(service, clientId);
    }

    /** Creates the registered service on the application context, as Android would. */
    private GTIntentService create(Context context) {
        try {
            GTIntentService service = intentService.newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(service, context.getApplicationContext());
            service.onCreate();
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + intentService, e);
        }
    }
}
