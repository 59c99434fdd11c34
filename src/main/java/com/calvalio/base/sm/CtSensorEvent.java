/*
 * Turns a raw SensorEvent into a compact record of its first three values and a timestamp. Gson
 * writes only tm, x, y and z, because the full ts is transient.
 */
package com.calvalio.base.sm;

import android.hardware.SensorEvent;

import com.google.gson.annotations.SerializedName;

/**
 * 传感器事件，将原生SensorEvent抽取为字段精简的ct传感器事件
 */
public class CtSensorEvent {

    // 事件发生点的本地时间戳，只取最后八位
    @SerializedName("tm")
    public int tsShort;

    public float x;

    public float y;

    public float z;

    /**
     * Full timestamp, kept for local use and not serialized.
     */
    public transient long ts;

    static CtSensorEvent from(SensorEvent sensorEvent) {
        // Returns null for events with fewer than three values, so callers must accept a null
        // result.
        if (sensorEvent == null || sensorEvent.values == null || sensorEvent.values.length < 3) {
            return null;
        }
        CtSensorEvent event = new CtSensorEvent();
        event.ts = TsHelper.getCurTs();
        // Keeps the last eight decimal digits, which always fit in an int. For example,
        // 1234567890123 % 100000000 = 67890123.
        event.tsShort = (int) (event.ts % 100000000L);
        event.x = sensorEvent.values[0];
        event.y = sensorEvent.values[1];
        event.z = sensorEvent.values[2];
        return event;
    }
}
