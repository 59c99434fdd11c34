/*
 * Builds a JSON string of battery state, made of a timestamp, the level as a fraction and a
 * charging flag, for event reports.
 */
package com.calvalio.base.sm;

import com.base.commonlib.device.BatterReceiver;

import org.json.JSONObject;

import java.util.Locale;

public class BatteryHelper {


    static String getBatteryInfo() {

        try {
            JSONObject result = new JSONObject();

            result.put("tm", TsHelper.getCurTs());

            // A level of 87 becomes "0.87"; Locale.US keeps the decimal point a dot on every
            // device locale.
            String bat = String.format(Locale.US, "%.2f", (BatterReceiver.batteryLevel * 0.01));
            result.put("val", bat);

            result.put("is_in_charging", (BatterReceiver.plugged > 0 ? 1 : 0));

            return result.toString();

        } catch (Exception e) {

        }

        // Reached only when building the JSON throws; the caller then stores null under
        // "battery_power".
        return null;
    }
}
