/*
 * Callback through which HeGeBaseActivity hands a file-picker activity result to the web chrome
 * client.
 */
package com.velbevio.cyb.common

import android.content.Intent

interface HegeWebViewFileInterface {
    fun onActivityResult(resultCode: Int, data: Intent?)
}
