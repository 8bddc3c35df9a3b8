/*
 * Hosts a web page in a JavaScript-bridge WebView and answers the page's native requests. The
 * activity reads the page address and an optional token from the navigation extras, writes the
 * token as a cookie and configures the WebView. It then registers every bridge handler before
 * loading the page. Handlers open other screens through ARouter, change the toolbar, scan QR
 * codes, share, run face verification, or post a reload event. Native results go back to the page
 * through callHandler or through each handler's callback. Page load events decide whether the
 * loading image, the loading dialog or the no-connection layout is shown.
 */
package com.velbevio.cyb.features.webview

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.security.rp.RPSDK
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.chinaj.library.utils.NetworkUtil
import com.chinaj.library.utils.log.LogUtil
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.jakewharton.rxbinding2.view.RxView
import com.velbevio.cyb.R
import com.velbevio.cyb.common.HegeConstData
import com.velbevio.cyb.common.HeGeBaseActivity
import com.velbevio.cyb.common.OpenCameraAndFileWebChrome
import com.velbevio.cyb.common.bean.JumpNextBean
import com.velbevio.cyb.common.bean.ShowCreateBean
import com.velbevio.cyb.features.scan.CaptureActivity
import com.velbevio.cyb.features.webview.contract.WebViewContract
import com.velbevio.cyb.features.webview.presenter.WebViewPresenter
import com.velbevio.weinicaishuicommonbusiness.BaseCommonApp
import com.velbevio.weinicaishuicommonbusiness.common.bean.JSActionBean
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven
import com.velbevio.weinicaishuicommonbusiness.common.even.ReLoadEven
import com.velbevio.weinicaishuicommonbusiness.common.utils.CommonUtil
import com.yanzhenjie.permission.AndPermission

import cn.sharesdk.onekeyshare.OnekeyShare

import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.startActivityForResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * ARouter opens this screen by this path, and so do the subtitle click and CYB_AppHomeOpenNewView,
 * so one page can stack further instances of it.
 */
@Route(path = "/app/nextWebView")
class NextWVActivity : HeGeBaseActivity<WebViewContract.View, WebViewPresenter>()
    , WebViewContract.View{

    override fun createPresenter(): WebViewPresenter = WebViewPresenter()

    /**
     * Filled by ARouter.inject in initVariable from the "extra:url" extra; it is both the address
     * loaded at the end of registerJSHandler and the cookie URL for the token.
     */
    @JvmField
    @Autowired(name = "extra:url")
    var mainUrl: String? = null

    /**
     * Injected under its field name "token"; when null, syncCookie writes no cookie.
     */
    @JvmField
    @Autowired
    var token: String? = null

    internal lateinit var mToolBar: Toolbar

    internal lateinit var mTvTitle: TextView

    internal lateinit var mTvSubTitle: TextView

    lateinit var mWebView: BridgeWebView

    internal lateinit var noConnectLayout: RelativeLayout

    internal lateinit var firstLoadingView: ImageView

    /**
     * Set only by CYB_AppIsShowCreateBill; the subtitle click reads its url to open the next page.
     */
    internal lateinit var mShowCreate: ShowCreateBean

    /**
     * Back-key gate: 0 makes dispatchKeyEvent swallow the back key, and any other value lets it
     * through; starts at 1 so back works until the page says otherwise.
     */
    internal var backActionForbid: Int = 1

    override fun getLayoutId(): Int = R.layout.activity_business_next_webview

    override fun isHideStatusBar(): Boolean = false

    override fun isBindEventBus(): Boolean = true

    override fun initVariable() {
        // Must run before initView, because initWebView uses mainUrl and token for the cookie and
        // the load.
        ARouter.getInstance().inject(this)
    }

    override fun initData() {

    }

    override fun initView() {
        mToolBar = findViewById(R.id.common_toolbar)
        mTvTitle = findViewById(R.id.toolbar_title_tv)
        mTvSubTitle = findViewById(R.id.toolbar_subtitle_tv)

        mToolBar.setNavigationOnClickListener {
            finish()
        }
        // throttleFirst keeps only the first tap in each one-second window, so a double tap opens
        // one new page instead of two.
        RxView.clicks(mTvSubTitle)
                .throttleFirst(1, TimeUnit.SECONDS)
                .doOnNext { ARouter.getInstance()
                        .build("/app/nextWebView")
                        .withString("extra:url", mShowCreate.url)
                        .navigation() }
                .doOnError { LogUtil.d(TAG, it.message + " 跳转失败") }
                .subscribe({

                }, { })


        // Retry button on the no-connection layout; reload re-runs the page callbacks, which hide
        // or show that layout again.
        RxView.clicks(findViewById<View>(R.id.tv_reload))
                .throttleFirst(1, TimeUnit.SECONDS)
                .doOnNext { mWebView.reload() }
                .subscribe({}, { })
        initWebView()

    }

    private fun initWebView() {
        mWebView = findViewById(R.id.webview)
        noConnectLayout = findViewById(R.id.rl_error)
        firstLoadingView = findViewById(R.id.first_loading_iv)

        // Order matters here: settings, cookie, clients and handlers are all set up before
        // registerJSHandler finally calls loadUrl.
        mWebView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.domStorageEnabled = true

        // 8 * 1024 * 1024 = 8,388,608 bytes, the largest size given to the app cache.
        val MAX_CACHE_SIZE = (8 * 1024 * 1024).toLong()
        mWebView.settings.setAppCacheMaxSize(MAX_CACHE_SIZE)
        val cachePath = applicationContext.cacheDir.absolutePath
        val databasePath = mWebView.context.getDir("database", Context.MODE_PRIVATE).path
        mWebView.settings.setDatabasePath(databasePath)
        mWebView.settings.setAppCachePath(cachePath)

        mWebView.settings.allowFileAccess = true
        mWebView.settings.allowContentAccess = true
        mWebView.settings.saveFormData = false
        mWebView.settings.useWideViewPort = true
        mWebView.settings.loadWithOverviewMode = true

        mWebView.settings.setAppCacheEnabled(true)
        // Runs before loadUrl so that the first request for mainUrl already carries the token
        // cookie.
        syncCookie(mainUrl, token)

        // Messages the page sends without a handler name go to this default handler.
        mWebView.setDefaultHandler(DefaultHandler())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        val userAgent: String = mWebView.settings.userAgentString
        // The presenter derives the new user-agent string from the WebView's default one.
        mWebView.settings.userAgentString = presenter.getUserAgentString(userAgent)
        mWebView.setWebChromeClient(mOpenFileWebChromeClient)
        // BridgeWebViewClient is built around this WebView so that bridge messages keep reaching
        // the registered handlers; every override below calls super first.
        mWebView.setWebViewClient(object : BridgeWebViewClient(mWebView) {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                LogUtil.d(TAG, "WebViewActivity shouldOverrideUrlLoading url:" + url)
                // Phone links open the dialer instead of loading in the page
                if (url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    startActivity(intent)
                    return true
                }

                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // firstLoadingView is visible only until the first load finishes or fails, so the
                // loading dialog appears only for later loads.
                if (firstLoadingView.visibility == View.GONE)
                    showLoadingDialog()
                // The WebView is shown only when a network is available; otherwise it keeps its
                // previous visibility.
                if (NetworkUtil.isNetworkAvaiable(this@NextWVActivity))
                    mWebView.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // The toolbar title follows the page's own title after every finished load, until
                // CYB_AppChangeTitle overrides it.
                mTvTitle.text = view.title
                firstLoadingView.visibility = View.GONE
                noConnectLayout.visibility = View.GONE
                dissmissLoadingDialog()
                // The presenter's callBackToken runs after every finished load, reloads included.
                presenter.callBackToken()
            }

            // Hides the WebView and both loading indicators and shows the retry layout; a later
            // successful onPageFinished hides that layout again.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                firstLoadingView.visibility = View.GONE
                dissmissLoadingDialog()
                noConnectLayout.visibility = View.VISIBLE
                mWebView.visibility = View.GONE
            }
        })

        registerJSHandler()
    }

    /**
     * Writes the cookie "token=<token>" for url; with token "abc" the cookie is "token=abc". With
     * a null token it returns before touching the cookie store.
     */
    fun syncCookie(url: String?, token: String?) {
        if (token == null) {
            return
        }
        CookieSyncManager.createInstance(mContext)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie(url, "token=$token")
        // Before Lollipop cookies are persisted through CookieSyncManager.sync; from Lollipop on,
        // CookieManager.flush does it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            CookieSyncManager.getInstance().sync()
        else
            cookieManager.flush()
    }

    // The page can forbid the back key through CYB_AppGestureIfForbid
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Returning true consumes the back key before onKeyDown can see it, so the activity stays
        // open while backActionForbid is 0.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK && backActionForbid == 0)
            return true
        return super.dispatchKeyEvent(event)
    }

    /**
     * Handles the page's file and camera chooser requests; it is created with this activity and
     * handed to the WebView in initWebView.
     */
    private val mOpenFileWebChromeClient = OpenCameraAndFileWebChrome(this)

    /**
     * Marks the first onResume, which follows initView's own page load and so must not trigger a
     * refresh.
     */
    private var firstIn = true

    override fun onResume() {
        super.onResume()
        // On every resume after the first, asks the page to refresh itself through
        // CYB_AppFrefreshWebView with a default JSON message; the reply is only logged.
        if (!firstIn)
            mWebView.callHandler("CYB_AppFrefreshWebView", JSActionBean.createDefaultJsonObject().toString(), object : CallBackFunction {
                override fun onCallBack(data: String) {
                    Log.d(TAG, "onResume: $data")
                }
            })
        else
            firstIn = false
    }

    /**
     * Each handler below is called by the page by name with a JSON string and a callback; the page
     * load at the end comes only after all of them are registered.
     */
    private fun registerJSHandler() {
        // Answers with a fixed default action bean, which the page can use to check that the
        // bridge works.
        mWebView.registerHandler("AppGetInfo") { data, function -> function.onCallBack(JSActionBean.createDefaultJSActionBean("测试成功").toJson()) }
        mWebView.registerHandler("CYB_AppHomeOpenNewView") { data, function ->
            LogUtil.d("CYB_AppHomeOpenNewView", "打开下级界面")
            CommonUtil.jsHandle(data,
                    JumpNextBean::class.java, object : JSActionBean.JSResponse<JumpNextBean>() {
                override fun onSuccess(nextBean: JumpNextBean) {
                    LogUtil.d(TAG, "下级界面地址 " + nextBean.url)
                    val itemType = nextBean.itemType
                    // Route choice by itemType: the invoice folder opens with the stored
                    // "bill_pack_index_url", IMG_LIST opens the image preview, and any other type
                    // opens a new instance of this screen.
                    if (HegeConstData.OpenType.INVOICE_FOLDER == itemType) {
                        ARouter.getInstance()
                                .build("/invoice/invoiceFolder")
                                .withString("extra:url", SPUtils.getInstance().getString("bill_pack_index_url"))
                                .navigation()
                    } else if (itemType == HegeConstData.OpenType.IMG_LIST) {
                        // index becomes the preview's starting position in the list built below.
                        val index = nextBean.index
                        val selectList = ArrayList<ImageEven>()
                        for (url in nextBean.urlList!!) {
                            // Each relative path is prefixed with the stored "misDomainApp" value
                            // and a slash, so "D" and "img/1.jpg" give "D/img/1.jpg".
                            val imageUrl = SPUtils.getInstance().getString("misDomainApp") + "/" + url
                            val imageEven = ImageEven()
                            imageEven.imagePath = imageUrl
                            selectList.add(imageEven)
                        }
                        ARouter.getInstance()
                                .build("/invoice/imagePreview")
                                .withParcelableArrayList("extra:image_list", selectList)
                                .withInt("extra:select_position", index)
                                .navigation()
                    } else {
                        // Passing the page's token lets the new instance write it as a cookie in
                        // its own syncCookie.
                        ARouter.getInstance()
                                .build("/app/nextWebView")
                                .withString("extra:url", nextBean.url)
                                .withString("token", nextBean.token)
                                .navigation()
                    }
                }
            })
        }

        mWebView.registerHandler("CYB_AppIsShowCreateBill") { data, function ->
            CommonUtil.jsHandle(data,
                    ShowCreateBean::class.java, object : JSActionBean.JSResponse<ShowCreateBean>() {
                override fun onSuccess(showCreate: ShowCreateBean) {
                    // Stored even when isShow is not "1", so a later subtitle tap still uses this
                    // bean's url.
                    mShowCreate = showCreate
                    if ("1" == showCreate.isShow) {
                        mTvSubTitle.visibility = View.VISIBLE
                    }
                }
            })
        }
        // Parsing and the reply to the page are handled by the presenter, which gets the callback.
        mWebView.registerHandler("CYB_AppShowBillImage") { data, function ->
            presenter.handleAppShowBillImage(data, function)
        }

        mWebView.registerHandler("CYB_AppShowPrepareResult") { data, function ->
            LogUtil.d("CYB_AppShowPrepareResult", "查看预审结果")
            presenter.handleAppShowPrepareResult(data, function)
        }

        // Opens the expense edit screen with update type 1 and the parsed Reimbursement passed as
        // a Parcelable.
        mWebView.registerHandler("CYB_AppBillUpImage") { data, function ->
            LogUtil.d(TAG, "CYB_AppBillUpImage 上传影像 " + data)
            CommonUtil.jsHandle(data,
                    Reimbursement::class.java, object : JSActionBean.JSResponse<Reimbursement>() {
                override fun onSuccess(dataJson: Reimbursement) {
                    ARouter.getInstance()
                            .build("/expense/oldExpenseAccountEdtail")
                            .withInt("extra:update_type", 1)
                            .withParcelable("extra:reimbursement_item", dataJson)
                            .navigation()
                }
            })
        }

        mWebView.registerHandler("CYB_AppShowPDF") { data, function -> LogUtil.d(TAG, "CYB_AppShowPDF $data") }

        // Logout and the reply to the page are left to the application object, which receives the
        // callback.
        mWebView.registerHandler("MS_AppLogout") { data, function ->
            LogUtil.d("data", data)
            BaseCommonApp.getInstance().logout(data, function)
        }


        // Posts ReLoadEven to EventBus; every subscribed instance, this one included, reloads in
        // eventBusReload.
        mWebView.registerHandler("CYB_AppSubmitBill") { data, function ->
            EventBus.getDefault().post(ReLoadEven())
        }

        mWebView.registerHandler("CYB_AppChangeTitle") { data, function ->
            CommonUtil.jsHandle(data, Consumer<JSONObject> { jsonObject ->
                val title = jsonObject.optString("title")
                mTvTitle.text = title
            }, null)
        }
        // isShow 1 shows the back icon; any other value, or a missing key (optInt gives 0),
        // removes it.
        mWebView.registerHandler("CYB_AppGoBackIfShow") { data, function ->
            CommonUtil.jsHandle(data, Consumer<JSONObject> { jsonObject ->
                val isShow = jsonObject.optInt("isShow")
                if (isShow == 1)
                    mToolBar.setNavigationIcon(R.mipmap.btn_back)
                else
                    mToolBar.navigationIcon = null
            }, null)
        }
        // Stores the page's isForbid value; a missing key reads as 0 and so also forbids the back
        // key.
        mWebView.registerHandler("CYB_AppGestureIfForbid") { data, function ->
            CommonUtil.jsHandle(data, Consumer<JSONObject> { jsonObject ->
                val isForbid = jsonObject.optInt("isForbid")
                backActionForbid = isForbid
            }, null)
        }
        // Shows the toolbar only for isShow 1; any other value or a missing key hides it with
        // GONE.
        mWebView.registerHandler("CYB_AppHeaderIfShow") { data, function ->
            CommonUtil.jsHandle(data, Consumer<JSONObject> { jsonObject ->
                val isShow = jsonObject.optInt("isShow")
                if (isShow == 1)
                    mToolBar.visibility = View.VISIBLE
                else
                    mToolBar.visibility = View.GONE
            }, Consumer<Any> { })
        }
        // Only type "1" is handled: the subtitle becomes a centred text button with no drawables,
        // and its taps are reported to the page.
        mWebView.registerHandler("CYB_AppSetTopBarRightAction") { data, function ->
            CommonUtil.jsHandle(data, Consumer<JSONObject> { jsonObject ->
                val type = jsonObject.optString("type")
                val text = jsonObject.optString("text")
                if ("1" == type) {
                    mTvSubTitle.setCompoundDrawables(null, null, null, null)
                    mTvSubTitle.gravity = Gravity.CENTER
                    mTvSubTitle.visibility = View.VISIBLE
                    mTvSubTitle.text = text
                    // This subscription has no throttle, so each tap sends CYB_AppTopBarRightClick
                    // to the page with a default action bean.
                    RxView.clicks(mTvSubTitle)
                            .doOnNext {
                                val actionBean = JSActionBean.createDefaultJSActionBean()
                                mWebView.callHandler("CYB_AppTopBarRightClick", actionBean.toJson()) {

                                }
                            }.subscribe()
                }
            }, Consumer<Any> { })
        }
        // The page closes this screen; the data is parsed and then ignored.
        mWebView.registerHandler("CYB_AppCloseWindow") { data, function ->
            CommonUtil.jsHandle(data, Consumer<JSONObject> { finish() }, Consumer<Any> { })
        }

        // Asks for the camera permission at runtime; only when granted does it start
        // CaptureActivity, whose result comes back in onActivityResult.
        mWebView.registerHandler("CYB_AppOpenQRScan") { data, function ->
            CommonUtil.jsHandle(data, Consumer<JSONObject> {
                AndPermission
                        .with(this@NextWVActivity as Context)
                        .runtime()
                        .permission("android.permission.CAMERA")
                        .onGranted { permissions -> startActivityForResult<CaptureActivity>(SCAN_CODE_RESULT) }
                        .onDenied { permissions -> ToastUtils.showShort("请打开相机权限") }
                        .start()
            }, Consumer<Any> { })
        }

        // Builds a share sheet from the page's url, title and text, with the launcher icon as
        // image, and shows it on the top activity.
        mWebView.registerHandler("CYB_AppShare") { data, function ->
            CommonUtil.jsHandle(data, Consumer<JSONObject> { jsonObject ->
                val shareUrl = jsonObject.optString("shareUrl")
                val shareTitle = jsonObject.optString("shareTitle")
                val shareContent = jsonObject.optString("shareContent")

                val oks = OnekeyShare()
                oks.disableSSOWhenAuthorize()
                oks.setTitle(shareTitle)
                oks.setTitleUrl(shareUrl)
                oks.setText(shareContent)

                oks.setImageData(ImageUtils.getBitmap(R.mipmap.ic_launcher))

                oks.setUrl(shareUrl)
                oks.show(ActivityUtils.getTopActivity())

            }, Consumer<Any> { })
        }


        // The local token comes from the page's JSON and shadows the injected field; it is used
        // only to start RPSDK.
        mWebView.registerHandler("CYB_AppOpenUserRealPerson") { data, function ->
            CommonUtil.jsHandle(data, Consumer<JSONObject> { jsonObject ->
                val token = jsonObject.optString("token")
                // A one-element array gives the completion listener a slot it can write to.
                val authResult = arrayOf("")
                RPSDK.start(token, this@NextWVActivity, RPSDK.RPCompletedListener { audit, s ->
                    if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                        authResult[0] = "1"
                        ToastUtils.showShort("人脸认证成功")
                    } else {
                        authResult[0] = "0"
                        ToastUtils.showShort("人脸认证失败")
                    }
                    val response = JSActionBean.createDefaultJsonObject()
                    try {
                        // The page's own request object, now with faceResult added, is returned
                        // under "data" of a default response through the handler's callback.
                        jsonObject.put("faceResult", authResult[0])
                        response.put("data", jsonObject)
                        function.onCallBack(response.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
            }, Consumer<Any> { })
        }

        // The page loads only now, after every handler above is registered.
        mWebView.loadUrl(mainUrl)
    }


    /**
     * Runs on the main thread, because mWebView.reload must be called on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBusReload(reLoadEven: ReLoadEven) {
        LogUtil.d(TAG, "刷新报销单列表")
        mWebView.reload()
    }

    /**
     * Back finishes the activity rather than going back in the WebView history; it only gets here
     * when dispatchKeyEvent has not consumed the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Only a successful result for SCAN_CODE_RESULT is sent to the page; cancelled scans and other
     * request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == SCAN_CODE_RESULT) {
            // The scanned text is placed at data.result of a default object and sent to the page
            // through CYB_AppQRScanResult.
            val actionBean = JSActionBean.createDefaultJsonObjectWithData()
            actionBean.getJSONObject("data")
                    .put("result", data?.getStringExtra("result"))
            mWebView.callHandler("CYB_AppQRScanResult",
                    actionBean.toString()
            ) {

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mWebView != null) {
            // Destroying the WebView releases its resources once the activity is gone.
            mWebView.destroy()
        }
    }

    companion object {
        /**
         * Request code that links the CaptureActivity start in CYB_AppOpenQRScan with its result
         * in onActivityResult.
         */
        const val SCAN_CODE_RESULT = 1

    }
}
