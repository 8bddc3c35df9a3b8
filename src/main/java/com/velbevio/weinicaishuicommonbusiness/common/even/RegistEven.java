/*
 * Gson fills isActive from the bindPhone reply's info, so the final field is set even though the
 * constructor is not called.
 */
package com.velbevio.weinicaishuicommonbusiness.common.even;

/**
 * An interrupted login goes on: isActive 1 offers a password change, 0 a phone binding.
 */
public class RegistEven {
    private final int isActive;

    public RegistEven(int isActive) {
        this.isActive = isActive;
    }

    public int getIsActive() {
        return isActive;
    }
}
