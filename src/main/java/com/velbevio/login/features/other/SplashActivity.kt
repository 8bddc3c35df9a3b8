/*
 * A missing or empty token opens LoginActivity directly; otherwise ARouter opens /app/main. Either
 * way this screen finishes, so back does not return to it.
 */
package com.velbevio.login.features.other

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.velbevio.login.features.login.LoginActivity

/**
 * The launcher: the login screen without a saved token, the main screen with one.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SPUtils.getInstance().getString("token").isEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            // ARouter must already be initialised, as BaseCommonApp.init does.
            ARouter.getInstance().build("/app/main").navigation()
        }
        finish()
    }
}
