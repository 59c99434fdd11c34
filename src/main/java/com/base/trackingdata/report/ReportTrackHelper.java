/*
 * Resolves a Context, falling back to the global one, and caps the database's queryCountUploaded
 * result at MAXREPORTCOUNT parsed as an int.
 */
package com.base.trackingdata.report;

import android.content.Context;

import com.base.trackingdata.config.TrackConfig;
import com.base.trackingdata.constants.GlobeContext;
import com.base.trackingdata.constants.TrackConstants;
import com.base.trackingdata.storage.database.DataBaseManager;

/**
 * 初始化上报的条数：本地未上报的条数，最多 MAXREPORTCOUNT 条
 */
public class ReportTrackHelper {

    public static int calculateSendCount(Context context, TrackConfig trackConfig) {
        Context ctx = context != null ? context : GlobeContext.getGlobeContext();
        if (ctx == null) {
            return 0;
        }
        int pending = DataBaseManager.getInstance(ctx).queryCountUploaded();
        // For example, 30 pending under a cap of 50 gives 30, and 80 gives 50; a non-numeric
        // constant throws NumberFormatException.
        return Math.min(pending, Integer.parseInt(TrackConstants.MAXREPORTCOUNT));
    }
}
