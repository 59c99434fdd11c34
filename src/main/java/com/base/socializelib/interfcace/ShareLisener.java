/*
 * Three share-outcome callbacks; ShareTransitHandler passes the platform string as msg.
 */
package com.base.socializelib.interfcace;

/**
 * 分享结果，code：200 成功，201 取消，202 失败
 */
public interface ShareLisener {
    void onSuccess(String msg, int code);

    void onFailure(String msg, int code);

    void onCancel(String msg, int code);
}
