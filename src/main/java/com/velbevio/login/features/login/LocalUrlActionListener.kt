/*
 * Confirm action for the local URL dialog. It reads the text field of the builder it was given. If
 * the text is non-empty, it stores it under the baseUrl preference, closes the dialog and toasts
 * the switch. An empty entry keeps the dialog open and shows a prompt.
 */
package com.velbevio.login.features.login

import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

class LocalUrlActionListener(private val builder: QMUIDialog.EditTextDialogBuilder) :
        QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog?, index: Int) {

        val editText = builder.editText
        val localUrl = editText.text.toString()
        if (ObjectUtils.isNotEmpty(localUrl)) {
            SPUtils.getInstance().put("baseUrl", localUrl)
            dialog!!.dismiss()
            ToastUtils.showShort("切换为本地环境")
        } else {
            ToastUtils.showShort("请输入URL")
        }
    }
}
