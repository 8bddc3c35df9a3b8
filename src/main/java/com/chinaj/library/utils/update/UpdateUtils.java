/*
 * One shared instance runs every check. checkUpdate adds appName and deviceType as query
 * parameters, fetches the body on the io scheduler with OkGo's OkHttp client, and handles the
 * reply on the main thread. The caller's parser turns the text into a VersionBean. A newer version
 * with showDialog on goes to showUpdateDialog, anything else calls goOn with true, and a request
 * or parse failure calls goOn with false.
 */
package com.chinaj.library.utils.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.chinaj.library.bean.VersionBean;
import com.lzy.okgo.OkGo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Asks the server for the newest version; a newer one than the installed app gets an update dialog
 * (not dismissable when forced), otherwise the caller goes on.
 */
public class UpdateUtils {
    private static final UpdateUtils INSTANCE = new UpdateUtils();

    public static UpdateUtils getInstance() {
        return INSTANCE;
    }

    /**
     * @param parser turns the reply into a VersionBean, or null when it has handled the reply itself
     * @param goOn   called when there is nothing to update, or the user puts the update off
     */
    public void checkUpdate(String url, String appName, String deviceType, boolean showDialog,
                            Function<String, VersionBean> parser, Consumer<Boolean> goOn) {
        // HttpUrl.get throws on a malformed url before any request is made, so that exception
        // reaches the caller directly.
        HttpUrl httpUrl = HttpUrl.get(url).newBuilder()
                .addQueryParameter("appName", appName)
                .addQueryParameter("deviceType", deviceType)
                .build();
        // The call is synchronous inside fromCallable, so subscribeOn(io) is what keeps it off the
        // main thread.
        Observable.fromCallable(() -> OkGo.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(httpUrl).build()).execute().body().string())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    // A null result stops here: neither the dialog nor goOn runs, because the
                    // parser has already handled the reply.
                    VersionBean versionBean = parser.apply(json);
                    if (versionBean == null) {
                        return;
                    }
                    // Example: with showDialog true, server version 12 against installed code 11
                    // shows the dialog; 11 against 11, or any version when showDialog is false,
                    // calls goOn(true) instead.
                    if (showDialog && versionBean.getNewVersion() > AppUtils.getAppVersionCode()) {
                        showUpdateDialog(versionBean, goOn);
                    } else {
                        goOn.accept(true);
                    }
                }, throwable -> goOn.accept(false));
    }

    private void showUpdateDialog(VersionBean versionBean, Consumer<Boolean> goOn) {
        // The dialog attaches to whichever activity is on top when the reply arrives, not to the
        // screen that started the check.
        Activity activity = ActivityUtils.getTopActivity();
        // For a forced update, setCancelable(false) keeps back and outside taps from closing the
        // dialog. Tapping update opens the url with ACTION_VIEW and never calls goOn.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(versionBean.getUpdateLog())
                .setCancelable(!versionBean.isForceUpdate())
                .setPositiveButton("立即更新", (dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(versionBean.getUpdateUrl()))));
        // Only an optional update can be put off, and that path reports false to goOn.
        if (!versionBean.isForceUpdate()) {
            builder.setNegativeButton("以后再说", (dialog, which) -> {
                // Consumer.accept declares throws Exception, so the call must be wrapped; a
                // failure in the caller's continuation is only printed.
                try {
                    goOn.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        builder.show();
    }
}
