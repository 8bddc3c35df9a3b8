/*
 * An empty PushService subclass that BoardcastReceiver hands to the push SDK at boot.
 */
package com.velbevio.cyb.common.getui

import com.igexin.sdk.PushService

class DemoPushService : PushService()
