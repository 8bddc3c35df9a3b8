/*
 * Runs the network and bridge work behind the web view. Each request goes through the shared API's
 * post with a TypeToken for its LzyResponse wrapper, and every subscription goes to addDisposable,
 * so destroying the presenter stops the callbacks. Results go one of three ways: into saved
 * preferences, into the launcher badge count, or back to the page through the CallBackFunction it
 * supplied. callBackToken instead pushes data to the page by calling its CYB_AppCallBackToken
 * handler.
 */
package com.velbevio.cyb.features.webview.presenter

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.chinaj.library.mvp.RxPresenter
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.reflect.TypeToken
import com.velbevio.cyb.R
import com.velbevio.cyb.common.bean.CommonBean
import com.velbevio.cyb.common.bean.PrepareResultBean
import com.velbevio.cyb.features.webview.contract.WebViewContract
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI
import com.velbevio.weinicaishuicommonbusiness.common.bean.JSActionBean
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven
import com.velbevio.weinicaishuicommonbusiness.common.utils.GsonUtil
import me.leolin.shortcutbadger.ShortcutBadger
import okhttp3.FormBody
import org.json.JSONObject

class WebViewPresenter : RxPresenter<WebViewContract.View>(), WebViewContract.Presenter {

    /**
     * Appends a space, a fixed tag and the version name to the given agent; with version name
     * 1.2.0 the result ends in /1.2.0.
     */
    override fun getUserAgentString(userAgent: String): String = "$userAgent velbevio/${AppUtils.getAppVersionName()}"

    /** Hands the page of the attached screen the saved login token. */
    override fun callBackToken() {
        // Does nothing when no view is attached. Otherwise the view must be an Activity whose
        // layout holds R.id.webview, or the cast or lookup fails.
        ifViewAttached { view ->
            val data = JSActionBean.createDefaultJsonObjectWithData()
            // The token goes under the default object's data key. The handler's reply lambda is
            // empty, so whatever the page answers is ignored.
            data.getJSONObject("data").put("token", SPUtils.getInstance().getString("token"))
            (view as Activity).findViewById<BridgeWebView>(R.id.webview)
                    .callHandler("CYB_AppCallBackToken", data.toString()) { }
        }
    }

    /**
     * Only bill_pack_index_url is kept from the reply. Failures are printed and leave the saved
     * value as it was.
     */
    override fun getHomeInfo() {
        addDisposable(VelbevioAPI.post<Map<String, String>>("home/info", FormBody.Builder(),
                object : TypeToken<LzyResponse<Map<String, String>>>() {}.type)
                .subscribe({ info: Map<String, String> ->
                    SPUtils.getInstance().put("bill_pack_index_url", info["bill_pack_index_url"])
                }, { it.printStackTrace() }))
    }

    /**
     * count arrives as text and is converted with toInt; for example "3" sets the launcher badge
     * to 3.
     */
    override fun getMessageCount() {
        addDisposable(VelbevioAPI.post<CommonBean>("message/count", FormBody.Builder(),
                object : TypeToken<LzyResponse<CommonBean>>() {}.type)
                .subscribe({ bean: CommonBean ->
                    ShortcutBadger.applyCount(Utils.getApp(), bean.count.toInt())
                }, { it.printStackTrace() }))
    }

    /** Asks for the bill's images and shows them from the first. */
    override fun handleAppShowBillImage(data: String, function: CallBackFunction) {
        // A billId missing from the page data is sent as an empty form value; the request still
        // goes out.
        val billId = GsonUtil.parse(data, PrepareResultBean::class.java).billId ?: ""
        addDisposable(VelbevioAPI.post<List<String>>("bill/images", FormBody.Builder().add("billId", billId),
                object : TypeToken<LzyResponse<List<String>>>() {}.type)
                .subscribe({ urls: List<String> ->
                    val images = ArrayList(urls.map { ImageEven().apply { imagePath = it } })
                    // Each url becomes an ImageEven whose imagePath the preview screen loads. The
                    // keys match ImagePreviewActivity's autowired fields, and position 0 opens the
                    // first image.
                    ARouter.getInstance().build("/invoice/imagePreview")
                            .withParcelableArrayList("extra:image_list", images)
                            .withInt("extra:select_position", 0)
                            .navigation()
                    // The page gets the default success answer after navigation starts, and a
                    // failed request answers with failure, so either path replies to the page.
                    function.onCallBack(JSActionBean.createDefaultJSActionBean().toJson())
                }, { function.onCallBack(failure(it)) }))
    }

    /** Asks for the bill's prepare result and answers the page with it. */
    override fun handleAppShowPrepareResult(data: String, function: CallBackFunction) {
        // billId is handled as in handleAppShowBillImage.
        val billId = GsonUtil.parse(data, PrepareResultBean::class.java).billId ?: ""
        addDisposable(VelbevioAPI.post<Map<String, Any>>("bill/prepareResult", FormBody.Builder().add("billId", billId),
                object : TypeToken<LzyResponse<Map<String, Any>>>() {}.type)
                .subscribe({ result: Map<String, Any> ->
                    val response = JSActionBean.createDefaultJsonObject().put("data", JSONObject(result))
                    // The server's map becomes the data member of the default reply object; for
                    // example a result with status done is sent with data {"status":"done"}.
                    function.onCallBack(response.toString())
                }, { function.onCallBack(failure(it)) }))
    }

    /** The page's answer when the server refused: its message, with an error code. */
    private fun failure(e: Throwable) = JSActionBean.createDefaultJSActionBean(e.message).apply { code = 500 }.toJson()
}
