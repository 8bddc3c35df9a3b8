/*
 * Immutable event carrying the user name from a push message; the value is fixed at construction.
 */
package com.velbevio.weinicaishuicommonbusiness.common.even;

/**
 * A push message named a user.
 */
public class PushEven {
    private final String userName;

    public PushEven(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
