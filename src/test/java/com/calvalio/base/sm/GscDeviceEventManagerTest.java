/*
 * Checks GscDeviceEventManager under Robolectric. The first test follows a capture task from touch
 * and accelerometer input to the stored screen_monitor report. It registers a shadow
 * accelerometer, hooks an activity's window callback, adds a task with extras, dispatches a tap,
 * and feeds one sensor event once a listener exists. It then advances the clock past the capture
 * window and reads the stored bean through the TrackTest helpers. The second test checks that only
 * an orientation change swaps the stored width and height. Both rely on the manager's static
 * state, so each calls init first.
 */
package com.calvalio.base.sm;

import static com.base.trackingdata.TrackTest.await;
import static com.base.trackingdata.TrackTest.initTrack;
import static com.base.trackingdata.TrackTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import localserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GscDeviceEventManagerTest {

    @Test
    public void captureTaskReportsTouchesAndAccelerometerAsScreenMonitor() throws Exception {
        // initTrack ties the tracking helpers to a new StandInServer; await and stored below read
        // back through them.
        initTrack(StandInServer.start());
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        // Registered before init and before the task is added, so getDefaultSensor below returns
        // this sensor.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        GscDeviceEventManager.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // After the hook the window's callback is a TrackWindowCallback, and touches on this
        // activity reach the manager through it.
        GscDeviceEventManager.hookCallback(activity);
        assertTrue(activity.getWindow().getCallback() instanceof TrackWindowCallback);

        Map<String, String> extra = new HashMap<>();
        extra.put("scene", "pay");
        GscDeviceEventManager.addCaptureEventTask("pay_click", 1000, extra);

        // A tap dispatched to the hooked window is captured as one click.
        View decor = activity.getWindow().getDecorView();
        // Down and up at the same point, 40 ms apart, form one tap, which the report must keep as
        // a single click at x 120, y 340.
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120f, 340f, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 120f, 340f, 0));

        // The manager registers its listener on its own schedule, so the event is sent only once a
        // listener exists; sent earlier, nobody would receive it.
        await(() -> !sensors.getListeners().isEmpty());
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The values are x, y and z, and the report is expected to carry y back as 9.8.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0.5f, 9.8f, 0.1f}).build());

        // The window closes 500 ms after the capture time and everything left is reported.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1600));
        await(() -> stored("screen_monitor") != null);
        JSONObject bean = stored("screen_monitor");
        assertEquals("screen_monitor", bean.getString("pageName"));
        JSONObject detail = new JSONObject(bean.getString("trackDetail"));
        assertEquals("pay", detail.getString("scene"));
        assertEquals("pay_click", detail.getString("trigger_id"));
        // trigger_uuid must end with the trigger id minus its underscore: "_payclick" for
        // "pay_click".
        assertTrue(detail.getString("trigger_uuid").endsWith("_payclick"));
        JSONArray touches = new JSONArray(detail.getString("screen_touch"));
        assertEquals(1, touches.length());
        assertEquals(CtMotionEvent.REPORT_CLICK_ACTION, touches.getJSONObject(0).getInt("e"));
        assertEquals(120, touches.getJSONObject(0).getInt("x"));
        assertEquals(340, touches.getJSONObject(0).getInt("y"));
        JSONArray acc = new JSONArray(detail.getString("accelerometerSensor"));
        assertEquals(9.8, acc.getJSONObject(0).getDouble("y"), 0.001);
        assertTrue(new JSONObject(detail.getString("battery_power")).has("val"));
        // Once the last task is gone the accelerometer listener is removed.
        await(() -> sensors.getListeners().isEmpty());
    }

    /**
     * Formats the manager's static width and height as WxH, so two sizes can be compared as
     * strings.
     */
    private static String size() {
        return GscDeviceEventManager.screenWidth + "x" + GscDeviceEventManager.screenHeight;
    }

    @Test
    public void onlyARotationSwapsTheScreenSize() {
        GscDeviceEventManager.init(RuntimeEnvironment.getApplication());
        // Takes the application the manager stored, so the configuration changes go to the
        // instance it was initialised with.
        Application app = GscDeviceEventManager.mApplication;
        // A copy, so setting orientation here leaves the application's live configuration
        // untouched until it is dispatched.
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        app.onConfigurationChanged(config);
        String[] landscape = size().split("x");
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        app.onConfigurationChanged(config);
        String portrait = size();
        // A landscape size of WxH must read HxW after the turn to portrait, for example 2400x1080
        // then 1080x2400.
        assertEquals(landscape[1] + "x" + landscape[0], portrait);
        // a font scale change is no rotation
        config.fontScale = 1.3f;
        // Orientation is still portrait, so a change of font scale alone must leave the size
        // unchanged.
        app.onConfigurationChanged(config);
        assertEquals(portrait, size());
    }
}
