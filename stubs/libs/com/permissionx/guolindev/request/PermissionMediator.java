// Stand-in for PermissionX (com.permissionx.guolindev): names the permissions to request.
package com.permissionx.guolindev.request;

import android.support.v4.app.FragmentActivity;

import java.util.Arrays;

public class PermissionMediator {
    private final FragmentActivity activity;

    public PermissionMediator(FragmentActivity activity) {
        this.activity = activity;
    }

    public PermissionBuilder permissions(String... permissions) {
        return new PermissionBuilder(activity, Arrays.asList(permissions));
    }
}
