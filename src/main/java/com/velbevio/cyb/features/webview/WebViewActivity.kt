/*
 * Hosts the app's main web page in a bridge-enabled WebView and turns messages sent from that page
 * into native screens. initView finds the views, wires the reload button and calls initWebView,
 * which sets up the WebView and its client callbacks. registerJSHandler then registers the named
 * JS handlers and only afterwards loads the stored main URL. When a page fails to load, the web
 * view is swapped for an error layout and the failing URL is kept so the reload button can load it
 * again. The presenter supplies the user agent, the token callback and the data requests, and
 * every resume after the first asks the page to refresh itself.
 */
package com.velbevio.cyb.features.webview

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chinaj.library.utils.NetworkUtil
import com.chinaj.library.utils.log.LogUtil
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.jakewharton.rxbinding2.view.RxView
import com.velbevio.cyb.R
import com.velbevio.cyb.common.HeGeBaseActivity
import com.velbevio.cyb.common.HegeConstData
import com.velbevio.cyb.common.OpenCameraAndFileWebChrome
import com.velbevio.cyb.common.bean.JumpNextBean
import com.velbevio.cyb.features.webview.contract.WebViewContract
import com.velbevio.cyb.features.webview.presenter.WebViewPresenter
import com.velbevio.weinicaishuicommonbusiness.BaseCommonApp
import com.velbevio.weinicaishuicommonbusiness.common.bean.JSActionBean
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven
import com.velbevio.weinicaishuicommonbusiness.common.even.ReLoadEven
import com.velbevio.weinicaishuicommonbusiness.common.utils.CommonUtil
import me.leolin.shortcutbadger.ShortcutBadger
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * Registered under this route so other code can open the screen through ARouter with "/app/main".
 */
@Route(path = "/app/main")
class WebViewActivity : HeGeBaseActivity<WebViewContract.View, WebViewPresenter>(), WebViewContract.View {

    /**
     * Assigned in initView, and every later use dereferences it with !!, so initView must run
     * before any callback or lifecycle method that touches it.
     */
    internal var mWebView: BridgeWebView? = null
    /**
     * Shown in place of the web view when the main resource fails to load; onPageStarted hides it
     * again only when the network is available.
     */
    internal lateinit var noConnectLayout: RelativeLayout
    /**
     * Set by onReceivedError and loaded again by the reload button; it stays null until the first
     * error.
     */
    private var mCurrentErrorPage: String? = null
    /**
     * Time of the last back press that showed the exit toast. Because it starts at 0, the first
     * press at the history root always toasts, since now minus 0 is far above 1500 ms.
     */
    internal var mStartTime: Long = 0
    /**
     * Built at construction with this activity as its argument and installed as the chrome client
     * in initWebView.
     */
    private val mOpenFileWebChromeClient: OpenCameraAndFileWebChrome = OpenCameraAndFileWebChrome(this)
    /**
     * Lets onResume skip the refresh request on the first resume after creation, because
     * registerJSHandler has just loaded the page.
     */
    private var firstIn = true

    override fun isHideStatusBar(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_business_webview
    }

    override fun initVariable() {

    }

    override fun initView() {
        mWebView = findViewById(R.id.webview)
        noConnectLayout = findViewById(R.id.rl_error)
        // throttleFirst passes the first click and drops any others for one second, so rapid taps
        // trigger a single reload. The empty error consumer stops a stream error from surfacing as
        // unhandled.
        RxView.clicks(findViewById(R.id.tv_reload))
                .throttleFirst(1, TimeUnit.SECONDS)
                .doOnNext { o -> mWebView!!.loadUrl(mCurrentErrorPage) }
                .subscribe({
                }, {

                })
        // Must come after the findViewById calls, because it dereferences mWebView.
        initWebView()
    }


    private fun initWebView() {
        //不显示系统的滚动条但是该页面还可以滚动
        mWebView!!.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // The page and the bridge scripts need JavaScript and DOM storage enabled.
        mWebView!!.settings.javaScriptEnabled = true
        mWebView!!.settings.domStorageEnabled = true
        // 1024 * 1024 * 8 = 8,388,608 bytes.
        mWebView!!.settings.setAppCacheMaxSize((1024 * 1024 * 8).toLong())//设置缓冲大小，我们设置的是8M
        val appCachePath = applicationContext.cacheDir.absolutePath
        // getDir returns a private app directory derived from the name "database" and creates it
        // if it is absent.
        val databasePath = mWebView!!.context.getDir("database", Context.MODE_PRIVATE).path
        mWebView!!.settings.databasePath = databasePath
        mWebView!!.settings.setAppCachePath(appCachePath)
        mWebView!!.settings.allowFileAccess = true
        mWebView!!.settings.allowContentAccess = true
        //禁止保存密码
        mWebView!!.settings.setSaveFormData(false)
        //适配各种屏幕
        mWebView!!.settings.useWideViewPort = true
        // With useWideViewPort on, the page lays out to its viewport width, and this zooms out so
        // that width fits the screen.
        mWebView!!.settings.loadWithOverviewMode = true//缩放至屏幕大小
        mWebView!!.settings.setAppCacheEnabled(true)//是否使用缓存
        mWebView!!.webChromeClient = mOpenFileWebChromeClient
        mWebView!!.setDefaultHandler(DefaultHandler())
        // mixedContentMode only exists from API 21. The chosen mode blocks http subresources on
        // https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        val ua = mWebView!!.settings.userAgentString
        // The presenter builds the final user agent from the default one. The presenter must
        // therefore already exist when initView runs.
        mWebView!!.settings.userAgentString = presenter.getUserAgentString(ua)
        mWebView!!.webViewClient = object : BridgeWebViewClient(mWebView) {
            // tel: links open the dialer with the number filled in, and returning true keeps the
            // WebView from loading them. All other URLs go to the bridge client, so its own URL
            // handling still applies.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                LogUtil.d(TAG, "WebViewActivity shouldOverrideUrlLoading url:$url")
                if (url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    startActivity(intent)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoadingDialog()
                // When offline, the error layout stays up and only the loading dialog is shown.
                if (NetworkUtil.isNetworkAvaiable(this@WebViewActivity)) {
                    noConnectLayout.visibility = View.GONE
                    mWebView!!.visibility = View.VISIBLE
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                dissmissLoadingDialog()
                // Runs after every finished load, including the about:blank load that
                // onReceivedError starts.
                presenter.callBackToken()
            }

            /**
             * Report an error to the host application. These errors are unrecoverable
             * (i.e. the main resource is unavailable). The errorCode parameter
             * corresponds to one of the ERROR_* constants.
             *
             * @param view        The WebView that is initiating the callback.
             * @param errorCode   The error code corresponding to an ERROR_* value.
             * @param description A String describing the error.
             * @param failingUrl  The url that failed to load.
             */
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                dissmissLoadingDialog()
                // The URL is stored first so the reload button can load it. The WebView is then
                // cleared with about:blank so the failed page does not stay loaded behind the
                // error layout.
                mCurrentErrorPage = failingUrl
                view.loadUrl("about:blank")
                noConnectLayout.visibility = View.VISIBLE
                mWebView!!.visibility = View.GONE
            }
        }
        registerJSHandler()
    }


    //注册JS相应
    private fun registerJSHandler() {

        // The main page URL is read from SPUtils under the key "hegeMain" and loaded at the end of
        // this method.
        val mainUrl = SPUtils.getInstance().getString("hegeMain")

        // Replies with a default JSActionBean JSON built from a fixed message and ignores the data
        // the page sent.
        mWebView!!.registerHandler("AppGetInfo") { data, function ->
            function.onCallBack(JSActionBean.createDefaultJSActionBean("测试成功").toJson())
        }


        //处理 原版超链接 应用外部跳转
        mWebView!!.registerHandler("HG_AppHomeOpenNewView") { data,
                                                               function ->
            LogUtil.d("CYB_AppHomeOpenNewView", "打开下级界面")
            // jsHandle parses data into a JumpNextBean and passes it to onSuccess, where itemType
            // picks the destination screen.
            CommonUtil.jsHandle(data, JumpNextBean::class.java, object : JSActionBean.JSResponse<JumpNextBean>() {
                override fun onSuccess(nextBean: JumpNextBean) {
                    LogUtil.d(TAG, "下级界面地址 " + nextBean.url)
                    when (nextBean.itemType) {

                        // Opens with the URL stored under "bill_pack_index_url", not nextBean.url.
                        HegeConstData.OpenType.INVOICE_FOLDER -> {
                            ARouter.getInstance().build("/invoice/invoiceFolder")
                                    .withString("extra:url",
                                            SPUtils.getInstance().getString("bill_pack_index_url")).navigation()
                        }

                        HegeConstData.OpenType.IMG_LIST -> {
                            var index = nextBean.index
                            var selectList = ArrayList<ImageEven>()
                            // urlList must be non-null or !! throws. Each entry is prefixed with
                            // the stored "misDomainApp" value plus a slash, so "a/b.jpg" becomes
                            // "<misDomainApp>/a/b.jpg". index becomes the preview's starting
                            // position.
                            for (url in nextBean.urlList!!) {
                                var imageUrl = SPUtils.getInstance().getString("misDomainApp") + "/" + url
                                var imageEven = ImageEven()
                                imageEven.imagePath = imageUrl
                                selectList.add(imageEven)
                            }
                            ARouter.getInstance().build("/invoice/imagePreview")
                                    .withParcelableArrayList("extra:image_list", selectList)
                                    .withInt("extra:select_position", index)
                                    .navigation()
                        }

                        else -> {
                            // Any other item type opens nextBean.url in a secondary web screen.
                            ARouter.getInstance().build("/app/nextWebView")
                                    .withString("extra:url", nextBean.url).navigation()
                        }
                    }
                }
            })
        }


        //处理 税筹宝 超链接 应用外部跳转
        mWebView!!.registerHandler("CYB_AppHomeOpenNewView") { data, function ->
            LogUtil.d("HG_AppHomeOpenNewView", "打开下级界面")
            // Uses the same dispatch as the HG_AppHomeOpenNewView handler, so pages that call
            // either name get the same behaviour.
            CommonUtil.jsHandle(data, JumpNextBean::class.java, object : JSActionBean.JSResponse<JumpNextBean>() {
                override fun onSuccess(nextBean: JumpNextBean) {
                    LogUtil.d(TAG, "下级界面地址 " + nextBean.url)
                    when (nextBean.itemType) {

                        HegeConstData.OpenType.INVOICE_FOLDER -> {
                            ARouter.getInstance().build("/invoice/invoiceFolder")
                                    .withString("extra:url",
                                            SPUtils.getInstance().getString("bill_pack_index_url")).navigation()
                        }

                        HegeConstData.OpenType.IMG_LIST -> {
                            var index = nextBean.index
                            var selectList = ArrayList<ImageEven>()
                            for (url in nextBean.urlList!!) {
                                var imageUrl = SPUtils.getInstance().getString("misDomainApp") + "/" + url
                                var imageEven = ImageEven()
                                imageEven.imagePath = imageUrl
                                selectList.add(imageEven)
                            }
                            ARouter.getInstance().build("/invoice/imagePreview")
                                    .withParcelableArrayList("extra:image_list", selectList)
                                    .withInt("extra:select_position", index)
                                    .navigation()
                        }

                        else -> {
                            ARouter.getInstance().build("/app/nextWebView")
                                    .withString("extra:url", nextBean.url).navigation()
                        }
                    }
                }
            })
        }

        //适用税筹宝 js注册，不做处理
        mWebView!!.registerHandler("CYB_AppIsShowCreateBill") { data, function ->
        }


        // The presenter parses data and replies to the page through function.
        mWebView!!.registerHandler("CYB_AppShowBillImage") { data, function ->
            presenter.handleAppShowBillImage(data, function)
        }

        //查看预审结果
        mWebView!!.registerHandler("CYB_AppShowPrepareResult") { data, function ->
            LogUtil.d("CYB_AppShowPrepareResult", "查看预审结果")
            // As with the bill-image handler, parsing and the reply to the page are left to the
            // presenter.
            presenter.handleAppShowPrepareResult(data, function)
        }


        mWebView!!.registerHandler("MS_AppLogout") { data, function ->
            LogUtil.d("data", data)
            // Logout is delegated to the application object along with the callback, and the
            // launcher badge count is cleared afterwards.
            BaseCommonApp.getInstance().logout(data, function)
            ShortcutBadger.removeCount(mContext)
        }


        //税筹宝 上传影像
        mWebView!!.registerHandler("CYB_AppBillUpImage") { data, function ->
            LogUtil.d(TAG, "CYB_AppBillUpImage 上传影像 " + data)
            // The parsed Reimbursement is passed to the edit screen as a Parcelable.
            CommonUtil.jsHandle(data, Reimbursement::class.java, object : JSActionBean.JSResponse<Reimbursement>() {
                override fun onSuccess(dataJson: Reimbursement) {
                    ARouter.getInstance().build("/expense/oldExpenseAccountEdtail")
                            .withInt("extra:update_type", 1)//上传影像
                            .withParcelable("extra:reimbursement_item", dataJson)
                            .navigation()
                }
            })
        }

        //税筹宝 交单返回刷新页面
        mWebView!!.registerHandler("CYB_AppSubmitBill") { data, function ->
            EventBus.getDefault().post(ReLoadEven())
        }


        // Loaded last, so every handler is already registered when the page can first call one.
        mWebView!!.loadUrl(mainUrl)

    }

    override fun initData() {
        presenter.getHomeInfo()
        presenter.getMessageCount()
    }

    override fun onResume() {
        super.onResume()

        if (!firstIn) {
            // Runs on every resume after the first, for example when returning from a screen
            // opened by a handler. It sends a default JSON object to the page's
            // CYB_AppFrefreshWebView handler, and the reply is only logged.
            mWebView!!.callHandler("CYB_AppFrefreshWebView", JSActionBean.createDefaultJsonObject().toString())
            { data ->
                Log.d(TAG, "onResume: $data")
            }
        } else {
            firstIn = false
        }

    }

    override fun createPresenter(): WebViewPresenter {
        return WebViewPresenter()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back first steps through WebView history. At the root, two presses within 1500 ms finish
        // the activity: a press at 10,000 toasts and stores that time, a press at 11,200 gives
        // 1,200 and finishes, while a press at 12,000 would give 2,000, toast again and reset the
        // time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView!!.canGoBack()) {
                mWebView!!.goBack()// 返回前一个页面
            } else {
                val timeMillis = TimeUtils.getNowMills()
                if (timeMillis - mStartTime < 1500) {
                    finish()
                } else {
                    ToastUtils.showShort("再按一次退出")
                    mStartTime = timeMillis
                }

            }
            // Consuming the back key keeps the base class from finishing the activity on the first
            // press.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null check covers the case where initView never assigned the WebView. destroy
        // releases the WebView's resources once the activity goes away.
        if (mWebView != null) {
            mWebView!!.destroy()
        }
    }


}
