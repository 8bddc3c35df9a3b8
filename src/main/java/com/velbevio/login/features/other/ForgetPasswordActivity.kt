/*
 * Everything happens in initView. The three fields are checked in order, with a toast for the
 * first empty one, and the reset request goes out only when all are filled. Success shows a toast
 * and closes the screen; a failure is only printed and leaves the screen open. The base
 * RxPresenter is created to satisfy the MVP base and is given no work.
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
import java.util.concurrent.TimeUnit

/**
 * Resets the password of an account whose bound phone number the user knows.
 */
class ForgetPasswordActivity : BaseMvpActivity<BaseMvpView, RxPresenter<BaseMvpView>>(), BaseMvpView {

    override fun getLayoutId(): Int = R.layout.activity_forget_password

    override fun initVariable() {
    }

    override fun initView() {
        val etAccount = findViewById<EditText>(R.id.et_account)
        val etMobile = findViewById<EditText>(R.id.et_mobile)
        val etPassword = findViewById<EditText>(R.id.et_password)
        // throttleFirst keeps the first click of each second and drops the rest, so a double tap
        // sends one request.
        RxView.clicks(findViewById(R.id.btn_confirm)).throttleFirst(1, TimeUnit.SECONDS).doOnNext {
            if (etAccount.text.toString().isEmpty()) {
                ToastUtils.showShort("请输入识别号和工号")
            } else if (etMobile.text.toString().isEmpty()) {
                ToastUtils.showShort("请输入手机号")
            } else if (etPassword.text.toString().isEmpty()) {
                ToastUtils.showShort("请输入新密码")
            } else {
                VelbevioAPI.resetPassword(etAccount.text.toString(), etMobile.text.toString(), etPassword.text.toString())
                        .subscribe({
                            ToastUtils.showShort("密码已重置")
                            finish()
                        }, { it.printStackTrace() })
            }
        }.subscribe()
    }

    override fun initData() {
    }

    override fun createPresenter(): RxPresenter<BaseMvpView> = RxPresenter()
}
