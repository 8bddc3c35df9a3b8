package com.velbevio.cyb.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.ValueCallback
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import java.io.File
import java.io.Serializable

/**
 * Connects a WebView file input request to a camera, recorder or picker activity, and hands the
 * chosen Uri(s) back through the stored callbacks.
 */
class UploadHandler {

    /*
     * The Object used to inform the WebView of the file to upload.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    var mFilePathCallbacks: ValueCallback<Array<Uri>>? = null
    internal var filePath: String? = null
        private set
    private var mCaughtActivityNotFoundException: Boolean = false
    private var mHandled: Boolean = false

    companion object {

        // Request code used for the file chooser activity result.
        var FILE_SELECTED = 40
            private set
    }

    /**
     * This becomes true only once a single-Uri result has been delivered; the ClipData path never
     * sets it.
     */
    internal fun handled(): Boolean {
        return mHandled
    }

    /**
     * onResult回调
     */
    internal fun onResult(resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_CANCELED && mCaughtActivityNotFoundException) {
            // Couldn't resolve an activity, we are going to try again so skip
            // this result.
            mCaughtActivityNotFoundException = false
            return
        }
        // A multi-selection arrives as ClipData and is answered through mFilePathCallbacks, not
        // mUploadMessage.
        if (null != intent && resultCode == Activity.RESULT_OK && ObjectUtils.isNotEmpty(intent.getClipData())) {
            val uris = ArrayList<Uri>()
            val clipData = intent.getClipData()
            if (clipData != null) {
                var i = 0
                var count = clipData.getItemCount()
                // At most 9 items are passed on. For example, 12 picked items deliver the first 9
                // in ClipData order.
                if (count > 9) {
                    count = 9
                }
                while (i < count) {
                    val item = clipData.getItemAt(i)
                    val uri = item.getUri()
                    uris.add(uri)
                    i++
                }
                if (mFilePathCallbacks != null)
                    mFilePathCallbacks!!.onReceiveValue(uris.toTypedArray<Uri>())
            } else {
                throw NullPointerException()
            }
        } else {
            // A cancel or a missing intent gives null, and null is still delivered to
            // mUploadMessage.
            var result = if (null == intent || resultCode != Activity.RESULT_OK)
                null
            else
                intent.getData()

            // As we ask the camera to save the result of the user taking
            // a picture, the camera application does not return anything other
            // than RESULT_OK. So we need to check whether the file we expected
            // was written to disk in the in the case that we
            // did not get an intent returned but did get a RESULT_OK. If it was,
            // we assume that this result has came back from the
            // camera.
            if (result == null && intent == null && resultCode == Activity.RESULT_OK) {
                // filePath is set only by createCameraIntent, and openFileChooser clears it first,
                // so !! throws if no camera intent was built.
                val cameraFile = File(filePath!!)
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile)
                    // Broadcast to the media scanner that we have a new photo
                    // so it will be added into the gallery for the user.
                    ActivityUtils.getTopActivity().sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result))
                }
            }
            // openFileChooser must have stored a callback before the result arrives; otherwise !!
            // throws.
            mUploadMessage!!.onReceiveValue(result)
            mHandled = true
            mCaughtActivityNotFoundException = false
        }
    }

    internal fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?, multiple: Boolean?) {
        if (mUploadMessage != null) {
            // Already a file picker operating
            return
        }

        mUploadMessage = uploadMsg

        // Parse the accept type.
        val params = acceptType?.split(";".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
        val mimeType = if (params != null && params.size > 0) params[0] else null
        // A null or empty capture falls back to "filesystem".
        var mediaSource = if (!capture.isNullOrEmpty()) capture else "filesystem"
        // A capture=... pair in acceptType overrides the source only when capture is exactly
        // "filesystem". With the example above, that gives "camera", and params must then be
        // non-null.
        if (capture == "filesystem") {
            for (param in params!!) {
                val pair = param.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (pair.size == 2) {
                    if ("capture" == pair[0]) {
                        mediaSource = pair[1]
                    }
                }
            }
        }
        // This is cleared so that a camera path from an earlier request is not checked in
        // onResult.
        filePath = null
        if ("image/*" == mimeType) {
            if ("camera" == mediaSource) {
                startActivity(createCameraIntent(), multiple)
                return
            }
            // Building the camera option also creates the DCIM folder and sets filePath, even if
            // the user then picks a file.
            val chooser = createChooserIntent(createCameraIntent())
            // multiple must be non-null here. EXTRA_ALLOW_MULTIPLE is only added from
            // JELLY_BEAN_MR2 on, to the picker itself: the chooser does not hand it on.
            val openable = createOpenableIntent("image/*")
            if (multiple!! && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                openable.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
            chooser.putExtra(Intent.EXTRA_INTENT, openable)
            startActivity(chooser, multiple)
            return
        } else if ("video/*" == mimeType) {
            if ("camcorder" == mediaSource) {
                startActivity(createCamcorderIntent(), multiple)
                return
            }
            val chooser = createChooserIntent(createCamcorderIntent())
            chooser.putExtra(Intent.EXTRA_INTENT, createOpenableIntent("video/*"))
            startActivity(chooser, multiple)
            return
        } else if ("audio/*" == mimeType) {
            if ("microphone" == mediaSource) {
                startActivity(createSoundRecorderIntent(), multiple)
                return
            }
            val chooser = createChooserIntent(createSoundRecorderIntent())
            chooser.putExtra(Intent.EXTRA_INTENT, createOpenableIntent("audio/*"))
            startActivity(chooser, multiple)
            return
        }
        startActivity(createDefaultOpenableIntent(multiple), multiple)
    }

    private fun startActivity(intent: Intent, multiple: Boolean?) {
        try {
            // Every launch runs on the current top activity, and its result returns under
            // FILE_SELECTED.
            ActivityUtils.getTopActivity().startActivityForResult(intent, FILE_SELECTED)
        } catch (e: ActivityNotFoundException) {
            // No installed app was able to handle the intent that
            // we sent, so fallback to the default file picker.
            try {
                // This flag makes onResult drop one RESULT_CANCELED and clear the flag.
                mCaughtActivityNotFoundException = true
                ActivityUtils.getTopActivity().startActivityForResult(createDefaultOpenableIntent(multiple), FILE_SELECTED)
            } catch (ex: ActivityNotFoundException) {
                // Nothing can return us a file, so cancel
                // the file input request.
                ToastUtils.showLong("File uploads are disabled")
            }
        }
    }

    private fun createDefaultOpenableIntent(multiple: Boolean?): Intent {
        // Create and return a chooser with the default OPENABLE
        // actions including the camera.
        var intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.setType("*/*")
        val chooser = createChooserIntent(createCameraIntent())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The cast selects the Serializable overload, because a Boolean? cannot go to
            // putExtra(String, boolean).
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple as Serializable?)
        }
        chooser.putExtra(Intent.EXTRA_INTENT, intent)
        return chooser
    }

    private fun createChooserIntent(vararg intents: Intent): Intent {
        val chooser = Intent(Intent.ACTION_CHOOSER)
        // These intents appear as extra options next to the one given in EXTRA_INTENT.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)
        chooser.putExtra(Intent.EXTRA_TITLE, "选择操作")
        return chooser
    }

    private fun createOpenableIntent(type: String): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.setType(type)
        return intent
    }

    private fun createCameraIntent(): Intent {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        val cameraDataDir = externalDataDir.getAbsolutePath() + File.separator + "browser-photos"
        val cameraDataFile = File(cameraDataDir)
        cameraDataFile.mkdirs()
        // Each call replaces filePath, so onResult checks only the most recently built camera
        // file, named "<millis>.jpg".
        filePath = cameraDataFile.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg"
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(filePath!!)))
        return cameraIntent
    }

    private fun createCamcorderIntent(): Intent {
        return Intent(MediaStore.ACTION_VIDEO_CAPTURE)
    }

    private fun createSoundRecorderIntent(): Intent {
        return Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
    }
}
