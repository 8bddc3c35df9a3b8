/*
 * When the requested permissions are refused, shows a toast with the chrome client's promptMessage
 * if it is non-empty, and a fixed message otherwise.
 */
package com.velbevio.cyb.common

import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.yanzhenjie.permission.Action

/**
 * 权限获取失败回调
 */
internal class FileChooserPermissionDeniedAction<T>(private val chrome: OpenCameraAndFileWebChrome) : Action<List<String>> {
    override fun onAction(permissions: List<String>) {
        if (ObjectUtils.isNotEmpty(chrome.promptMessage)) {
            ToastUtils.showShort(chrome.promptMessage)
        } else {
            ToastUtils.showShort("请打开文件和相机权限")
        }

    }
}
