// Stand-in for the Baidu location SDK (com.baidu.location): the location service client. This host has
// no Baidu location provider, so no location is ever reported to a listener.
package com.baidu.location;

import android.content.Context;

public class LocationClient {
    private LocationClientOption locOption = new LocationClientOption();

    public LocationClient(Context context) {
    }

    /**
     * Drops the listener; the SDK's client keeps it and calls it with each fix after start().
     */
    public void registerLocationListener(BDAbstractLocationListener listener) {
    }

    public LocationClientOption getLocOption() { return locOption; }
    public void setLocOption(LocationClientOption option) { locOption = option; }
}
