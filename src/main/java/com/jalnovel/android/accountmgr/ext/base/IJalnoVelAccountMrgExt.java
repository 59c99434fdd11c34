/*
 * Account centre and customer service calls; every result comes back through a JalnoVelListener or
 * an IMessageCountArrivedListener instead of a return value.
 */
package com.jalnovel.android.accountmgr.ext.base;

import android.app.Activity;

import com.jalnovel.android.accountmgr.ext.listener.IMessageCountArrivedListener;
import com.jalnovel.android.baselib.callback.JalnoVelListener;

import java.util.Map;

/**
 * 账号管理与客服接口
 */
public interface IJalnoVelAccountMrgExt {
    void openAccountCenter(String s, String s1, String s2);

    void closeAccount(String roleInfos, JalnoVelListener callback);

    void showCustomerService(Activity activity, String roleId, String roleName, String extraParam);

    /**
     * This overload takes a title flag, a string map and a full-screen flag instead of role
     * fields, and reports through a listener.
     */
    void showCustomerService(Activity activity, boolean showTitle, Map<String, String> map, boolean isFullScreen, JalnoVelListener listener);

    void getPremiumCustomer(JalnoVelListener listener);

    void updateUnReadMessagePolling(Activity activity, String uid, String channelId, String appId, IMessageCountArrivedListener listener);

    void updateCSUserInfo(Activity activity, String uid, String channelId, String appId);

    void fetchCSUnreadMessageCount(IMessageCountArrivedListener listener);
}
