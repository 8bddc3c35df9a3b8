/*
 * The camera is asked for its small thumbnail, which comes back as a Bitmap in the "data" extra.
 * Its pixels go through a luminance source and a hybrid binarizer to the QR reader. Every outcome
 * finishes the screen, and only a decoded code sets RESULT_OK, so a cancel, a missing picture or
 * an unreadable code leave the caller with RESULT_CANCELED.
 */
package com.velbevio.cyb.features.scan

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import com.blankj.utilcode.util.ToastUtils
import com.google.zxing.BinaryBitmap
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Scans a QR code: takes a picture with the camera and returns the code's text as the "result" extra.
 */
class CaptureActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the camera request is already pending, and
        // starting it again would open a second camera.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val picture = data?.extras?.get("data") as? Bitmap
        if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK && picture != null) {
            // getPixels fills one ARGB int per pixel, row by row, with a stride of the width; a
            // 160 by 120 thumbnail gives 19200 entries.
            val pixels = IntArray(picture.width * picture.height)
            picture.getPixels(pixels, 0, picture.width, 0, 0, picture.width, picture.height)
            try {
                val code = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(picture.width, picture.height, pixels))))
                setResult(Activity.RESULT_OK, Intent().putExtra("result", code.text))
            } catch (e: NotFoundException) {
                ToastUtils.showShort("未识别到二维码")
            }
        }
        finish()
    }

    companion object {
        const val TAKE_PICTURE = 1
    }
}
