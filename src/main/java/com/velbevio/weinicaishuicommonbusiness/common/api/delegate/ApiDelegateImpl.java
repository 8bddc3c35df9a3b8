/*
 * Builds the parameter maps that VelbevioAPI.uploadImages turns into form fields. One overload
 * serves a batch tied to a reimbursement, and the other a single image with an upload type.
 */
package com.velbevio.weinicaishuicommonbusiness.common.api.delegate;

import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters of an image upload; an app's delegate adds its own.
 */
public class ApiDelegateImpl {

    public Map<String, Object> getPacketJsonUpParam(List<ImageEven> bpoUploadImages, String reimbursementId) {
        Map<String, Object> param = new HashMap<>();
        List<String> paths = new ArrayList<>();
        // A null list still yields an images entry, an empty list, which Gson sends as [].
        if (bpoUploadImages != null) {
            for (ImageEven image : bpoUploadImages) {
                paths.add(image.getImagePath());
            }
        }
        param.put("reimbursementId", reimbursementId);
        param.put("images", paths);
        return param;
    }

    public Map<String, Object> getPacketJsonUpParam(ImageEven imageEven, int uploadType) {
        Map<String, Object> param = new HashMap<>();
        param.put("uploadType", uploadType);
        // A null image keeps the key, with a null value.
        param.put("image", imageEven == null ? null : imageEven.getImagePath());
        return param;
    }
}
