// Stand-in for the Baidu location SDK (com.baidu.location): the options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {
    private boolean needAddress;

    public boolean isNeedAddress() { return needAddress; }
    /** Kotlin's `option.isNeedAddress = value`. */
    public void setNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
}
