/*
 * Shares one Gson instance for all parsing and serialising. The Type overload handles generic
 * targets such as LzyResponse<LoginInfoBean>, which a Class cannot express.
 */
package com.velbevio.weinicaishuicommonbusiness.common.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T parse(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static Object parse(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
