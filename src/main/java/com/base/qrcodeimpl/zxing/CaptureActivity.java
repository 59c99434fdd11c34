/*
 * Hosts the scan dialog. setConfigAndStart keeps the config, interceptor, result callback and
 * tracking callback in static fields and then launches the activity. onCreate locks the screen to
 * the orientation it launched in and shows a CaptureFragment built from those statics. The
 * fragment's results pass through a wrapper that forwards each one to the stored callback and then
 * finishes the activity, so the host screen closes together with the dialog.
 */
package com.base.qrcodeimpl.zxing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.base.qrcodeinterface.IResultCallback;
import com.base.qrcodeinterface.ITrackData;
import com.base.qrcodeinterface.QrCodeInterceptor;
import com.base.qrcodeinterface.QrConfig;
import com.base.qrcodeinterface.QrException;

public class CaptureActivity extends Activity {

    /**
     * These statics carry objects that intents cannot carry. Each setConfigAndStart overwrites
     * them, and showFragment reads them, so a second start before the first fragment is shown
     * replaces the values the first would have used.
     */
    public static QrConfig mConfig;
    public static QrCodeInterceptor mInterceptor;
    public static IResultCallback<String> mCallback;
    public static ITrackData mTrackDataCallback;

    public static void setConfigAndStart(Activity target, QrConfig config, QrCodeInterceptor interceptor, IResultCallback<String> callback, ITrackData trackDataCallback) {
        mConfig = config;
        mInterceptor = interceptor;
        mCallback = callback;
        mTrackDataCallback = trackDataCallback;
        Intent intent = new Intent(target, CaptureActivity.class);
        target.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current orientation is locked at launch, so the scan screen does not rotate while it
        // is open.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        showFragment();
    }

    public void showFragment() {
        try {
            CaptureFragment captureFragment = CaptureFragment.newInstance(mConfig);
            captureFragment.setQrCodeInterceptor(mInterceptor);
            // The wrapper sits between the fragment and the caller so that the activity finishes
            // after each forwarded result. When mCallback is null the result is dropped and finish
            // is not called here.
            captureFragment.setResultCallback(new IResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (mCallback != null) {
                        try {
                            mCallback.onSuccess(result);
                            finish();
                        } catch (Throwable e) {
                            mCallback.onFailed(new QrException(QrException.QR_UNKNOWN_ERROR,e.getMessage()));
                            finish();
                        }
                    }
                }

                @Override
                public void onFailed(QrException e) {
                    if (mCallback != null) {
                        mCallback.onFailed(e);
                        finish();
                    }
                }
            });
            captureFragment.setTrackDataCallback(mTrackDataCallback);
            captureFragment.show(getFragmentManager(), "qrcode");
        } catch (Throwable e) {
            mCallback.onFailed(new QrException(QrException.QR_PARAMETER_ERROR,"未知错误"));
            finish();
        }
    }

}
