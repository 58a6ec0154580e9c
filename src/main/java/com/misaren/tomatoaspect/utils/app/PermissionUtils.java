/*
 * Checks whether a named permission is granted, using MainApp's application Context so callers
 * need no Context of their own.
 */
package com.misaren.tomatoaspect.utils.app;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.misaren.tomatoaspect.MainApp;

public class PermissionUtils {
    /**
     * 判断是否拥有权限
     *
     * @param permission 请求权限名称
     */
    public static boolean hasPermission(@NonNull String permission) {
        int perm = MainApp.getInstance().getApplicationContext().checkCallingOrSelfPermission(permission);
        // Any result other than PERMISSION_GRANTED, including denied, yields false.
        return (perm == PackageManager.PERMISSION_GRANTED);
    }
}
