/*
 * Implementation whose onActivityResult ignores the result and does nothing.
 */
package com.velbevio.cyb.common

import android.content.Intent

class HegeWebViewFileInterfaceImpl : HegeWebViewFileInterface {
    override fun onActivityResult(resultCode: Int, data: Intent?) {

    }
}
