/*
 * Confirm is throttled to one click per second. If the password is not empty, it is sent with the
 * unionId extra. On success the screen finishes and posts a PassWordEven carrying the same
 * password, so a registered subscriber can continue the login with it; errors are only printed.
 */
package com.velbevio.login.features.other

import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.chinaj.library.mvp.BaseMvpActivity
import com.chinaj.library.mvp.BaseMvpView
import com.chinaj.library.mvp.RxPresenter
import com.jakewharton.rxbinding2.view.RxView
import com.velbevio.login.R
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI
import com.velbevio.weinicaishuicommonbusiness.common.even.PassWordEven
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * Sets a new password for the account of "unionId"; the login goes on with it.
 */
class SetPasswordActivity : BaseMvpActivity<BaseMvpView, RxPresenter<BaseMvpView>>(), BaseMvpView {

    override fun getLayoutId(): Int = R.layout.activity_set_password

    override fun initVariable() {
    }

    override fun initView() {
        val etPassword = findViewById<EditText>(R.id.et_password)
        RxView.clicks(findViewById(R.id.btn_confirm)).throttleFirst(1, TimeUnit.SECONDS).doOnNext {
            // Read once, so the request and the event carry the same text even if the field
            // changes in between.
            val password = etPassword.text.toString()
            if (password.isEmpty()) {
                ToastUtils.showShort("请输入新密码")
            } else {
                VelbevioAPI.setPassword(intent.getStringExtra("unionId"), password)
                        .subscribe({
                            finish()
                            EventBus.getDefault().post(PassWordEven(password))
                        }, { it.printStackTrace() })
            }
        }.subscribe()
    }

    override fun initData() {
    }

    override fun createPresenter(): RxPresenter<BaseMvpView> = RxPresenter()
}
