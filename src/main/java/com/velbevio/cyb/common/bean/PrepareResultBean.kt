/*
 * Holds one nullable bill id string, which stays null until a caller sets it.
 */
package com.velbevio.cyb.common.bean

class PrepareResultBean {
    var billId: String? = null
}
