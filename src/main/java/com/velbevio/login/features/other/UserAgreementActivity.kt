/*
 * Loads the url extra into a WebView created in code, with JavaScript left at the WebView default
 * of off; a missing extra leaves an empty page.
 */
package com.velbevio.login.features.other

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView

/**
 * Shows the page of its "url" extra: the user agreement or the privacy policy.
 */
class UserAgreementActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url") ?: return)
    }
}
