/*
 * Runs the camera preview and a one-frame-at-a-time QR decode loop for a platform Fragment. The
 * owner must call onCreate first, then onResume and onPause in step with its own lifecycle, and
 * onDestroy last; the SurfaceHolder callbacks decide whether the camera opens at once or after the
 * surface exists. Each preview frame is requested with a one-shot callback, decoded on a single
 * background thread, and the result is handled on the main thread, where the next frame is
 * requested only if the callback has not consumed a result. The camera field doubles as the "still
 * scanning" flag that stops late decode results after closeCamera.
 */
package com.base.qrcodeimpl.zxing;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相机预览与识别循环：预览帧逐帧交给后台线程识别，识别到结果后回到主线程回调 OnCaptureCallback，
 * 回调返回 false 时继续识别下一帧。
 */
public class CaptureHelper implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final Fragment fragment;
    private final SurfaceView surfaceView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private ExecutorService decodeExecutor;
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; tells onResume whether to open the camera
     * now or wait for the surface.
     */
    private boolean hasSurface;
    /**
     * Non-null only while the camera is open; onDecoded checks it to drop results that arrive
     * after onPause.
     */
    private Camera camera;
    private OnCaptureCallback onCaptureCallback;

    /**
     * @param viewfinderView 扫码框，由其自行绘制
     * @param ivTorch 闪光灯按钮，本实现不提供闪光灯，可为 null
     */
    public CaptureHelper(Fragment fragment, SurfaceView surfaceView, ViewfinderView viewfinderView, View ivTorch) {
        this.fragment = fragment;
        this.surfaceView = surfaceView;
    }

    public void setOnCaptureCallback(OnCaptureCallback callback) {
        this.onCaptureCallback = callback;
    }

    /**
     * Must run before onResume and onDestroy, which use surfaceHolder and decodeExecutor; the
     * single-thread executor makes decodes run strictly one after another.
     */
    public void onCreate() {
        surfaceHolder = surfaceView.getHolder();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        decodeExecutor = Executors.newSingleThreadExecutor();
    }

    public void onResume() {
        // On a resume with the surface still alive, surfaceCreated will not fire again, so the
        // camera is opened directly.
        if (hasSurface) {
            openCamera();
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    public void onPause() {
        closeCamera();
        if (!hasSurface) {
            // With no surface yet, the callback added in onResume is removed so a later surface
            // creation does not open the camera while paused; once a surface exists the callback
            // stays so surfaceDestroyed can clear the flag.
            surfaceHolder.removeCallback(this);
        }
    }

    public void onDestroy() {
        // shutdownNow drops queued frames and interrupts a running decode; a result already posted
        // is ignored by onDecoded because the camera is null by then.
        decodeExecutor.shutdownNow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void openCamera() {
        // Returns early when already open, so onResume and surfaceCreated can both call this
        // without a second open.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none, leaving the scan inactive.
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            // Continuous picture focus is set only when the camera lists it; otherwise the default
            // focus mode stays.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setDisplayOrientation(displayOrientation());
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // A one-shot callback delivers a single frame, so at most one frame is being decoded
            // at a time; onDecoded arms the next one.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // Any failure while setting up releases the camera, leaving camera null so a later
            // onResume can try again.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The preview callback is cleared before release so no frame is delivered to a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 后置摄像头画面相对屏幕需要旋转的角度
     */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Always reads camera id 0, the camera that Camera.open() is expected to return.
        Camera.getCameraInfo(0, info);
        int rotation = fragment.getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        // The sensor angle minus the screen rotation, kept in 0..359: sensor 90 with rotation 0
        // gives 90, and with ROTATION_90 gives (90 - 90 + 360) % 360 = 0.
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // The size is read on the callback thread before handing off, since the camera must not be
        // touched from the decode thread.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width, height = size.height;
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String text = null;
                try {
                    // The whole frame is used as the luminance source, not just the area under the
                    // viewfinder, and it is not mirrored.
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                    // decode throws when no QR code is found in the frame, which leaves text null.
                    text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
                } catch (Exception ignored) {
                    // 本帧未识别到二维码
                }
                final String result = text;
                // The result returns to the main thread, where openCamera and closeCamera also
                // change camera, so onDecoded sees a consistent field.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDecoded(result);
                    }
                });
            }
        });
    }

    private void onDecoded(String result) {
        // The camera closed while this frame was decoding, so the result is dropped and no new
        // frame is requested.
        if (camera == null) {
            return;
        }
        // Only a non-null result that the callback accepts with true ends the loop; a null result
        // or false falls through and arms the next frame.
        if (result != null && onCaptureCallback != null && onCaptureCallback.onResultCallback(result)) {
            return;
        }
        camera.setOneShotPreviewCallback(this);
    }
}
