/*
 * Runs the login flow. queryUserType checks the credentials and keeps the returned sites and main
 * URL. If the check passes, it logs in with the first site through LoginModel. On code 108 the
 * check's filter asks the view to bind a phone and stops the chain. The view can then call login,
 * which reuses the saved credentials, sites and mainUrl.
 */
package com.velbevio.login.features.login.presenter

import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.chinaj.library.mvp.RxPresenter
import com.chinaj.library.utils.GsonUtil
import com.chinaj.library.utils.UrlUtils
import com.velbevio.login.features.login.contract.LoginContract
import com.velbevio.login.features.login.model.LoginModel
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI
import com.velbevio.weinicaishuicommonbusiness.common.bean.CheckUserInfoBean
import com.velbevio.weinicaishuicommonbusiness.common.bean.SiteBean

import io.reactivex.Observable

class LoginPresenter: RxPresenter<LoginContract.View>(), LoginContract.Presenter {
    private val model = LoginModel()
    internal lateinit var recognizeCode:String
    internal lateinit var name:String
    internal lateinit var password:String
    internal lateinit var mainUrl:String
    private var sites: List<SiteBean>? = null

    override fun queryUserType(recognizeCode: String, name: String, password: String) {
        this.recognizeCode = recognizeCode
        this.name = name
        this.password = password
        // The check sends recognizeCode and name joined into one string, the same account string
        // that LoginModel sends.
        addDisposable(checkUser(recognizeCode + name, password)
                .flatMap { checkUserInfoBean ->
                    val bean: SiteBean = checkUserInfoBean.sites.get(0)
                    model.login(recognizeCode, name, password, bean, mainUrl)
                }
                .doOnSubscribe { ifViewAttached { it.showLoadingDialog() } }
                .doOnTerminate { ifViewAttached { it.dissmissLoadingDialog() } }
                .subscribe({ }, { it.printStackTrace() }))
    }

    override fun login() {
        // This throws if sites is null or empty, or if queryUserType never set the lateinit
        // fields.
        addDisposable(model.login(this.recognizeCode, this.name, this.password, this.getSites()!!.get(0), this.mainUrl)
                .subscribe({ }, { it.printStackTrace() }))
    }

    override fun getSites(): List<SiteBean>? {
        return sites
    }

    fun checkUser(name: String, password: String): Observable<CheckUserInfoBean> {
        return VelbevioAPI.checkUser(name, password, null, "cyb")
                .filter{ checkUserInfoBean ->
                    SPUtils.getInstance("LOOK").put("allSite", GsonUtil.toJson(checkUserInfoBean))
                    sites = checkUserInfoBean.sites
                    if (ObjectUtils.isNotEmpty(sites)) {
                        val mainUrl = checkUserInfoBean.bigCorpUrl
                        this.mainUrl = mainUrl
                        // A trailing slash is added when missing before the domain is taken and
                        // stored under "zyj_url".
                        if (ObjectUtils.isNotEmpty(mainUrl)) {
                            //保存跟url
                            val domain = UrlUtils.getDomain(if (!mainUrl.endsWith("/")) mainUrl + "/" else mainUrl)
                            SPUtils.getInstance().put("zyj_url", domain)
                        }
                        if (checkUserInfoBean.code == 108) {
                            view.promptUserBindPhone(sites)
                            return@filter false
                        }
                        return@filter true
                    }
                    // An empty site list drops the response, so the chain completes without
                    // logging in.
                    false
                }
    }
}
