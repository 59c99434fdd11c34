/*
 * Returns a process-wide id, set under the class lock to an empty string on the first call if
 * nothing has set it yet.
 */
package com.base.commonlib.udid;

public class MmcId {
    static String sId = null;

    public static String getMyMmmcId() {
        synchronized (MmcId.class) {
            if (null != sId) {
                return sId;
            }
            sId = "";
            return sId;
        }
    }
}
