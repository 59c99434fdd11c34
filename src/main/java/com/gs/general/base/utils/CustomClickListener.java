/*
 * Filters View clicks so a subclass's onCustomClick runs at most once per second; each instance
 * keeps its own last-click time.
 */
package com.gs.general.base.utils;

import android.view.View;

/**
 * 限制点击事件触发时间
 */
public abstract class CustomClickListener implements View.OnClickListener {
    private long mLastClickTime;

    protected CustomClickListener() {

    }

    @Override
    public void onClick(View v) {
        long nowTime = System.currentTimeMillis();
        // Zero means there has been no click yet. A click at 5000 ms runs, one at 5800 ms is
        // dropped, and one at 6001 ms runs, because the time only advances on accepted clicks.
        if ((mLastClickTime == 0) || (nowTime - mLastClickTime > 1000)) {
            onCustomClick(v);
            mLastClickTime = nowTime;
        }
    }

    public abstract void onCustomClick(View v);

}
