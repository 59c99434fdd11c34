/*
 * Registers one shared static listener for the default accelerometer, delivering readings on
 * GscDeviceEventManager's handler, and unregisters it on request. Both methods are synchronized on
 * the class and guarded by the registered flag, so a repeated register or unregister call does
 * nothing.
 */
package com.calvalio.base.sm;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 加速度传感器的注册与注销；事件在采集线程上转交给 GscDeviceEventManager，重复注册无副作用
 */
public class SensorHelper {

    /**
     * Set from registerListener's return value. A failed registration leaves it false, so a later
     * call tries again.
     */
    private static boolean registered = false;

    private static final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // CtSensorEvent.from may return null, and that null is passed on unchanged.
            GscDeviceEventManager.addAccSensorEvent(CtSensorEvent.from(event));
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    static synchronized void registerSensorListener(Application application) {
        if (registered || application == null) {
            return;
        }
        SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // With no accelerometer, or no sensor service, the method returns and registered stays
        // false.
        if (sensor == null) {
            return;
        }
        registered = sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL,
                GscDeviceEventManager.getHandler());
    }

    static synchronized void unRegisterSensorListener(Application application) {
        if (!registered || application == null) {
            return;
        }
        SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
        // Cleared even when the sensor service is unavailable, so a later register call is not
        // blocked.
        registered = false;
    }
}
