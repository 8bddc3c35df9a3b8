/*
 * Extends the shared API delegate so that both upload-parameter builders return the parent's map
 * with an extra "appKey" entry. Each override calls super first and then writes the key into that
 * same map, which replaces any existing appKey value. App.initUrl installs this class.
 */
package com.velbevio.cyb.common

import com.velbevio.weinicaishuicommonbusiness.common.api.delegate.ApiDelegateImpl
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven

class GuotouApiImpl : ApiDelegateImpl() {

    override fun getPacketJsonUpParam(bpoUploadImages: List<ImageEven>?, reimbursementId: String?): Map<String, Any?> {
        val packetJsonUpParam = super.getPacketJsonUpParam(bpoUploadImages, reimbursementId)
        packetJsonUpParam["appKey"] = "gtsw"
        return packetJsonUpParam
    }

    override fun getPacketJsonUpParam(imageEven: ImageEven?, uploadType: Int): Map<String, Any?> {
        val packetJsonUpParam = super.getPacketJsonUpParam(imageEven, uploadType)
        packetJsonUpParam["appKey"] = "gtsw"
        return packetJsonUpParam
    }
}
