/*
 * remark must be parsed a second time, into RemarkBean, to reach count, which arrives as text.
 */
package com.velbevio.cyb.common.bean

/**
 * A push message; its remark is JSON text that carries the unread count.
 */
class PushBean {
    var remark: String? = null

    class RemarkBean {
        var count: String? = null
    }
}
