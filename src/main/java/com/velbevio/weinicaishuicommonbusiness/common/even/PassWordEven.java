/*
 * Immutable event carrying the newly set password to whoever subscribes to it; the value is fixed
 * at construction.
 */
package com.velbevio.weinicaishuicommonbusiness.common.even;

/**
 * A new password was set.
 */
public class PassWordEven {
    private final String password;

    public PassWordEven(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
