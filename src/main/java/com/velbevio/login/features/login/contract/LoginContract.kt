/*
 * Sets the MVP contract for login: the presenter checks credentials and logs in, and the view is
 * asked to bind a phone.
 */
package com.velbevio.login.features.login.contract

import com.chinaj.library.mvp.BaseMvpView
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.velbevio.weinicaishuicommonbusiness.common.bean.SiteBean

interface LoginContract{
    interface Model{

    }

    interface View: BaseMvpView {
        /**
         * Receives the site list that came back with the check.
         */
        fun promptUserBindPhone(sites: List<SiteBean>?)
        fun login()
    }

    interface Presenter: MvpPresenter<View>{
        fun queryUserType(recognizeCode: String, name: String, password: String)
        fun getSites(): List<SiteBean>?
        fun login()
    }
}
