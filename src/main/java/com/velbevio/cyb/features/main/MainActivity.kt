package com.velbevio.cyb.features.main

import com.velbevio.cyb.features.webview.WebViewActivity

/** The main screen is the home web view (route /app/main). */
typealias MainActivity = WebViewActivity
