/*
 * The view needs nothing beyond showing and hiding the loading dialog. The presenter answers page
 * requests: the two handle methods receive the page's JSON text and reply through the bridge's
 * CallBackFunction.
 */
package com.velbevio.cyb.features.webview.contract

import com.chinaj.library.mvp.BaseMvpView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

/**
 * Contract of the home and next web views.
 */
interface WebViewContract {
    interface View : BaseMvpView

    interface Presenter : MvpPresenter<View> {
        fun getUserAgentString(userAgent: String): String
        fun callBackToken()
        fun getHomeInfo()
        fun getMessageCount()
        fun handleAppShowBillImage(data: String, function: CallBackFunction)
        fun handleAppShowPrepareResult(data: String, function: CallBackFunction)
    }
}
