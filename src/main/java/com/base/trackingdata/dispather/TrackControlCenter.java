/*
 * Pairs writing one BaseBean with reading stored events; in both calls the caller supplies the
 * Context to use.
 */
package com.base.trackingdata.dispather;

import android.content.Context;

import com.base.trackingdata.storage.database.BaseBean;

/**
 * 埋点数据的存储与读取
 */
public interface TrackControlCenter {

    void writeTrackInfo(BaseBean baseBean, Context context);

    void readTrackInfo(Context context);
}
