/*
 * Forwards calls to GSLocationManager when that class is on the classpath: init passes the setup
 * arguments, and the deprecated getLocationInfo posts a lookup to the main thread. It turns each
 * result into a LocationInfo that also records whether fine location permission is granted. Each
 * entry point first probes the class with Class.forName, so if the location library is absent the
 * resulting Throwable is printed and the call does nothing.
 */
package com.base.commonlib.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.base.locationlib.GSLocationManager;

public class LocationBridge {
    public static Object locationManagerInstance = null;


    public static void init(final Context context, String appId, String gameId, String sdkVersion, String separateDomainVersion) {
        try {
            Class.forName("com.base.locationlib.GSLocationManager");
            GSLocationManager.getInstance().init(context, appId, gameId, sdkVersion, separateDomainVersion);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Deprecated
    public static void getLocationInfo(final Activity activity, final LocationManagerCallback callback) {
        // With no callback there is nothing to report to, so the lookup is skipped entirely.
        if (callback == null) {
            return;
        }

        try {
            Class.forName("com.base.locationlib.GSLocationManager");
            // The manager call is posted to the main looper, so it runs after this method returns,
            // and any exception thrown there escapes the surrounding catch.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GSLocationManager.getInstance().getLocationInfo(activity, new com.base.locationlib.LocationManagerCallback() {
                        @Override
                        public void onLocationCallback(String code, String country, String province, String city, String city_geocode) {
                            LocationInfo locationInfo = new LocationInfo();
                            locationInfo.setCountry(country);
                            locationInfo.setProvince(province);
                            locationInfo.setCity(city);
                            locationInfo.setCity_geocode(city_geocode);
                            locationInfo.setPermission_granted(checkLocationPermission(activity));//check and set parameter to permission_granted
                            callback.onLocationCallback(code, locationInfo);
                        }
                    });
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    public static boolean checkSelfPermission(Activity context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the string "1" when ACCESS_FINE_LOCATION is granted and "0" otherwise, so coarse
     * permission alone yields "0".
     */
    public static String checkLocationPermission(Activity context) {
        return checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ? "1" : "0";
    }

}
