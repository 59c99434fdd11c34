/*
 * Callback that hands the game the Bundle of a tapped push notification.
 */
package com.obratix.android.uo.push;

import android.os.Bundle;

/**
 * 游戏接收推送通知点击
 */
public interface PushCallBack {
    void onNotificationMessageClicked(Bundle bundle);
}
