/*
 * A null answer for every class sends EventBus to its reflection lookup, so this module's
 * subscribers need no entry here.
 */
package com.velbevio.invoicefolder;

import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * EventBus index of this module's subscribers; its screens subscribe to nothing, so it finds none.
 */
public class MyInvoiceFolderLibIndex implements SubscriberInfoIndex {
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        return null;
    }
}
