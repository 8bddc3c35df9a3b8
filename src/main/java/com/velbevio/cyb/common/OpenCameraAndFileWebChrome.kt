/*
 * WebChromeClient that handles file inputs and geolocation prompts from web pages. For a file
 * input it requests storage and camera permissions, builds an accept-type string and gives a fresh
 * UploadHandler the picker request. The top activity, which must be a HeGeBaseActivity, gets a
 * one-shot HegeWebViewFileInterface that forwards its activity result to mUploadHandler. Because
 * mUploadHandler is replaced on every request, only the latest picker receives a result.
 * Geolocation prompts are answered through an allow or deny dialog.
 */
package com.velbevio.cyb.common

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback

class OpenCameraAndFileWebChrome : WebChromeClient {
    /**
     * This activity is the one that PermissionX and the geolocation dialog attach to.
     */
    internal lateinit var mContext: FragmentActivity
    /**
     * 普通提示信息
     */
    internal lateinit var promptMessage: String
    /**
     * 5.0版文件选择回调
     */
    var mFilePathCallbacks: ValueCallback<Array<Uri>>? = null
    /**
     * mFilePathCallbacks holds the multi-Uri callback from onShowFileChooser and is copied into
     * each new UploadHandler.
     */
    var mFilePathCallback: ValueCallback<Uri>? = null

    constructor(mContext: FragmentActivity) {
        this.mContext = mContext
    }

    constructor(mContext: FragmentActivity, promptMessage: String) {
        this.mContext = mContext
        this.promptMessage = promptMessage
    }

    fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
        this.openFileChooser(uploadMsg, "*/*")
    }

    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
        this.openFileChooser(uploadMsg, acceptType, null)
    }

    lateinit var mUploadHandler: UploadHandler

    @Suppress("VIRTUAL_MEMBER_HIDDEN") // android-all holds WebChromeClient's hidden openFileChooser
    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String?) {
        val activity = ActivityUtils.getTopActivity() as HeGeBaseActivity<*, *>

        activity.hegeWebViewFileInterface = object : HegeWebViewFileInterface {
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                mUploadHandler.onResult(resultCode, data)
            }
        }
        // The callback set above reads mUploadHandler only when the result arrives, so it reaches
        // this new instance.
        mUploadHandler = UploadHandler()
        mUploadHandler.mFilePathCallbacks = mFilePathCallbacks
        mUploadHandler.openFileChooser(uploadMsg, acceptType, capture, false)
    }

    override fun onShowFileChooser(webView: WebView, filePathsCallback: ValueCallback<Array<Uri>>,
                                   fileChooserParams: FileChooserParams): Boolean {
        // Returning true tells the WebView that filePathsCallback will be called later. The
        // permission request is asynchronous, so this method returns before the picker opens.
        PermissionX.init(mContext)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .request(object : RequestCallback {
                    override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
                        if (!allGranted) {
                            if (this@OpenCameraAndFileWebChrome::promptMessage.isInitialized
                                    && ObjectUtils.isNotEmpty(promptMessage)) {
                                ToastUtils.showShort(promptMessage)
                            } else {
                                ToastUtils.showShort("请打开文件和相机权限")
                            }
                            // Answering null on refusal completes the pending request, so the page
                            // can open the chooser again.
                            filePathsCallback.onReceiveValue(null)
                            return
                        }
                        var acceptType = ""
                        for (type in fileChooserParams.acceptTypes) {
                            if (type != null && type.isNotEmpty()) {
                                acceptType += "$type;"
                            }
                        }
                        if (acceptType.isEmpty()) {
                            acceptType = "*/*"
                        }

                        // Turns a single-Uri result into the array form the WebView expects: null
                        // stays null, and one Uri becomes a one-element array.
                        val uploadMsg = object : ValueCallback<Uri> {
                            override fun onReceiveValue(value: Uri?) {
                                val result = if (value == null) null else arrayOf(value)
                                filePathsCallback.onReceiveValue(result)
                            }
                        }

                        mFilePathCallbacks = filePathsCallback
                        val mode = fileChooserParams.mode
                        // Only MODE_OPEN_MULTIPLE turns on multiple selection, and this path
                        // always passes "filesystem" as the capture value.
                        val multiple = mode == FileChooserParams.MODE_OPEN_MULTIPLE
                        val activity = ActivityUtils.getTopActivity() as HeGeBaseActivity<*, *>
                        activity.hegeWebViewFileInterface = object : HegeWebViewFileInterface {
                            override fun onActivityResult(resultCode: Int, data: Intent?) {
                                mUploadHandler.onResult(resultCode, data)
                            }
                        }
                        mUploadHandler = UploadHandler()
                        mUploadHandler.mFilePathCallbacks = mFilePathCallbacks
                        mUploadHandler.openFileChooser(uploadMsg, acceptType, "filesystem", multiple)
                    }
                })

        return true
    }

    /**
     * The dialog's buttons and its cancel listener each answer the callback with retain false, so
     * the choice is not remembered for the origin.
     */
    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        // 设置是否允许定位
        AlertDialog.Builder(mContext)
                .setMessage("$origin 请求获取您的位置信息")
                .setPositiveButton("允许") { _, _ -> callback.invoke(origin, true, false) }
                .setNegativeButton("拒绝") { _, _ -> callback.invoke(origin, false, false) }
                .setOnCancelListener { callback.invoke(origin, false, false) }
                .show()
        super.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    companion object {
        val REQUEST_FILE_PICKER = 1
    }
}
