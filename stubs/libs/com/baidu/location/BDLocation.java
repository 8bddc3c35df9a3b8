// Stand-in for the Baidu location SDK (com.baidu.location): a location fix.
package com.baidu.location;

public class BDLocation {
    private String addrStr;

    /**
     * Always null here, as nothing in this stub sets it.
     */
    public String getAddrStr() { return addrStr; }
}
