/*
 * Keeps the latest battery-status broadcast in public static fields, so other code can read it at
 * any time without asking the system. Each ACTION_BATTERY_CHANGED intent overwrites every field,
 * and any other action is ignored.
 */
package com.base.commonlib.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatterReceiver extends BroadcastReceiver {
    /**
     * Holds "1" to "5" for the five health states handled below, or "unknown" for any other value.
     */
    public static String batteryHealth="unknown";
    public static int batteryLevel = 0;
    public static String batteryTemp = "0";
    public static String voltage = "0";
    public static String technology = "0";
    public static String scale = "0";
    public static int plugged;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            try {
                // Reset first, so a health value outside the switch cases leaves "unknown" instead
                // of the previous broadcast's code.
                batteryHealth = "unknown";
                batteryLevel = intent.getIntExtra("level", 0);
                // Stored as the decimal text of the raw extra, which the platform gives in tenths
                // of a degree Celsius, so 312 means 31.2 °C.
                batteryTemp = "" + intent.getIntExtra("temperature", 0);
                voltage = "" + intent.getIntExtra("voltage", 0);
                // String concatenation turns a missing technology extra into the text "null", not
                // an empty string.
                technology = "" + intent.getStringExtra("technology");
                scale = "" + intent.getIntExtra("scale", 0);
                plugged = intent.getIntExtra("plugged", 0);
                int health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
                switch (health) {
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                        batteryHealth = "1";
                        break;
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        batteryHealth = "2";
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        batteryHealth = "3";
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        batteryHealth = "4";
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        batteryHealth = "5";
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }
}
