/*
 * Checks DeviceUtil's identifiers and device values under Robolectric. udid and buvid must stay
 * the same within a process and after a simulated restart, and a udid file on external storage
 * must win. Privacy consent gates device info, bdid, MAC, HwId and OAID, and cached values must
 * differ from real-time ones once the device changes. restartProcessState clears the singletons
 * and the loaded external-storage cache by reflection, so the next getInstance must read back
 * whatever DeviceUtil persisted. setUp calls it first so no test sees another test's instance.
 */
package com.base.commonlib.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.base.commonlib.buvid.HwIdHelper;
import com.base.commonlib.udid.IdExternalStorageCache;
import com.base.oaid.IdsManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        restartProcessState();
    }

    /** What a new process starts with: no singletons, no loaded external-storage cache. */
    static void restartProcessState() throws Exception {
        // Nulls the static instances so the next getInstance builds fresh objects. It also marks
        // the external-storage cache as not loaded so it is read again; the AtomicBoolean is reset
        // in place, not replaced.
        setStatic(DeviceUtil.class, "sInstance", null);
        setStatic(IdsManager.class, "manager", null);
        setStatic(IdExternalStorageCache.class, "sContent", null);
        ((AtomicBoolean) getStatic(IdExternalStorageCache.class, "sStorageLoaded")).set(false);
    }

    /**
     * Reflection helpers for private static fields; the receiver is null because the fields are
     * static.
     */
    static void setStatic(Class<?> clz, String name, Object value) throws Exception {
        Field f = clz.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object getStatic(Class<?> clz, String name) throws Exception {
        Field f = clz.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void udidAndBuvidStayTheSameAcrossCallsAndRestart() throws Exception {
        DeviceUtil util = DeviceUtil.getInstance(context);
        String udid = util.getUdid();
        String buvid = util.getBuvidV2(ValueType.CACHE);
        assertFalse(udid.isEmpty());
        assertEquals(udid, util.getUdid());
        assertEquals(buvid, util.getBuvidV2(ValueType.REAL_TIME));
        // The buvid is XW followed by 35 uppercase hex digits, 37 characters in all, while buvidV1
        // is expected to be empty.
        assertTrue(buvid, buvid.matches("XW[0-9A-F]{35}"));
        assertEquals("", util.getBuvidV1(ValueType.CACHE));

        // The values survive the restart, so they must come from storage outside the cleared
        // statics. The no-argument getInstance then returns the instance already built with a
        // context.
        restartProcessState();
        DeviceUtil restarted = DeviceUtil.getInstance(context);
        assertEquals(udid, restarted.getUdid());
        assertEquals(buvid, restarted.getBuvidV2(ValueType.CACHE));
        assertEquals(udid, DeviceUtil.getInstance().getUdid());
    }

    @Test
    public void udidOnExternalStorageWinsOverTheKeptOne() throws Exception {
        String kept = DeviceUtil.getInstance(context).getUdid();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        dir.mkdirs();
        // Writes JSON with a udid key to the public Documents directory; after the restart it
        // replaces the udid kept before.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "udid"))) {
            out.write("{\"udid\":\"ext-udid-1\"}".getBytes(StandardCharsets.UTF_8));
        }
        restartProcessState();
        assertNotEquals(kept, DeviceUtil.getInstance(context).getUdid());
        assertEquals("ext-udid-1", DeviceUtil.getInstance(context).getUdid());
    }

    @Test
    public void consentGatesDeviceInfoBdidMacHwIdAndOaid() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        DeviceUtil util = DeviceUtil.getInstance(context);
        // Before setAgreePrivacyPolicy every gated value is empty, and getOaid answers "" within
        // the call, since early is read right after it.
        assertEquals("", util.getDeviceInfo());
        assertEquals("", util.getBdid(ValueType.CACHE));
        assertEquals("", util.getWifiMac(ValueType.REAL_TIME));
        assertEquals("", HwIdHelper.getHwId(context));
        AtomicReference<String> early = new AtomicReference<>();
        util.getOaid((oaid, cost) -> early.set(oaid));
        assertEquals("", early.get());

        util.setAgreePrivacyPolicy();
        assertTrue(util.getAgreePrivacyPolicy());
        // After consent, the device info is a JSON object whose udid and buvid match the direct
        // getters. bdid becomes 32 characters, and the CACHE form of the device info equals the
        // string just built.
        JSONObject info = new JSONObject(util.getDeviceInfo());
        assertEquals(util.getUdid(), info.getString("udid"));
        assertEquals(util.getBuvidV2(ValueType.CACHE), info.getString("buvid"));
        assertEquals(32, util.getBdid(ValueType.CACHE).length());
        assertEquals(info.toString(), util.getDeviceInfo(ValueType.CACHE));
        assertFalse(HwIdHelper.getHwId(context).isEmpty());
    }

    @Test
    public void oaidCallbackGetsTheStandInsAnswerThenTheCachedValue() throws Exception {
        DeviceUtil util = DeviceUtil.getInstance(context);
        util.setAgreePrivacyPolicy();
        AtomicReference<String> result = new AtomicReference<>();
        util.getOaid((oaid, cost) -> result.set(oaid));
        // no vendor OAID service: the failure path answers with an empty OAID
        assertEquals("", result.get());

        // Stores an OAID in the base_oaid preferences and drops the IdsManager. The next call
        // answers synchronously with the stored value and a cost of 0.
        context.getSharedPreferences("base_oaid", Context.MODE_PRIVATE).edit().putString("oaid", "stored-oaid").commit();
        setStatic(IdsManager.class, "manager", null);
        AtomicReference<Long> cost = new AtomicReference<>();
        util.getOaid((oaid, ms) -> { result.set(oaid); cost.set(ms); });
        assertEquals("stored-oaid", result.get());
        assertEquals(Long.valueOf(0L), cost.get());
    }

    @Test
    public void oaidRetryFromInsideTheCallbackIsAnswered() {
        DeviceUtil util = DeviceUtil.getInstance(context);
        util.setAgreePrivacyPolicy();
        List<String> answers = new ArrayList<>();
        // The nested getOaid runs inside the first callback, and both answers arrive before the
        // outer call returns, in the order first, then retry.
        util.getOaid((oaid, cost) -> {
            answers.add("first");
            util.getOaid((again, ms) -> answers.add("retry"));
        });
        assertEquals(Arrays.asList("first", "retry"), answers);
    }

    @Test
    public void networkTypeOfConnectedAndDisconnectedNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        DeviceUtil util = DeviceUtil.getInstance(context);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", util.getNetworkType(ValueType.REAL_TIME));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        // CACHE keeps the last real-time answer, wifi, even after the network dropped, while
        // REAL_TIME reads the current state. A null active network also gives none.
        assertEquals("wifi", util.getNetworkType(ValueType.CACHE));
        assertEquals("none", util.getNetworkType(ValueType.REAL_TIME));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", util.getNetworkType(ValueType.REAL_TIME));
    }

    @Test
    public void packagesHarmonyAndBatteryValues() {
        DeviceUtil util = DeviceUtil.getInstance(context);
        assertTrue(util.isPackageInstalled(context.getPackageName()));
        assertFalse(util.isPackageInstalled("no.such.package"));
        assertEquals(context.getPackageName(), util.getAppPackageName(ValueType.CACHE));
        assertFalse(util.isHarmonyOs());

        // The battery broadcast is delivered once the main looper idles. BatterReceiver's static
        // fields then hold the level, the plug state and the health, with BATTERY_HEALTH_GOOD (2)
        // stored as the string "2".
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("plugged", 2)
                .putExtra("health", android.os.BatteryManager.BATTERY_HEALTH_GOOD));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(57, BatterReceiver.batteryLevel);
        assertEquals(2, BatterReceiver.plugged);
        assertEquals("2", BatterReceiver.batteryHealth);
    }
}
