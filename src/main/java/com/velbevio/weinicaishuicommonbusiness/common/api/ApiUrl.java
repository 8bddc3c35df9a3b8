/*
 * Keeps BASE_URL in step with the baseUrl preference. init reads it once and then reads it again
 * on every change to the spUtils preferences. When baseUrl is absent, it falls back to the
 * configured velbevio url.
 */
package com.velbevio.weinicaishuicommonbusiness.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.velbevio.weinicaishuicommonbusiness.common.config.VelbevioConfig;

/**
 * The server's urls. BASE_URL follows the "baseUrl" setting that the site chooser writes.
 */
public class ApiUrl {
    public static String BASE_URL;
    /**
     * This is held in a static field because SharedPreferences keeps only a weak reference to a
     * registered listener.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener baseUrlListener;

    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences("spUtils", Context.MODE_PRIVATE);
        baseUrlListener = (prefs, key) -> BASE_URL = prefs.getString("baseUrl", VelbevioConfig.getInstance().getVelbevioUrl());
        baseUrlListener.onSharedPreferenceChanged(sp, "baseUrl");
        sp.registerOnSharedPreferenceChangeListener(baseUrlListener);
    }

    public static String getVERSION() {
        return BASE_URL + "app/version";
    }
}
