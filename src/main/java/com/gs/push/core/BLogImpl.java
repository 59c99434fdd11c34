/*
 * Routes the push library's log calls to android.util.Log, and each level writes only when the
 * flag given at construction is true.
 */
package com.gs.push.core;

import android.util.Log;

import com.bilibili.lib.push.BPushLog;

public class BLogImpl implements BPushLog.Delegate {

    /**
     * Set once in the constructor and never changed, so turning logging on or off needs a new
     * instance passed to the library config.
     */
    private boolean isEnable;

    public BLogImpl(boolean enable) {
        isEnable = enable;
    }


    @Override
    public void v(String tag, String msg) {
        if (isEnable)
            Log.v(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        if (isEnable)
            Log.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        if (isEnable)
            Log.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        if (isEnable)
            Log.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        if (isEnable)
            Log.e(tag, msg);
    }

}
