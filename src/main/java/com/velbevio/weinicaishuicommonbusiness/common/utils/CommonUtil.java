/*
 * Turns a page's bridge data into either a Gson bean or a JSONObject and passes it to the caller's
 * callback. On a parse failure, it logs and stops.
 */
package com.velbevio.weinicaishuicommonbusiness.common.utils;

import android.text.TextUtils;
import android.util.Log;

import com.velbevio.weinicaishuicommonbusiness.common.bean.JSActionBean;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;

/**
 * Parses what a page sends with a bridge message and hands it on.
 */
public class CommonUtil {
    private static final String TAG = "CommonUtil";

    public static <T> void jsHandle(String data, Class<T> cls, JSActionBean.JSResponse<T> response) {
        T bean;
        try {
            bean = GsonUtil.parse(data, cls);
        } catch (Exception e) {
            Log.e(TAG, "jsHandle: " + data, e);
            return;
        }
        // Gson gives null for empty or null data, such as "" or "null", and then the callback does
        // not run.
        if (bean != null) {
            response.onSuccess(bean);
        }
    }

    public static void jsHandle(String data, Consumer<JSONObject> onSuccess, Consumer<? super Throwable> onError) {
        try {
            // Empty data is parsed as "{}", so the callback receives an empty object instead of an
            // error.
            onSuccess.accept(new JSONObject(TextUtils.isEmpty(data) ? "{}" : data));
        } catch (Exception e) {
            Log.e(TAG, "jsHandle: " + data, e);
            if (onError != null) {
                // Anything thrown by onError itself is dropped, so a failing handler cannot escape
                // to the caller.
                try {
                    onError.accept(e);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
