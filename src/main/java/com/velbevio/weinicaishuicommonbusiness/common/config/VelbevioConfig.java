/*
 * Holds one configuration for the whole process, which an app fills through chained setters before
 * it uses the library. ApiUrl reads the velbevio url as its fallback base, and callers read the
 * API delegate.
 */
package com.velbevio.weinicaishuicommonbusiness.common.config;

import com.velbevio.weinicaishuicommonbusiness.common.api.delegate.ApiDelegateImpl;

/**
 * What an app sets up for this library: its urls, type and API delegate.
 */
public class VelbevioConfig {
    private static final VelbevioConfig INSTANCE = new VelbevioConfig();
    private String velbevioUrl;
    private String zyjUrl;
    private String enterpriseUrl;
    private int appType;
    /**
     * Starts with the library's own delegate, so getApiDelegate returns null only if an app passes
     * null in.
     */
    private ApiDelegateImpl apiDelegate = new ApiDelegateImpl();
    private boolean canTakePhoto;

    public static VelbevioConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Each setter returns the same instance, so settings chain as
     * getInstance().setVelbevioUrl(a).setAppType(1).
     */
    public VelbevioConfig setVelbevioUrl(String velbevioUrl) {
        this.velbevioUrl = velbevioUrl;
        return this;
    }

    public VelbevioConfig setZYJUrl(String zyjUrl) {
        this.zyjUrl = zyjUrl;
        return this;
    }

    public VelbevioConfig setEnterpriseUrl(String enterpriseUrl) {
        this.enterpriseUrl = enterpriseUrl;
        return this;
    }

    public VelbevioConfig setAppType(int appType) {
        this.appType = appType;
        return this;
    }

    public VelbevioConfig setApiDelegate(ApiDelegateImpl apiDelegate) {
        this.apiDelegate = apiDelegate;
        return this;
    }

    public VelbevioConfig setCanTakePhoto(boolean canTakePhoto) {
        this.canTakePhoto = canTakePhoto;
        return this;
    }

    /**
     * ApiUrl's listener reads this at every preference change, so a url set after ApiUrl.init
     * still applies as the fallback on the next change.
     */
    public String getVelbevioUrl() {
        return velbevioUrl;
    }

    public ApiDelegateImpl getApiDelegate() {
        return apiDelegate;
    }
}
