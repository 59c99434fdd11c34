/*
 * Sorts the current connection into one of four int codes through a process-wide singleton that
 * keeps the Context passed to startup. getNetwork asks the system ConnectivityManager for the
 * active NetworkInfo on every call and caches nothing. isNetworkActive only checks that result
 * against NETWORK_NONE.
 */
package com.bilibili.base.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态查询。startup 传入 Context 之前，网络视为不可用。
 */
public final class ConnectivityMonitor {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_WIFI = 2;
    public static final int NETWORK_OTHER = 3;

    private static final ConnectivityMonitor INSTANCE = new ConnectivityMonitor();

    /**
     * volatile so that a Context set by startup on one thread is seen by queries on other threads.
     */
    private volatile Context mContext;

    private ConnectivityMonitor() {
    }

    public static ConnectivityMonitor getInstance() {
        return INSTANCE;
    }

    public void startup(Context context) {
        Context app = context.getApplicationContext();
        // Keeps the application context when there is one, so a passed Activity is not held for
        // the life of the process.
        mContext = app != null ? app : context;
    }

    @SuppressWarnings("deprecation")
    public int getNetwork() {
        Context context = mContext;
        if (context == null) {
            return NETWORK_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected, for example one still connecting, also
        // counts as NETWORK_NONE.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            default:
                return NETWORK_OTHER;
        }
    }

    public boolean isNetworkActive() {
        return getNetwork() != NETWORK_NONE;
    }
}
