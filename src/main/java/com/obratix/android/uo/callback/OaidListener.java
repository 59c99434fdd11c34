package com.obratix.android.uo.callback;

/**
 * Receives an oaid together with a cost time measured by the caller.
 */
public interface OaidListener {
    void onResult(String oaid, long costTime);
}
