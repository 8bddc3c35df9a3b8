/*
 * Sends the login request for one chosen site and stores the login state in shared preferences.
 * Calling login first writes the site's fields and the account name to the "LOOK" store. It then
 * returns the API observable with a side effect attached: each result saves the user's sites, and
 * when a token is present it saves session values and opens "/app/main". No request is made until
 * a caller subscribes.
 */
package com.velbevio.login.features.login.model

import android.util.Log

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.chinaj.library.utils.GsonUtil
import com.velbevio.login.features.login.contract.LoginContract
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI
import com.velbevio.weinicaishuicommonbusiness.common.bean.LoginInfoBean
import com.velbevio.weinicaishuicommonbusiness.common.bean.SiteBean
import com.velbevio.weinicaishuicommonbusiness.common.db.DaoPrefs

import io.reactivex.Observable
import io.reactivex.functions.Consumer

class LoginModel : LoginContract.Model {
    internal var TAG = "LoginModel"

    /**
     * The site fields are written as soon as this is called, before any request, so they stay
     * stored even if the request fails. Each field is written only when it is not empty, so an
     * empty value leaves any earlier stored value in place.
     */
    fun login(recognizeCode: String, name: String, password: String,
              site: SiteBean, mainUrl: String): Observable<LoginInfoBean> {
        Log.d(TAG, "userLoginAction: 用户登陆")
        if (ObjectUtils.isNotEmpty(site.id)) {
            SPUtils.getInstance("LOOK").put("siteID", site.id)
        }
        if (ObjectUtils.isNotEmpty(site.name)) {
            SPUtils.getInstance("LOOK").put("siteName", site.name)
        }
        if (ObjectUtils.isNotEmpty(mainUrl)) {
            SPUtils.getInstance("LOOK").put("mainUrl", mainUrl)
        }
        if (ObjectUtils.isNotEmpty(site.unionId)) {
            SPUtils.getInstance("LOOK").put("unionId", site.unionId)
        }
        if (ObjectUtils.isNotEmpty(site.domainName)) {
            SPUtils.getInstance("LOOK").put("domainName", site.domainName)
        }
        if (ObjectUtils.isNotEmpty(site.loginBgFileId)) {
            SPUtils.getInstance("LOOK").put("loginBgFileId", site.loginBgFileId)
        }
        if (ObjectUtils.isNotEmpty(site.appType)) {
            SPUtils.getInstance("LOOK").put("appType", site.appType)
        }
        if (ObjectUtils.isNotEmpty(name)) {
            SPUtils.getInstance("LOOK").put("account", name)
        }

        // The account sent is recognizeCode followed by name; for example "A1" and "bob" give
        // "A1bob".
        return VelbevioAPI.login(recognizeCode + name, password, site.unionId)
                .doOnNext(Consumer { loginInfoBean ->
                    var sites = loginInfoBean.sites
                    // Every result stores the full site list as JSON under "userAllSite", whether
                    // or not it has a token.
                    val sitesJson = GsonUtil.toJson(sites)
                    try {
                        SPUtils.getInstance("LOOK").put("userAllSite", sitesJson)
                        // Session keys go to the default preferences store, not "LOOK". Navigation
                        // happens only when appToken is not empty, so a result without a token
                        // leaves the current screen open.
                        if (!ObjectUtils.isEmpty(loginInfoBean.appToken)) {
                            SPUtils.getInstance().put("token", loginInfoBean.appToken)
                            SPUtils.getInstance().put("login_name", name)
                            SPUtils.getInstance().put("recognize_code", recognizeCode)
                            SPUtils.getInstance().put("hegeMain", loginInfoBean.misBusiCenterUrl)
                            SPUtils.getInstance().put("misDomainApp", loginInfoBean.misDomainApp)
                            DaoPrefs.getInstance().setLoginName(name)
                            // Closes whichever activity is on top, then opens the main route.
                            ActivityUtils.getTopActivity().finish()
                            ARouter.getInstance().build("/app/main").navigation()
                        }
                        DaoPrefs.getInstance().setUserInfo(GsonUtil.toJson(loginInfoBean.user))
                        // Looks for the returned site whose id matches the chosen site and stores
                        // its image URLs. The break stops at the first match, and if nothing
                        // matches nothing is stored.
                        var i = 0
                        val size = sites.size
                        while (i < size) {
                            val bean = sites[i]
                            if (bean.id == site.id) {
                                if (ObjectUtils.isNotEmpty(bean.loginBgFileUrl)) {
                                    SPUtils.getInstance("LOOK").put("loginBgFileUrl", bean.loginBgFileUrl)
                                }
                                if (ObjectUtils.isNotEmpty(bean.loginLogoFileUrl)) {
                                    SPUtils.getInstance("LOOK").put("loginLogoFileUrl", bean.loginLogoFileUrl)
                                }
                                if (ObjectUtils.isNotEmpty(bean.appLoginImgUrl)) {
                                    SPUtils.getInstance("LOOK").put("appLoginImgUrl", bean.appLoginImgUrl)
                                }
                                break
                            }
                            i++
                        }
                    } catch (e: Exception) {
                        // Any exception here is printed and swallowed, so the result still reaches
                        // the subscriber.
                        e.printStackTrace()
                    }
                })
    }
}
