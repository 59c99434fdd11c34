/*
 * Fronts the QR implementation. Each call first checks by reflection whether the implementation
 * class is present, and failures are reported through the callback instead of being thrown.
 * Scanning hands off to QrcodeImpl, while encoding builds a bitmap with CodeUtils and also returns
 * it.
 */
package com.base.qrcodewrapper;

import android.app.Activity;
import android.graphics.Bitmap;

import com.base.qrcodeimpl.QrcodeImpl;
import com.base.qrcodeimpl.zxing.util.CodeUtils;
import com.base.qrcodeinterface.IResultCallback;
import com.base.qrcodeinterface.ITrackData;
import com.base.qrcodeinterface.QrCodeInterceptor;
import com.base.qrcodeinterface.QrConfig;
import com.base.qrcodeinterface.QrException;

public class QrWrapper {

    public static void scanQRCode(final Activity currentActivity, final QrConfig option, final QrCodeInterceptor interceptor,
                                  final IResultCallback<String> callback, final ITrackData trackDataCallback) {
        // Any Throwable raised synchronously by the scan call is reported as QR_UNKNOWN_ERROR. The
        // callback must be non-null because every failure path uses it.
        if (isQRCodeInside()) {
            try {
                QrcodeImpl.scanQRCode(currentActivity, option, interceptor, callback,trackDataCallback);
            } catch (Throwable e) {
                callback.onFailed(new QrException(QrException.QR_UNKNOWN_ERROR, "未知错误"));
            }
        } else {
            callback.onFailed(new QrException(QrException.QR_NOT_SUPPORT, "暂不支持该功能"));
        }
    }

    public static Bitmap encodeQRCode(final String qrCode, final int heightPix, final IResultCallback<String> callback) {
        Bitmap bitmap = null;
        if (isQRCodeInside()) {
            try {
                bitmap = CodeUtils.createQRCode(qrCode, heightPix);
                callback.onSuccess("编码成功");
            } catch (Throwable e) {
                callback.onFailed(new QrException(QrException.QR_UNKNOWN_ERROR, "未知错误"));
            }
        } else {
            callback.onFailed(new QrException(QrException.QR_NOT_SUPPORT, "暂不支持该功能"));
        }
        // Null when the implementation is absent or encoding threw; by then the callback has
        // already received the matching failure.
        return bitmap;
    }

    /**
     * Class.forName both loads and initializes the class. Any Throwable, including a linkage
     * error, counts as not present.
     */
    private static boolean isQRCodeInside() {
        try {
            Class.forName("com.base.qrcodeimpl.QrcodeImpl");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
