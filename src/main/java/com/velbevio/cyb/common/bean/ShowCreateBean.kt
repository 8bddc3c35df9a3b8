/*
 * Pairs a nullable url with an isShow flag that is stored as a string.
 */
package com.velbevio.cyb.common.bean

class ShowCreateBean {
    var url: String? = null
    var isShow: String? = null
}
