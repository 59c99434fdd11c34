/*
 * A Runnable that sends the device information once through ObraTixProxyApi.updateDeviceInfo,
 * using the application context.
 */
package com.obratix.android.uo.api;

import android.content.Context;

import com.obratix.android.uo.utils.LogUtils;

/**
 * 上报设备信息：激活成功前，激活请求带上完整设备信息（BD_INFO_CALL_TIME 为成功激活次数）；
 * 任务本身把设备信息发到设备信息域名列表
 */
public class BSUploadDeviceInfoTask implements Runnable {
    /**
     * A public, mutable and unsynchronized static counter that other code reads and updates.
     */
    public static int BD_INFO_CALL_TIME = 0;

    private final Context mContext;

    public BSUploadDeviceInfoTask(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        try {
            ObraTixProxyApi.updateDeviceInfo(mContext);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }
}
