/*
 * Base MVP activity that passes file-picker results to a one-shot handler.
 * OpenCameraAndFileWebChrome sets hegeWebViewFileInterface before it opens the picker.
 * onActivityResult forwards only FILE_SELECTED results and then clears the handler, so a later
 * result cannot reach a stale one.
 */
package com.velbevio.cyb.common

import android.content.Intent
import com.chinaj.library.mvp.BaseMvpActivity
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

abstract class HeGeBaseActivity< V : MvpView,P : MvpPresenter<V>> : BaseMvpActivity<V,P>() {

    var hegeWebViewFileInterface: HegeWebViewFileInterface? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UploadHandler.FILE_SELECTED) {
            hegeWebViewFileInterface?.onActivityResult(resultCode, data)
            hegeWebViewFileInterface = null
        }
    }

}
