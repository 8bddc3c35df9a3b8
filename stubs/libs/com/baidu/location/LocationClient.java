// Stand-in for the Baidu location SDK (com.baidu.location): the location service client. This host has
// no location provider of Baidu's, so start() reports nothing; listeners are kept as registered.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption locOption = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public LocationClientOption getLocOption() { return locOption; }
    public void setLocOption(LocationClientOption option) { locOption = option; }

    public void start() { started = true; }
    public void stop() { started = false; }
    public boolean isStarted() { return started; }
}
