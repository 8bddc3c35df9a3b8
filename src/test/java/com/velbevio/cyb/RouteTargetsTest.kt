/*
 * Robolectric tests follow where home-page bridge messages lead: the bill pack folder, the image
 * preview, and picking and uploading an image for a reimbursement. Each test opens the home
 * screen, sends a message, then inspects the activity that started(). Results are checked in
 * loaded URLs, toasts and the server's `uploads` map.
 */
package com.velbevio.cyb

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.velbevio.expenseaccount.OldExpenseAccountEdtailActivity
import com.velbevio.invoicefolder.ImagePreviewActivity
import com.velbevio.invoicefolder.InvoiceFolderActivity
import com.velbevio.weinicaishuicommonbusiness.common.api.delegate.ApiDelegateImpl
import com.velbevio.weinicaishuicommonbusiness.common.config.VelbevioConfig
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class RouteTargetsTest : AppTest() {
    /**
     * This is the last URL the Robolectric shadow saw the view load.
     */
    private fun WebView.loaded() = shadowOf(this).lastLoadedUrl

    @Test
    fun theBillPackShowsItsPage() {
        val web = openHome().get().findViewById<WebView>(R.id.webview)
        // The folder page is built from the stored bill_pack_index_url, so the test waits for the
        // home screen to save it. It ends in the recognize code plus login name, "A1bob".
        waitUntil { SPUtils.getInstance().getString("bill_pack_index_url").isNotEmpty() }
        web.send("HG_AppHomeOpenNewView", """{"itemType":"TicketBags"}""")
        val folder = started(InvoiceFolderActivity::class.java)
        assertEquals(base + "web/billPack/A1bob", folder.window.decorView.find(WebView::class.java)!!.loaded())
    }

    @Test
    fun thePreviewStartsAtTheSelectedImageAndMoves() {
        val web = openHome().get().findViewById<WebView>(R.id.webview)
        // Relative image names resolve against base + "web/". Index 1 selects the second image,
        // shown as "2/2".
        web.send("CYB_AppHomeOpenNewView", """{"itemType":"PreviewImage","urlList":["a.jpg","b.jpg"],"index":1}""")
        val preview = started(ImagePreviewActivity::class.java)
        val image = preview.findViewById<WebView>(R.id.webview)
        assertEquals(base + "web/b.jpg", image.loaded())
        assertEquals("2/2", preview.findViewById<TextView>(R.id.tv_index).text.toString())
        // On the last image "next" stays on b.jpg, while "prev" moves to a.jpg and "1/2".
        preview.findViewById<TextView>(R.id.btn_next).performClick()
        assertEquals(base + "web/b.jpg", image.loaded())
        preview.findViewById<TextView>(R.id.btn_prev).performClick()
        assertEquals(base + "web/a.jpg", image.loaded())
        assertEquals("1/2", preview.findViewById<TextView>(R.id.tv_index).text.toString())
    }

    /**
     * The upload screen opens for reimbursement id r1. Uploading before picking only toasts. The
     * pick request is then answered with a file URI of a three-byte file, and the upload is
     * pressed again.
     */
    private fun pickAndUpload(): OldExpenseAccountEdtailActivity {
        openHome().get().findViewById<WebView>(R.id.webview).send("CYB_AppBillUpImage", """{"id":"r1"}""")
        val upload = started(OldExpenseAccountEdtailActivity::class.java)
        upload.findViewById<TextView>(R.id.btn_upload).performClick()
        assertEquals("请选择图片", toast())
        upload.findViewById<TextView>(R.id.btn_pick).performClick()
        val photo = File(app.filesDir, "bill.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(upload).receiveResult(shadowOf(upload).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().setData(Uri.fromFile(photo)))
        upload.findViewById<TextView>(R.id.btn_upload).performClick()
        return upload
    }

    @Test
    fun imagesAreUploadedWithTheAppsKeyForTheReimbursement() {
        val upload = pickAndUpload()
        waitUntil { upload.isFinishing }
        // The upload finishes the screen, and the server holds exactly those three bytes under r1.
        assertArrayEquals(byteArrayOf(1, 2, 3), server!!.uploads["r1"]!!.single())
    }

    @Test
    fun anUploadWithoutTheAppKeyIsRefused() {
        // With the plain ApiDelegateImpl in place of the GuotouApiImpl that StartTest expects, the
        // server refuses the upload with the "未知应用" toast and stores nothing.
        VelbevioConfig.getInstance().setApiDelegate(ApiDelegateImpl())
        pickAndUpload()
        waitUntil { toast() == "未知应用" }
        assertTrue(server!!.uploads.isEmpty())
    }
}
