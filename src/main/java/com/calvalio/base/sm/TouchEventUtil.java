/*
 * Describes a MotionEvent as short strings: its input source, its device name and the tool type of
 * its first pointer.
 */
package com.calvalio.base.sm;

import android.view.InputDevice;
import android.view.MotionEvent;

/**
 * 触摸事件的来源、输入设备名与工具类型，用于识别注入或模拟的触摸
 */
public class TouchEventUtil {

    static String getSource(MotionEvent motionEvent) {
        int source = motionEvent.getSource();
        // The full masks are tested in the order touchscreen, mouse, stylus, and the first match
        // wins. A source that matches none is returned as its raw number in decimal.
        if ((source & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN) {
            return "touchscreen";
        }
        if ((source & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
            return "mouse";
        }
        if ((source & InputDevice.SOURCE_STYLUS) == InputDevice.SOURCE_STYLUS) {
            return "stylus";
        }
        return String.valueOf(source);
    }

    static String getDeviceName(MotionEvent motionEvent) {
        InputDevice device = motionEvent.getDevice();
        // getDevice returns null when the device id is no longer known, and that case gives an
        // empty string.
        return device == null ? "" : device.getName();
    }

    static String getToolType(MotionEvent motionEvent) {
        // Only pointer index 0 is read, so the event must have at least one pointer.
        switch (motionEvent.getToolType(0)) {
            case MotionEvent.TOOL_TYPE_FINGER:
                return "finger";
            case MotionEvent.TOOL_TYPE_STYLUS:
                return "stylus";
            case MotionEvent.TOOL_TYPE_MOUSE:
                return "mouse";
            case MotionEvent.TOOL_TYPE_ERASER:
                return "eraser";
            default:
                return "unknown";
        }
    }
}
