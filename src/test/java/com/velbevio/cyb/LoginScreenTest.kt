/*
 * Base for the login tests. controller launches the app on first use and builds the login activity
 * it started. submit types a code, name and password and presses confirm.
 */
package com.velbevio.cyb

import android.widget.Button
import android.widget.EditText
import com.blankj.utilcode.util.SPUtils
import com.velbevio.login.features.login.LoginActivity
import org.robolectric.Robolectric

/** The login screen that the launcher opens, and how a user fills it in. */
abstract class LoginScreenTest : AppTest() {
    val controller by lazy { Robolectric.buildActivity(LoginActivity::class.java, launch()).setup() }
    val login get() = controller.get()

    fun submit(code: String, name: String, password: String) {
        login.findViewById<EditText>(R.id.et_recognize_code).setText(code)
        login.findViewById<EditText>(R.id.et_username).setText(name)
        login.findViewById<EditText>(R.id.et_password).setText(password)
        login.findViewById<Button>(R.id.btn_confirm).performClick()
    }

    /** Waits for the login, then lets a second one show itself if it was started. */
    fun tokens(): Int {
        waitUntil { SPUtils.getInstance().getString("token").isNotEmpty() }
        // The pause lets a second login, if the screen started one, finish and be counted before
        // the server's token count is read.
        Thread.sleep(300)
        idle()
        return server!!.tokens.size
    }
}
