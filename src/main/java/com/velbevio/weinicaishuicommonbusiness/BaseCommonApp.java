/*
 * onCreate stores the instance for getInstance and calls init, which subclasses can extend. init
 * runs Utils and ARouter first, then the overridable initOkGo and initUrl hooks, then ApiUrl;
 * initUrl does nothing here. The location client and its listener are public, and the listener
 * only logs the address. logout clears the token and restarts the app from the launcher intent.
 */
package com.velbevio.weinicaishuicommonbusiness;

import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.chinaj.library.utils.log.LogUtil;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.lzy.okgo.OkGo;
import com.velbevio.weinicaishuicommonbusiness.common.api.ApiUrl;
import com.velbevio.weinicaishuicommonbusiness.common.bean.JSActionBean;

/**
 * The application of every app on this business library: sets up utils, routing, OkGo and the urls.
 */
public class BaseCommonApp extends Application {
    private static BaseCommonApp instance;

    public LocationClient mLocationClient;
    public BDAbstractLocationListener myListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            LogUtil.d("BaseCommonApp", "location: " + location.getAddrStr());
        }
    };

    public static BaseCommonApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before init, so code reached from init can already call getInstance.
        instance = this;
        init();
    }

    protected void init() {
        // Comes first because SPUtils, ActivityUtils and Utils.getApp rely on it.
        Utils.init(this);
        ARouter.init(this);
        initOkGo();
        initUrl();
        ApiUrl.init(this);
    }

    protected void initOkGo() {
        OkGo.getInstance().init(this);
    }

    protected void initUrl() {
    }

    /**
     * Finishes every activity but leaves the process running.
     */
    public void exitApplication() {
        ActivityUtils.finishAllActivities();
    }

    /**
     * The page logs out: the saved token goes, the page is answered and the app starts again at its launcher.
     */
    public void logout(String data, CallBackFunction function) {
        SPUtils.getInstance().remove("token");
        // The page is answered before the activities finish, while its web view still exists.
        function.onCallBack(JSActionBean.createDefaultJSActionBean().toJson());
        ActivityUtils.finishAllActivities();
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the Application
        // context, outside any task.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
