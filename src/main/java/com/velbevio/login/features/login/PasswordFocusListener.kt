/*
 * Focus listener set on the password field; its handler takes no action.
 */
package com.velbevio.login.features.login

import android.view.View

object PasswordFocusListener : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
    }
}
