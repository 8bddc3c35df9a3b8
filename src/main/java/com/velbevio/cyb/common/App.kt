/*
 * Sets up the application at startup by overriding the base class hooks init, initOkGo and
 * initUrl. init configures location, push, crash reporting, the identity SDK, EventBus and the
 * debug panel. initOkGo builds the HTTP client that every OkGo request shares. initUrl puts the
 * service endpoints and the API delegate into the shared VelbevioConfig. init also stores the
 * instance in the companion, so other code can reach it through getInstance.
 */
package com.velbevio.cyb.common

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.security.rp.RPSDK
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.didichuxing.doraemonkit.DoraemonKit
import com.didichuxing.doraemonkit.kit.webdoor.WebDoorManager
import com.igexin.sdk.PushManager
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.cookie.CookieJarImpl
import com.lzy.okgo.cookie.store.DBCookieStore
import com.lzy.okgo.interceptor.HttpLoggingInterceptor
import com.velbevio.cyb.MyAppLibIndex
import com.velbevio.cyb.common.getui.DemoIntentService
import com.velbevio.cyb.common.getui.DemoPushService
import com.velbevio.expenseaccount.MyExpenseAccountLibIndex
import com.velbevio.invoicefolder.MyInvoiceFolderLibIndex
import com.velbevio.weinicaishuicommonbusiness.BaseCommonApp
import com.velbevio.weinicaishuicommonbusiness.MyCommonEventBusLibIndex
import com.velbevio.weinicaishuicommonbusiness.common.config.VelbevioConfig
import com.tencent.bugly.crashreport.CrashReport
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus

class App : BaseCommonApp() {
    override fun init() {
        // The base setup runs first, and instance is assigned right after it, so getInstance
        // returns non-null from here on.
        super.init()
        instance = this
        // The location client uses the application context rather than an Activity, and
        // isNeedAddress asks for address details with each location result.
        mLocationClient = LocationClient(applicationContext)
        mLocationClient!!.registerLocationListener(myListener)
        val option = LocationClientOption()
        option.isNeedAddress = true
        mLocationClient!!.locOption = option

        //个推
        PushManager.getInstance().initialize(this.applicationContext, DemoPushService::class.java)
        // The intent service is registered after the SDK has been initialized with
        // DemoPushService, and it receives the push callbacks.
        PushManager.getInstance().registerPushIntentService(this.applicationContext, DemoIntentService::class.java)

        // init bugly
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        RPSDK.initialize(this)

        // installDefaultEventBus makes EventBus.getDefault() use the generated subscriber indexes
        // of these four modules. It must run before anything calls getDefault, because once the
        // default bus exists this call throws.
        EventBus.builder()
                .addIndex(MyCommonEventBusLibIndex())
                .addIndex(MyExpenseAccountLibIndex())
                .addIndex(MyInvoiceFolderLibIndex())
                .addIndex(MyAppLibIndex())
                .installDefaultEventBus()
        DoraemonKit.install(this)
        // A URL typed into the DoraemonKit web door is opened through ARouter at /app/nextWebView,
        // with the URL passed as "extra:url".
        DoraemonKit.setWebDoorCallback(object: WebDoorManager.WebDoorCallback{
            override fun overrideUrlLoading(context: Context?, url: String?) {
                ARouter.getInstance().build("/app/nextWebView")
                        .withString("extra:url", url)
                        .navigation()
            }
        })
    }

    override fun initOkGo() {
        val builder = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor("OkGo")
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY)        //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setColorLevel(Level.INFO)                               //log颜色级别，决定了log在控制台显示的颜色
        builder.addInterceptor(loggingInterceptor)

        // Read and write allow 60000 ms, but connect allows only 3000 ms. An unreachable host
        // fails after 3 s, while a slow upload or download can run for up to a minute.
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS)  //全局的读取超时时间
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS) //全局的写入超时时间
        builder.connectTimeout(3000, TimeUnit.MILLISECONDS)   //全局的连接超时时间

        //自动管理cookie（或者叫session的保持）
        builder.cookieJar(CookieJarImpl(DBCookieStore(this)))                            //使用数据库保持cookie，如果cookie不过期，则一直有效

        //https使用系统默认的证书校验

        OkGo.getInstance().init(this)                           //必须调用初始化
                .setOkHttpClient(builder.build())                      //建议设置OkHttpClient，不设置会使用默认的
                .setCacheMode(CacheMode.NO_CACHE)               //全局统一缓存模式，不使用缓存
                .setCacheTime(-1L)   //全局统一缓存时间，永不过期
                .setRetryCount(3)
    }

    /**
     * GuotouApiImpl is installed as the API delegate here, so upload parameters built through it
     * carry its appKey. The camera is turned off by setCanTakePhoto(false).
     */
    override fun initUrl() {
        // 设置是否可以打开系统相机
        VelbevioConfig.getInstance()
                .setVelbevioUrl("http://m.portal.example/")
                .setZYJUrl("http://portal.example/")
                .setEnterpriseUrl("http://enterprise.example/")
                .setAppType(4)
                .setApiDelegate(GuotouApiImpl())
                .setCanTakePhoto(false)
    }

    companion object {

        /**
         * Holds the running App. It stays null until init runs.
         */
        private var instance: App? = null

        private fun setInstance(instance: App) {
            App.instance = instance
        }

        fun getInstance(): App? {
            return instance
        }
    }
}
