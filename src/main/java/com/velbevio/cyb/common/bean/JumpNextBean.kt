/*
 * A plain holder filled from page data. Every field is nullable except index, which defaults to 0,
 * the first image.
 */
package com.velbevio.cyb.common.bean

/**
 * What a page asks to open: a url, or by itemType the bill pack or the images of urlList from index.
 */
class JumpNextBean {
    var url: String? = null
    var itemType: String? = null
    var index: Int = 0
    var urlList: List<String>? = null
    var token: String? = null
}
