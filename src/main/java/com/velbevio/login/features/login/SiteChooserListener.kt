/*
 * Handles a pick in the environment chooser. Index 3 opens a text dialog whose confirm action
 * saves a typed local URL. Any other index immediately saves the matching URL under baseUrl and
 * toasts the environment name.
 */
package com.velbevio.login.features.login

import android.content.Context
import android.content.DialogInterface
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

/**
 * items and urls are parallel arrays, so one chosen index selects both the label and the URL.
 */
class SiteChooserListener(private val context: Context,
                          private val items: Array<String>,
                          private val urls: Array<String>) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        choose(dialog, which)
    }

    fun choose(dialog: DialogInterface, chosen: Int) {
        // Index 3 must stay the local entry in LoginActivity's list; in this case the URL is
        // stored later, and only when the user confirms the dialog.
        if (chosen == 3) {
            QMUIDialog.EditTextDialogBuilder(context)
                    .apply { setTitle("提示").setPlaceholder("请输入本地地址")
                            .addAction("取消", DismissActionListener)
                            .addAction("确定", LocalUrlActionListener(this)) }.create().show()
        } else {
            ToastUtils.showShort("切换为" + items[chosen] + "环境")
            SPUtils.getInstance().put("baseUrl", urls[chosen])
        }
    }
}
