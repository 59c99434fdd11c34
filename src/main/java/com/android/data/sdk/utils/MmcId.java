/*
 * Finds an MMC controller identifier in sysfs and caches it for the process. Every path stores a
 * non-null value in sId, so the directory scan runs at most once.
 */
package com.android.data.sdk.utils;

import java.io.File;

public class MmcId {

    private static String sId = null;

    public static String getMyMmmcId() {
        synchronized (MmcId.class)
        {
            if (sId != null) {
                return sId;
            }

            File controllerRoot = new File("/sys/bus/mmc/devices");
            // Without an MMC bus directory or any controller, the empty result is cached.
            if (!controllerRoot.exists()) {
                sId = "";
                return sId;
            }

            File[] controllers = controllerRoot.listFiles();
            if (controllers == null || controllers.length == 0) {
                sId = "";
                return sId;
            }

            // Controllers without a block directory are skipped; the first matching block device
            // builds the id from the controller's serial and name files, so serial 1234 and name
            // ABC give 1234@ABC.
            for (File c : controllers) {
                File blockRoot = new File(c, "block");
                File[] blockDevices = blockRoot.listFiles();
                if (blockDevices == null || blockDevices.length == 0) {
                    continue;
                }

                for (File d : blockDevices) {
                    if (d.getName().equals("")) {
                        sId = MiscHelper.fileGetLine(new File(c, "serial"))
                                + '@' + MiscHelper.fileGetLine(new File(c, "name"));
                        // When the joined value starts with the expected prefix, its first two
                        // characters are dropped.
                        if (sId.startsWith("")) {
                            sId = sId.substring(2);
                        }

                        return sId;
                    }
                }
            }

            // No matching block device was found, so the empty result is cached.
            sId = "";
        }

        return sId;
    }

}
