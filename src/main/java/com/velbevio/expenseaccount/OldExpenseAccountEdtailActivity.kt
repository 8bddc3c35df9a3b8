/*
 * ARouter fills updateType and reimbursement from the extras once the layout is set. Picking
 * images appends content uris to images, and an upload turns each one into Base64 text. The packet
 * parameters come from the configured api delegate together with the reimbursement id, and a
 * successful upload posts ReLoadEven before finishing. Other update types are refused at upload
 * with the same toast as an empty selection.
 */
package com.velbevio.expenseaccount

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.velbevio.cyb.R
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement
import com.velbevio.weinicaishuicommonbusiness.common.config.VelbevioConfig
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven
import com.velbevio.weinicaishuicommonbusiness.common.even.ReLoadEven
import org.greenrobot.eventbus.EventBus

/**
 * Update type 1: the user picks images and uploads them for the reimbursement; open pages then reload.
 */
@Route(path = "/expense/oldExpenseAccountEdtail")
class OldExpenseAccountEdtailActivity : AppCompatActivity() {

    @JvmField
    @Autowired(name = "extra:update_type")
    var updateType: Int = 0

    @JvmField
    @Autowired(name = "extra:reimbursement_item")
    var reimbursement: Reimbursement? = null

    private val images = ArrayList<ImageEven>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expense_upload)
        // Inject runs in onCreate, before any click can read the fields; until then updateType is
        // 0 and reimbursement is null.
        ARouter.getInstance().inject(this)
        findViewById<TextView>(R.id.btn_pick).setOnClickListener {
            // EXTRA_ALLOW_MULTIPLE lets the picker return several images in clipData.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), PICK_IMAGES)
        }
        findViewById<TextView>(R.id.btn_upload).setOnClickListener { upload() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != PICK_IMAGES || resultCode != Activity.RESULT_OK || data == null) return
        val clipData = data.clipData
        // Several picks come in clipData, a single pick may set only data, and no uri at all gives
        // an empty list.
        val uris = if (clipData != null) (0 until clipData.itemCount).map { clipData.getItemAt(it).uri } else listOfNotNull(data.data)
        // Each pick is appended, so earlier images stay; picking 2 and then 3 images shows a count
        // of 5.
        for (uri in uris) images.add(ImageEven().apply { imagePath = uri.toString() })
        findViewById<TextView>(R.id.tv_count).text = "已选择${images.size}张"
    }

    private fun upload() {
        // Update type 1 is the only one this screen uploads. Any other value, or an empty
        // selection, shows the pick prompt.
        if (updateType != 1 || images.isEmpty()) {
            ToastUtils.showShort("请选择图片")
            return
        }
        val param = VelbevioConfig.getInstance().apiDelegate.getPacketJsonUpParam(images, reimbursement?.id)
        val data = images.map {
            // use closes each stream after its bytes are read, and NO_WRAP keeps each encoded
            // image free of line breaks.
            Base64.encodeToString(contentResolver.openInputStream(Uri.parse(it.imagePath))!!.use { s -> s.readBytes() }, Base64.NO_WRAP)
        }
        // On success ReLoadEven is posted before finish. On failure the error is only printed, and
        // the screen stays open with its selection.
        VelbevioAPI.uploadImages(param, data).subscribe({
            EventBus.getDefault().post(ReLoadEven())
            finish()
        }, { it.printStackTrace() })
    }

    companion object {
        const val PICK_IMAGES = 1
    }
}
