/*
 * Builds the JSON answers the app sends back to a page, defaulting to code 200 and msg success. It
 * also declares the callback type that CommonUtil.jsHandle uses for parsed page data.
 */
package com.velbevio.weinicaishuicommonbusiness.common.bean;

import com.velbevio.weinicaishuicommonbusiness.common.utils.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer to a page: {"code":200,"msg":...,"data":...}.
 */
public class JSActionBean {
    public int code = 200;
    public String msg;
    public Object data;

    public static JSActionBean createDefaultJSActionBean() {
        return createDefaultJSActionBean("success");
    }

    public static JSActionBean createDefaultJSActionBean(String msg) {
        JSActionBean bean = new JSActionBean();
        bean.msg = msg;
        return bean;
    }

    public static JSONObject createDefaultJsonObject() {
        try {
            // Goes through Gson and then org.json, so a default bean becomes
            // {"code":200,"msg":"success"}; data is null, and Gson leaves it out.
            return new JSONObject(createDefaultJSActionBean().toJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject createDefaultJsonObjectWithData() throws JSONException {
        // Adds data as an empty object, giving {"code":200,"msg":"success","data":{}} for a caller
        // to fill.
        return createDefaultJsonObject().put("data", new JSONObject());
    }

    public String toJson() {
        return GsonUtil.toJson(this);
    }

    /**
     * What a handler does with the page's data once it is parsed.
     */
    public abstract static class JSResponse<T> {
        public abstract void onSuccess(T t);
    }
}
