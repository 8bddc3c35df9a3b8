/*
 * Saves the client id, login name and user info through SPUtils in the DaoPrefs file. This keeps
 * them apart from the unnamed SPUtils file that holds token and baseUrl.
 */
package com.velbevio.weinicaishuicommonbusiness.common.db;

import com.blankj.utilcode.util.SPUtils;

/**
 * The user's saved details.
 */
public class DaoPrefs {
    private static final DaoPrefs INSTANCE = new DaoPrefs();

    public static DaoPrefs getInstance() {
        return INSTANCE;
    }

    /**
     * The file is looked up on every call instead of being cached in a field.
     */
    private SPUtils sp() {
        return SPUtils.getInstance("DaoPrefs");
    }

    public String getClientId() {
        return sp().getString("clientId");
    }

    public void setClientId(String clientId) {
        sp().put("clientId", clientId);
    }

    public void setLoginName(String loginName) {
        sp().put("loginName", loginName);
    }

    public void setUserInfo(String userInfo) {
        sp().put("userInfo", userInfo);
    }
}
