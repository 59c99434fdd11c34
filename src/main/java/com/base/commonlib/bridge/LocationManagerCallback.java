/*
 * One-method listener that receives a result code string and a LocationInfo.
 */
package com.base.commonlib.bridge;

public interface LocationManagerCallback {
    void onLocationCallback(String code, LocationInfo info);
}
