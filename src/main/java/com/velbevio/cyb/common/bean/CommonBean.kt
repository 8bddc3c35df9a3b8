/*
 * Holds a single count value, stored as a string rather than a number.
 */
package com.velbevio.cyb.common.bean

data class CommonBean(
    var count: String
)
