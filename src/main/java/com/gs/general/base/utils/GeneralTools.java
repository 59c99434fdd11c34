/*
 * Checks text by attempting a JSON object parse. Null, or anything org.json rejects (such as array
 * text), returns false.
 */
package com.gs.general.base.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralTools {

    /**
     * True when the text parses as a JSON object.
     */
    public static boolean checkIsJSONObject(String text) {
        if (text == null) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
