/*
 * Clicks pair up: a click within 500 ms of the last unpaired one fires onDoubleClick and clears
 * the time, so a third click starts afresh. For example, clicks at 1000 and 1300 fire; clicks at
 * 1000 and 1600 make 1600 the new first.
 */
package com.velbevio.login.common

import android.os.SystemClock
import android.view.View

/**
 * Calls onDoubleClick when a second click follows the first within DOUBLE_CLICK_TIME.
 */
abstract class DoubleClickListener : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        val now = SystemClock.uptimeMillis()
        if (lastClickTime > 0 && now - lastClickTime < DOUBLE_CLICK_TIME) {
            lastClickTime = 0
            onDoubleClick(v)
        } else {
            lastClickTime = now
        }
    }

    abstract fun onDoubleClick(v: View)

    companion object {
        const val DOUBLE_CLICK_TIME = 500L
    }
}
