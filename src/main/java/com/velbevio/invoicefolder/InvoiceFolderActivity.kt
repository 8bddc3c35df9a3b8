/*
 * The url extra is injected, then loaded into a WebView built in code with JavaScript turned on.
 * Without a url, the screen keeps an empty WebView.
 */
package com.velbevio.invoicefolder

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter

/**
 * The bill pack: shows the page it is given.
 */
@Route(path = "/invoice/invoiceFolder")
class InvoiceFolderActivity : AppCompatActivity() {

    @JvmField
    @Autowired(name = "extra:url")
    var url: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        val webView = WebView(this)
        // JavaScript is enabled before loadUrl, so the first page already runs its scripts.
        webView.settings.javaScriptEnabled = true
        setContentView(webView)
        webView.loadUrl(url ?: return)
    }
}
