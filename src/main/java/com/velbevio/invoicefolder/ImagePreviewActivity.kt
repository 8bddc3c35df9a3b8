/*
 * ARouter injects images and position, then show loads an image path into the WebView and writes a
 * one-based counter. The buttons call show with position minus or plus one, and show changes
 * position only for an index inside the list, so the buttons simply stop at either end.
 */
package com.velbevio.invoicefolder

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.velbevio.cyb.R
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven

/**
 * Shows the given images one at a time, from the selected one; the buttons move between them.
 */
@Route(path = "/invoice/imagePreview")
class ImagePreviewActivity : AppCompatActivity() {

    @JvmField
    @Autowired(name = "extra:image_list")
    var images: ArrayList<ImageEven>? = null

    @JvmField
    @Autowired(name = "extra:select_position")
    var position: Int = 0

    private lateinit var webView: WebView
    private lateinit var tvIndex: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        ARouter.getInstance().inject(this)
        webView = findViewById(R.id.webview)
        tvIndex = findViewById(R.id.tv_index)
        findViewById<TextView>(R.id.btn_prev).setOnClickListener { show(position - 1) }
        findViewById<TextView>(R.id.btn_next).setOnClickListener { show(position + 1) }
        show(position)
    }

    private fun show(index: Int) {
        val list = images ?: return
        // Out-of-range indexes are ignored: with 3 images, next on index 2 asks for 3 and nothing
        // changes. A bad selected position leaves the screen blank.
        if (index !in list.indices) return
        position = index
        // One-based for display: index 0 of 3 shows 1/3.
        tvIndex.text = "${index + 1}/${list.size}"
        webView.loadUrl(list[index].imagePath)
    }
}
