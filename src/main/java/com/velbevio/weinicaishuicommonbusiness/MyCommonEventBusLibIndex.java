/*
 * Acts as an EventBus subscriber index whose lookup returns null for any class, so it supplies
 * subscriber methods for no registration.
 */
package com.velbevio.weinicaishuicommonbusiness;

import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * EventBus index of this library: it posts events but holds no subscriber, so it finds none.
 */
public class MyCommonEventBusLibIndex implements SubscriberInfoIndex {
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        return null;
    }
}
