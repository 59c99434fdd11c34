/*
 * Callback pair that receives a NetworkAPI call's outcome, one method for each case.
 */
package com.android.data.sdk.api;

/**
 * Result of one HTTP call made by NetworkAPI: the response body on a 2xx reply, otherwise the error.
 */
public interface APICallback {
    void onSuccess(String response);

    void onFail(Throwable t);
}
