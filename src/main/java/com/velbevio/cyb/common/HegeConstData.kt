/*
 * Holds the string keys for open types, read as HegeConstData.OpenType.INVOICE_FOLDER and
 * IMG_LIST.
 */
package com.velbevio.cyb.common

class HegeConstData {

    interface OpenType {
        companion object {
            /**
             * 票夹
             */
            val INVOICE_FOLDER = "TicketBags"
            /**
             * 图片
             */
            val IMG_LIST = "PreviewImage"
        }
    }

}
