// Stand-in for ARouter 1.5.2 (com.alibaba:arouter-api): routes are the manifest's activities carrying
// @Route(path); build(path).navigation() starts one, inject(activity) fills its @Autowired fields.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ActivityUtils;

import java.lang.reflect.Field;

public final class ARouter {
    private static final String TAG = "ARouter";
    private static final ARouter INSTANCE = new ARouter();
    private static Application app;

    private ARouter() {
    }

    public static ARouter getInstance() {
        return INSTANCE;
    }

    public static void init(Application application) {
        app = application;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /** Fills the @Autowired fields of the activity (and its superclasses) from its intent's extras. */
    public void inject(Object target) {
        // Only activities can be filled here; any other target throws ClassCastException, while
        // ARouter also injects a fragment from its arguments.
        Bundle extras = ((Activity) target).getIntent().getExtras();
        if (extras == null) return;
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Autowired a = f.getAnnotation(Autowired.class);
                if (a == null) continue;
                String key = a.name().isEmpty() ? f.getName() : a.name();
                Object value = extras.get(key);
                if (value == null) continue;
                try {
                    f.setAccessible(true);
                    f.set(target, value);
                } catch (Exception e) {
                    Log.w(TAG, "cannot inject " + key + " into " + f, e);
                }
            }
        }
    }

    /** Called by Postcard.navigation(). */
    public Object navigate(Postcard postcard) {
        // Starts from the top activity when there is one; ARouter's navigation() without a context
        // starts from the application context with FLAG_ACTIVITY_NEW_TASK.
        Activity top = ActivityUtils.getTopActivity();
        Context context = top != null ? top : app;
        Class<?> target = findRoute(context, postcard.getPath());
        if (target == null) {
            Log.w(TAG, "There is no route match the path [" + postcard.getPath() + "]");
            return null;
        }
        Intent intent = new Intent(context, target).putExtras(postcard.getExtras());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return intent;
    }

    private static Class<?> findRoute(Context context, String path) {
        ActivityInfo[] activities;
        try {
            activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        for (ActivityInfo info : activities) {
            String name = info.name.startsWith(".") ? context.getPackageName() + info.name : info.name;
            try {
                Class<?> c = Class.forName(name, false, ARouter.class.getClassLoader());
                Route route = c.getAnnotation(Route.class);
                if (route != null && path.equals(route.path())) return c;
            } catch (Throwable ignored) {
                // an activity of the manifest that is not in this build
            }
        }
        return null;
    }
}
