/*
 * Finds the device's coarse place for one request: it checks location permission, picks the newest
 * last-known fix among enabled providers, formats its coordinates, then reverse-geocodes on a
 * worker thread. init stores the application context for later requests; without it, the
 * activity's application context is used. The two early failures, no permission and no fix, call
 * back at once on the caller's thread, while the success and geocode-failure results are delivered
 * through a Handler on the main looper. No live location update is ever requested, so a device
 * with no cached fix always gets CODE_NO_LOCATION.
 */
package com.base.locationlib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * 定位模块：取设备最近一次定位，反向地理编码为国家/省/市，结果在主线程回调。
 * code："0" 成功，"-1" 无定位权限，"-2" 无可用定位，"-3" 地理编码失败。
 * city_geocode 为定位坐标 "纬度,经度"。
 */
public class GSLocationManager {
    public static final String CODE_SUCCESS = "0";
    public static final String CODE_NO_PERMISSION = "-1";
    public static final String CODE_NO_LOCATION = "-2";
    public static final String CODE_GEOCODE_FAILED = "-3";

    /**
     * volatile makes sure a thread that sees a non-null instance also sees it fully constructed,
     * which the double-checked locking in getInstance relies on.
     */
    private static volatile GSLocationManager sInstance;
    /**
     * Set only by init; when it is null, each request falls back to the activity it is given.
     */
    private Context mContext;

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * from each creating one.
     */
    public static GSLocationManager getInstance() {
        if (sInstance == null) {
            synchronized (GSLocationManager.class) {
                if (sInstance == null) {
                    sInstance = new GSLocationManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 只保存应用上下文；其余参数是调用方的游戏信息，本地定位用不到。
     */
    public void init(Context context, String appId, String gameId, String sdkVersion, String separateDomainVersion) {
        if (context != null) {
            // Only the application context is kept, so an activity passed in is not held beyond
            // its life; a null context leaves any earlier value in place.
            mContext = context.getApplicationContext();
        }
    }

    public void getLocationInfo(final Activity activity, final LocationManagerCallback callback) {
        // activity must be non-null when init never stored a context, or this line throws
        // NullPointerException.
        final Context context = mContext != null ? mContext : activity.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Either fine or coarse permission is enough to go on; only when both are missing does the
        // request fail.
        if (!granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // This and the next early return call the callback synchronously on the calling
            // thread, unlike the later results, which come via the main looper.
            callback.onLocationCallback(CODE_NO_PERMISSION, "", "", "", "");
            return;
        }
        final Location location = lastKnownLocation(context);
        if (location == null) {
            callback.onLocationCallback(CODE_NO_LOCATION, "", "", "", "");
            return;
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale, giving for
        // example "31.230416,121.473701".
        final String geocode = String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
        // 反向地理编码可能走网络，放到子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when no Geocoder is present, when the list is null or empty, or when
                // the lookup throws, and each of these ends as CODE_GEOCODE_FAILED.
                Address address = null;
                try {
                    if (Geocoder.isPresent()) {
                        List<Address> list = new Geocoder(context, Locale.getDefault())
                                .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (list != null && !list.isEmpty()) {
                            address = list.get(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Address result = address;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            // The coordinates are still passed on geocode failure, so callers keep
                            // the raw position.
                            callback.onLocationCallback(CODE_GEOCODE_FAILED, "", "", "", geocode);
                        } else {
                            // Any of these Address fields can be null when the geocoder does not
                            // know it, so callers may get null rather than an empty string on
                            // success.
                            callback.onLocationCallback(CODE_SUCCESS, result.getCountryName(), result.getAdminArea(),
                                    result.getLocality(), geocode);
                        }
                    }
                });
            }
        }, "GSLocation").start();
    }

    private static boolean granted(Context context, String permission) {
        // checkCallingOrSelfPermission also counts a permission held by this process itself, not
        // only by an IPC caller.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 各个已开启的定位源中最新的一次定位
     */
    @SuppressWarnings("MissingPermission")
    private static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // getProviders(true) lists only enabled providers, so a disabled GPS is never consulted.
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                // The fix with the largest getTime wins; on equal times the provider met first is
                // kept.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return best;
    }
}
