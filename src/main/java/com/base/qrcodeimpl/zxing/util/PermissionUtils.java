/*
 * Runtime-permission helpers for the platform Fragment: check a permission for this process,
 * request it, and ask whether a rationale should be shown, with pre-M devices treated as having no
 * runtime prompt.
 */
package com.base.qrcodeimpl.zxing.util;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * 平台 Fragment 的运行时权限工具
 */
public class PermissionUtils {

    public static boolean checkPermission(Context context, String permission) {
        // Checks the permission for this process's own pid and uid.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Fragment fragment, String permission, int requestCode) {
        // Below M there are no runtime requests, so nothing is sent and no result callback will
        // arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /**
     * 平台含义：拒绝后仍可再次弹框时为 true；选择了不再提示（或从未申请过）时为 false
     */
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        // Always false before M, where the Fragment call does not exist.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fragment.shouldShowRequestPermissionRationale(permission);
    }
}
