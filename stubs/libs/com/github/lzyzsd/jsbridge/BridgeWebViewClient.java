// Stand-in for JsBridge (com.github.lzyzsd:jsbridge): hands bridge URLs ("yy://...") to the BridgeWebView;
// other URLs load as usual.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Injects no script when a page finishes, unlike JsBridge's client, which loads
 * WebViewJavascriptBridge.js into each page.
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith(BridgeWebView.SCHEME)) return false;
        webView.handleBridgeUrl(url);
        return true;
    }
}
