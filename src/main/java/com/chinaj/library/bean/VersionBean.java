/*
 * Holds one version-check reply as UpdateUtils reads it: newVersion is compared with the installed
 * version code, isForceUpdate decides whether the update dialog can be dismissed, updateUrl is
 * opened on update and updateLog becomes the dialog's message.
 */
package com.chinaj.library.bean;

/**
 * The newest version the server offers, and how to get it.
 */
public class VersionBean {
    /**
     * Compared with AppUtils.getAppVersionCode(), so it must be on the same scale as the installed
     * version code, not a display name.
     */
    private int newVersion;
    private boolean isForceUpdate;
    private String updateUrl;
    private String updateLog;

    public int getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(int newVersion) {
        this.newVersion = newVersion;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public void setIsForceUpdate(boolean isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }
}
