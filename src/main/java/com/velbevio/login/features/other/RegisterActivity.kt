/*
 * Clicks on confirm are throttled to one per second. An empty phone number shows a toast;
 * otherwise the number is bound to the unionId extra. The request's result object is posted on
 * EventBus as is, for the login screen to go on with.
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
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * Binds a phone number to the account of "unionId", then goes back to the login, which goes on.
 */
class RegisterActivity : BaseMvpActivity<BaseMvpView, RxPresenter<BaseMvpView>>(), BaseMvpView {

    override fun getLayoutId(): Int = R.layout.activity_register

    override fun initVariable() {
    }

    override fun initView() {
        val etMobile = findViewById<EditText>(R.id.et_mobile)
        RxView.clicks(findViewById(R.id.btn_confirm)).throttleFirst(1, TimeUnit.SECONDS).doOnNext {
            if (etMobile.text.toString().isEmpty()) {
                ToastUtils.showShort("请输入手机号")
            } else {
                VelbevioAPI.bindPhone(intent.getStringExtra("unionId"), etMobile.text.toString())
                        .subscribe({ registEven ->
                            finish()
                            // Posting after finish still reaches subscribers, since finish only
                            // schedules the screen's destruction.
                            EventBus.getDefault().post(registEven)
                        }, { it.printStackTrace() })
            }
        }.subscribe()
    }

    override fun initData() {
    }

    override fun createPresenter(): RxPresenter<BaseMvpView> = RxPresenter()
}
