// Stand-in for JPush's JPushInterface: after init the registration id is computed from the package;
// it delivers no messages.
package cn.jpush.android.api;

import android.content.Context;

import java.util.UUID;

public class JPushInterface {

    private static boolean sStarted;

    /**
     * Unlike JPush, whose init starts its push service, this stub only sets a flag and ignores the
     * context.
     */
    public static void init(Context context) {
        sStarted = true;
    }

    public static String getRegistrationID(Context context) {
        return sStarted ? UUID.nameUUIDFromBytes(("jpush/" + context.getPackageName()).getBytes()).toString() : "";
    }

    public static void stopPush(Context context) {
        sStarted = false;
    }
}
