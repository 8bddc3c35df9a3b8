/*
 * Builds form posts for the user and expense endpoints and turns each into an Observable through
 * post. post adds the saved token and sends the request on an IO thread with OkGo's OkHttpClient.
 * It parses the body as the LzyResponse type the caller passes, then emits info or fails with the
 * server's msg. Results and errors arrive on the main thread, and every error also shows a toast,
 * so callers need not show one.
 */
package com.velbevio.weinicaishuicommonbusiness.common.api;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.velbevio.weinicaishuicommonbusiness.common.bean.CheckUserInfoBean;
import com.velbevio.weinicaishuicommonbusiness.common.bean.LoginInfoBean;
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse;
import com.velbevio.weinicaishuicommonbusiness.common.even.RegistEven;
import com.velbevio.weinicaishuicommonbusiness.common.utils.GsonUtil;

import android.text.TextUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * The server's calls, on OkGo's client. Each reply is a LzyResponse: its info when it succeeded,
 * otherwise an error whose message (the server's) the user is shown. A failed connection is tried
 * again as often as OkGo's retry count says.
 */
public class VelbevioAPI {

    public static Observable<CheckUserInfoBean> checkUser(String userName, String password, String mobile, String appCode) {
        FormBody.Builder form = new FormBody.Builder()
                .add("userName", userName)
                .add("password", password)
                .add("appCode", appCode);
        // mobile is optional: with null, the field is left out of the form instead of being sent
        // empty.
        if (mobile != null) {
            form.add("mobile", mobile);
        }
        return post("user/check", form, new TypeToken<LzyResponse<CheckUserInfoBean>>() {}.getType());
    }

    public static Observable<LoginInfoBean> login(String userName, String password, String unionId) {
        FormBody.Builder form = new FormBody.Builder()
                .add("userName", userName)
                .add("password", password)
                .add("unionId", unionId == null ? "" : unionId);
        return post("user/login", form, new TypeToken<LzyResponse<LoginInfoBean>>() {}.getType());
    }

    /** Binds the phone number; the reply says how the interrupted login goes on. */
    public static Observable<RegistEven> bindPhone(String unionId, String mobile) {
        FormBody.Builder form = new FormBody.Builder().add("unionId", unionId).add("mobile", mobile);
        return post("user/bindPhone", form, new TypeToken<LzyResponse<RegistEven>>() {}.getType());
    }

    public static Observable<Object> setPassword(String unionId, String password) {
        FormBody.Builder form = new FormBody.Builder().add("unionId", unionId).add("password", password);
        return post("user/setPassword", form, new TypeToken<LzyResponse<Object>>() {}.getType());
    }

    public static Observable<Object> resetPassword(String userName, String mobile, String password) {
        FormBody.Builder form = new FormBody.Builder().add("userName", userName).add("mobile", mobile).add("password", password);
        return post("user/resetPassword", form, new TypeToken<LzyResponse<Object>>() {}.getType());
    }

    /** Uploads the images (base64) with the parameters of the app's API delegate. */
    public static Observable<Object> uploadImages(Map<String, Object> param, List<String> imageData) {
        // All images go in one field, joined by commas; an empty list gives an empty value.
        FormBody.Builder form = new FormBody.Builder().add("imageData", TextUtils.join(",", imageData));
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            Object value = entry.getValue();
            // Strings go through unchanged; anything else is sent as its Gson JSON. So the list
            // ["a.jpg","b.jpg"] from ApiDelegateImpl becomes the text ["a.jpg","b.jpg"], and the
            // int 2 becomes 2.
            form.add(entry.getKey(), value instanceof String ? (String) value : GsonUtil.toJson(value));
        }
        return post("expense/uploadImages", form, new TypeToken<LzyResponse<Object>>() {}.getType());
    }

    /** Posts the form to the path under ApiUrl.BASE_URL. */
    public static <T> Observable<T> post(String path, FormBody.Builder form, Type type) {
        // The token is read when post is called and is added to the caller's builder, so a builder
        // reused for a second post would carry the field twice.
        String token = SPUtils.getInstance().getString("token");
        if (!token.isEmpty()) {
            form.add("token", token);
        }
        // The request is built once, before subscription, so every retry resends the same url,
        // form and token.
        Request request = new Request.Builder().url(ApiUrl.BASE_URL + path).post(form.build()).build();
        // retry subscribes to this callable again only for an IOException, up to OkGo's retry
        // count more times. With a count of 3, a dropped connection may be tried four times, and
        // only the final error is toasted.
        return Observable.fromCallable(() -> {
            String json = OkGo.getInstance().getOkHttpClient().newCall(request).execute().body().string();
            @SuppressWarnings("unchecked")
            LzyResponse<T> response = (LzyResponse<T>) GsonUtil.parse(json, type);
            // A reply with success false becomes an IllegalStateException carrying msg; it is not
            // an IOException, so it is never retried.
            if (!response.success) {
                throw new IllegalStateException(response.msg);
            }
            return response.info;
        }).retry(OkGo.getInstance().getRetryCount(), e -> e instanceof IOException)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> ToastUtils.showShort(e.getMessage()));
    }
}
