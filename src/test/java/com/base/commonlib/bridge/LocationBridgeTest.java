/*
 * Checks LocationBridge.getLocationInfo against Robolectric's LocationManager and a shadowed
 * Geocoder. A GPS fix near latitude 23.13 is simulated, the geocoder names its country, province
 * and city, and the callback's code and LocationInfo report whether location permission was
 * granted. locate starts one request and idles the main looper until the callback sets code.
 */
package com.base.commonlib.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationBridgeTest.DeviceGeocoder.class)
public class LocationBridgeTest {

    /** The device's geocoding service: names the places around two points. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setCountryName("中国");
            address.setAdminArea("广东省");
            address.setLocality(latitude > 23 ? "广州市" : "深圳市");
            return Collections.singletonList(address);
        }
    }

    private Activity activity;
    private String code;
    private LocationInfo info;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and one fix stamped with the current time is pushed to the manager before
        // init, so the bridge has a location to read.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(23.1291);
        location.setLongitude(113.2644);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        LocationBridge.init(activity, "1", "key", "4", "3.3.20");
    }

    private void locate() throws InterruptedException {
        // Reset so the loop below waits for this call's answer, not the previous one.
        code = null;
        LocationBridge.getLocationInfo(activity, (c, i) -> {
            code = c;
            info = i;
        });
        // Up to 250 rounds of 20 ms, about 5 s. On timeout, code stays null and the assertions
        // fail.
        for (int n = 0; n < 250 && code == null; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void locatesWithFineLocationGranted() throws Exception {
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locate();
        assertEquals("0", code);
        assertEquals("中国", info.getCountry());
        assertEquals("广东省", info.getProvince());
        assertEquals("广州市", info.getCity());
        // Each coordinate comes back with six decimals, so 23.1291 reads "23.129100".
        assertEquals("23.129100,113.264400", info.getCity_geocode());
        assertEquals("1", info.getPermission_granted());
    }

    @Test
    public void refusedPermissionIsReported() throws Exception {
        locate();
        // With no permission at all, the code is "-1", the city is empty and permission_granted is
        // "0".
        assertEquals("-1", code);
        assertEquals("", info.getCity());
        assertEquals("0", info.getPermission_granted());

        // Coarse location still locates, but the fine permission is reported as not granted.
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        locate();
        assertEquals("0", code);
        assertEquals("广州市", info.getCity());
        assertEquals("0", info.getPermission_granted());
    }
}
