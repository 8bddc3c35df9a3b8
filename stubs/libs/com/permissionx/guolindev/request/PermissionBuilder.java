// Stand-in for PermissionX (com.permissionx.guolindev): answers at once when every permission is
// already granted; otherwise AndPermission asks the user, and the answer goes to the callback.
package com.permissionx.guolindev.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.permissionx.guolindev.callback.RequestCallback;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PermissionX's explainReasonBeforeRequest, onExplainRequestReason and onForwardToSettings steps
 * are absent from this stub; only request is offered.
 */
public class PermissionBuilder {
    private final FragmentActivity activity;
    private final List<String> permissions;

    PermissionBuilder(FragmentActivity activity, List<String> permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public void request(final RequestCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) denied.add(p);
        }
        if (denied.isEmpty()) {
            callback.onResult(true, permissions, denied);
            return;
        }
        AndPermission.with((Context) activity)
                .runtime()
                .permission(denied.toArray(new String[0]))
                .onGranted(granted -> callback.onResult(true, permissions, Collections.<String>emptyList()))
                .onDenied(refused -> {
                    List<String> granted = new ArrayList<>(permissions);
                    granted.removeAll(refused);
                    callback.onResult(false, granted, refused);
                })
                .start();
    }
}
