/*
 * Completion signal for the CDN config fetch; it carries no result.
 */
package com.android.data.sdk.api;

/**
 * Called once the CDN hot config has been applied, or could not be fetched.
 */
public interface CDNCallback {
    void onSuccess();
}
