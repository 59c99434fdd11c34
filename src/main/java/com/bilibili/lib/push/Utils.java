/*
 * Package-private helpers for the push code. One checks whether a network is connected. The other
 * enables or disables manifest components by class.
 */
package com.bilibili.lib.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class Utils {

    static boolean isActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A null manager, no active network or a disconnected one all give false, and so does
            // any exception thrown while asking.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Turns the given manifest components on or off; one that fails is logged and skipped.
     */
    static void toggleComponentAvailability(Context context, boolean enable, Class<?>[] components) {
        // A null array does nothing.
        if (components == null) return;
        PackageManager pm = context.getPackageManager();
        int state = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        for (Class<?> component : components) {
            try {
                // DONT_KILL_APP keeps the running process alive when a component's state changes.
                pm.setComponentEnabledSetting(new ComponentName(context, component), state, PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                BPushLog.w("Utils", "toggle " + component.getName() + " " + e);
            }
        }
    }
}
