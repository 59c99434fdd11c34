/*
 * Runtime permission helper. The static requestPermissions finds the missing permissions and, on
 * Android M or later, adds an invisible instance of this fragment. That fragment asks for them in
 * onCreate and reports through the callback in onRequestPermissionsResult. It then drops the
 * callback and removes itself.
 */
package com.gs.general.base.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that asks the system for runtime permissions and reports the result once,
 * then removes itself.
 */
public class PermissionFragment extends Fragment {
    private static final String TAG = "GSPermissionFragment";
    private static final int REQUEST_CODE = 0x4753;

    /**
     * Set only by requestPermissions. A fragment the system re-creates has none, so it does not
     * ask again.
     */
    private String[] permissions;
    private PermissionCallback callback;

    public interface PermissionCallback {
        void onPermissionResult(boolean allGranted, List<String> deniedPermissions);
    }

    /**
     * A null activity counts as not granted.
     */
    public static boolean isGranted(Activity activity, String[] permissions) {
        return activity != null && denied(activity, permissions).isEmpty();
    }

    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> denied = denied(activity, permissions);
        // 已全部授权，或系统低于 M 时无法在运行时申请
        if (denied.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Runs synchronously, before requestPermissions returns, with allGranted true only
            // when nothing was missing.
            callback.onPermissionResult(denied.isEmpty(), denied);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        // Only the missing permissions are requested, so the result lists cover just those.
        fragment.permissions = denied.toArray(new String[0]);
        fragment.callback = callback;
        // commitAllowingStateLoss lets the fragment be added even after the Activity has saved its
        // state. The request itself starts when the fragment is created.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    private static List<String> denied(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes, so the pending request keeps its callback.
        setRetainInstance(true);
        // Skipped when restoring from saved state or when no permissions were given, so a
        // re-created fragment never prompts a second time.
        if (savedInstanceState == null && permissions != null) {
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (callback == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A missing grant result counts as denied. For example, permissions [A, B] with
            // results [GRANTED] report B as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty result means the request was interrupted, which counts as denied.
        callback.onPermissionResult(permissions.length > 0 && denied.isEmpty(), denied);
        // Cleared so any later delivery returns early and the outcome is reported only once.
        callback = null;
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
