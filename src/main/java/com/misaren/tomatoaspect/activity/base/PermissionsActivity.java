package com.misaren.tomatoaspect.activity.base;

import android.support.annotation.NonNull;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Screens that ask for runtime permissions: the results go to EasyPermissions, which then calls the
 * screen's {@code @AfterPermissionGranted} method.
 */
public class PermissionsActivity extends BaseActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
