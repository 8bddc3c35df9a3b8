/*
 * Robolectric tests for native services that a web page asks for through bridge messages sent with
 * `send`: QR scanning behind the camera permission, the share chooser, face verification through
 * RPSDK, and the debug web door. nextPage() opens a NextWVActivity from the home web view so
 * messages come from a second-level page. scan() plays the camera app for CaptureActivity. Replies
 * to the page are read with fromApp(), in "data" or "responseData" depending on the handler.
 */
package com.velbevio.cyb

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.webkit.WebView
import com.alibaba.security.rp.RPSDK
import com.didichuxing.doraemonkit.kit.webdoor.WebDoorManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.velbevio.cyb.features.scan.CaptureActivity
import com.yanzhenjie.permission.bridge.BridgeActivity
import com.velbevio.cyb.features.webview.NextWVActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

class PageServicesTest : AppTest() {
    private fun nextPage(): NextWVActivity {
        // The home page asks for web/next, and started() returns the NextWVActivity this opens.
        openHome().get().findViewById<WebView>(R.id.webview).send("CYB_AppHomeOpenNewView", """{"url":"${base}web/next"}""")
        return started(NextWVActivity::class.java)
    }

    /** The camera app answers CaptureActivity with a picture of the text as a QR code, or a blank one. */
    private fun scan(text: String?): Intent? {
        // Setting up CaptureActivity makes it start a camera request for result. That request is
        // answered with a 200x200 bitmap in the "data" extra, and CaptureActivity's own result
        // intent is returned, which is null when no code is found.
        val capture = Robolectric.buildActivity(CaptureActivity::class.java).setup().get()
        val picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        if (text != null) {
            // Each true cell of the QR BitMatrix is painted black on the white bitmap. With no
            // text the picture stays blank.
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
            for (x in 0 until 200) for (y in 0 until 200) if (matrix[x, y]) picture.setPixel(x, y, Color.BLACK)
        }
        shadowOf(capture).receiveResult(shadowOf(capture).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("data", picture))
        return shadowOf(capture).resultIntent
    }

    @Test
    fun aScannedCodeGoesBackToThePage() {
        val next = nextPage()
        next.mWebView.send("CYB_AppOpenQRScan")
        waitUntil { shadowOf(app).peekNextStartedActivity() != null } // AndPermission asks through its own activity
        // A grant result of -1 is PERMISSION_DENIED, so the first scan request ends in the
        // camera-permission toast.
        Robolectric.buildActivity(BridgeActivity::class.java, nextStarted()).setup().get()
                .onRequestPermissionsResult(1, arrayOf("android.permission.CAMERA"), intArrayOf(-1))
        waitUntil { toast() == "请打开相机权限" }
        shadowOf(app).grantPermissions("android.permission.CAMERA")
        next.mWebView.send("CYB_AppOpenQRScan")
        var scanning: ShadowActivity.IntentForResult? = null
        // The for-result queue is drained until the request with code 1 appears, skipping any
        // other requests started before it.
        waitUntil { generateSequence { shadowOf(next).nextStartedActivityForResult }.firstOrNull { it.requestCode == 1 }?.also { scanning = it } != null }
        assertEquals(CaptureActivity::class.java.name, scanning!!.intent.component!!.className)
        // The decoded text reaches the page as CYB_AppQRScanResult under data.data.result.
        shadowOf(next).receiveResult(scanning!!.intent, Activity.RESULT_OK, scan("BILL-42"))
        assertEquals("CYB_AppQRScanResult", next.mWebView.fromApp().getString("handlerName"))
        assertEquals("BILL-42", JSONObject(next.mWebView.fromApp().getString("data")).getJSONObject("data").getString("result"))
    }

    @Test
    fun aPictureWithoutACodeReturnsNothing() {
        assertNull(scan(null))
        assertEquals("未识别到二维码", toast())
    }

    @Test
    fun sharingUsesAndroidsShareChooser() {
        // The chooser intent wraps the real send intent in EXTRA_INTENT. Its text is the content,
        // a newline, then the URL.
        nextPage().mWebView.send("CYB_AppShare", """{"shareTitle":"报销单","shareContent":"请审批","shareUrl":"${base}web/s"}""")
        val send = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("报销单", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("请审批\n${base}web/s", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun theFaceResultGoesBackToThePage() {
        val web = nextPage().mWebView
        // The first round sets no audit, and the page gets faceResult "0" with the failure toast.
        // The second sets AUDIT_PASS and expects "1" with the success toast.
        for ((audit, result) in listOf(null to "0", RPSDK.AUDIT.AUDIT_PASS to "1")) {
            if (audit != null) RPSDK.setNextAudit(audit)
            web.send("CYB_AppOpenUserRealPerson", """{"token":"face-1"}""")
            assertEquals(result, JSONObject(web.fromApp().getString("responseData")).getJSONObject("data").getString("faceResult"))
            assertEquals(if (result == "1") "人脸认证成功" else "人脸认证失败", toast())
        }
    }

    @Test
    fun theDebugWebDoorOpensItsUrl() {
        // WebDoorManager's URL arrives in the started activity's "extra:url" extra.
        WebDoorManager.getInstance().openUrl(app, "http://127.0.0.1:1/debug")
        assertEquals("http://127.0.0.1:1/debug", nextStarted().getStringExtra("extra:url"))
    }
}
