/*
 * Starts a QR scan. The short overload passes no config and no interceptor. The full overload
 * reports a null activity straight to the callback, fills in a default config when none is given,
 * and then hands everything to CaptureActivity.
 */
package com.base.qrcodeimpl;

import android.app.Activity;
import android.graphics.Color;

import com.base.qrcodeimpl.zxing.CaptureActivity;
import com.base.qrcodeinterface.IResultCallback;
import com.base.qrcodeinterface.ITrackData;
import com.base.qrcodeinterface.QrCodeInterceptor;
import com.base.qrcodeinterface.QrConfig;
import com.base.qrcodeinterface.QrException;

public class QrcodeImpl {

    public static void scanQRCode(Activity targetActivity, IResultCallback<String> callback, ITrackData trackData) {
        scanQRCode(targetActivity, null, null, callback, trackData);
    }

    public static void scanQRCode(Activity targetActivity, QrConfig config, QrCodeInterceptor interceptor, final IResultCallback<String> callback, ITrackData trackData) {
        if (targetActivity == null) {
            callback.onFailed(new QrException(QrException.QR_PARAMETER_ERROR,"targetActivity is null"));
            return;
        }
        // A null config is replaced by one with a default tips text, white corners and a fixed
        // scan-line color, so CaptureActivity always receives a config from this path.
        if (config == null) {
            QrConfig.Builder builder = new QrConfig.Builder();
            builder.setTipsText("将二维码放入框内，即可自动扫描");
            builder.setCornerColor(Color.WHITE);
            builder.setScanLineColor(Color.parseColor("#FFAEEC00"));
            config = builder.build();
        }
        CaptureActivity.setConfigAndStart(targetActivity, config, interceptor, callback, trackData);
    }

}
