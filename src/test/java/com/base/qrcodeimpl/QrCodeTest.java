/*
 * Exercises the QR module end to end under Robolectric. It encodes text through QrWrapper and
 * reads the bitmap back with ZXing. It opens the capture screen and feeds it a built camera frame
 * or gallery image, and it drives the camera-permission flow through a QrCodeInterceptor. Every
 * test answers through the shared callback into results and the tracker into events, so asserts
 * read what the module delivered and in what order. openCapture is the common entry point, and
 * awaitResult polls while idling the main looper because decoding finishes off the test thread.
 */
package com.base.qrcodeimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;


import com.base.qrcodeimpl.zxing.CaptureActivity;
import com.base.qrcodeimpl.zxing.CaptureFragment;
import com.base.qrcodeimpl.zxing.ViewfinderView;
import com.base.qrcodeinterface.IResultCallback;
import com.base.qrcodeinterface.ITrackData;
import com.base.qrcodeinterface.QrCodeInterceptor;
import com.base.qrcodeinterface.QrException;
import com.base.qrcodewrapper.QrWrapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    /**
     * Event names given to the tracker, in call order; tests check the first for the page open and
     * the last for finish.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Everything the callback receives: text on success and the QrException code on failure. One
     * list therefore shows both the outcome and that exactly one answer arrived.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * JUnit makes a new test instance per test, so both lists start empty in every test.
     */
    private final IResultCallback<String> callback = new IResultCallback<String>() {
        @Override
        public void onSuccess(String result) {
            results.add(result);
        }

        @Override
        public void onFailed(QrException e) {
            // Only the code is kept, so asserts compare against QrException constants.
            results.add(e.code);
        }
    };

    private final ITrackData track = new ITrackData() {
        @Override
        public void scanTrackData(String event, Map<String, String> ext) {
            events.add(event);
        }
    };

    @Test
    public void encodeDecodesBackAndEmptyTextFails() throws Exception {
        // Non-ASCII characters in the payload check that the round trip through encoder and reader
        // keeps them intact.
        Bitmap bitmap = QrWrapper.encodeQRCode("https://example.com/qr?id=二维码", 300, callback);
        // getPixels fills ARGB ints row by row with stride 300, the layout RGBLuminanceSource
        // takes for a 300 by 300 image.
        int[] pixels = new int[300 * 300];
        bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        // HybridBinarizer thresholds the luminance so QRCodeReader can find the modules; an
        // unreadable bitmap throws and fails the test.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)))).getText();
        assertEquals("https://example.com/qr?id=二维码", text);
        // encodeQRCode also reports through the callback, so index 0 holds its success message.
        assertEquals("编码成功", results.get(0));

        // Empty text yields null, and its failure code lands at index 1, after the earlier
        // success.
        assertNull(QrWrapper.encodeQRCode("", 300, callback));
        assertEquals(QrException.QR_UNKNOWN_ERROR, results.get(1));
    }

    @Test
    public void captureScreenOpensAndDecodesCameraFrame() throws Exception {
        // With the camera granted and no interceptor, the view is built at once and the page event
        // comes first.
        CaptureFragment fragment = openCapture(true, null);
        ViewGroup root = (ViewGroup) fragment.getView();
        // The preview SurfaceView must be the root's first child; the cast below relies on it.
        assertTrue(root.getChildAt(0) instanceof SurfaceView);
        assertTrue(root.findViewById(R.id.viewfinderView) instanceof ViewfinderView);
        assertEquals("page", events.get(0));

        // The frame is built at this preview size so its byte count matches what the preview
        // callback delivers.
        Camera.Size size = Camera.open().getParameters().getPreviewSize();
        SurfaceView surfaceView = (SurfaceView) root.getChildAt(0);
        // Under Robolectric the surface is never created on its own. Calling surfaceCreated on
        // each registered callback is what makes the helper open the camera and start preview.
        for (SurfaceHolder.Callback cb : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surfaceView.getHolder());
        }
        // The device camera the helper opened (Robolectric's shadow stands in for it).
        Object helper = field(fragment, CaptureFragment.class, "mCaptureHelper");
        // Reflection reaches the private helper and its camera field; renaming either field breaks
        // this test.
        ShadowCamera camera = shadowOf((Camera) field(helper, helper.getClass(), "camera"));
        assertTrue(camera.isPreviewing());
        // Pushes one NV21 frame through the preview callback, as the camera would; the result
        // arrives later, hence awaitResult.
        camera.invokePreviewCallback(yuvFrame("camera text", size.width, size.height));
        awaitResult();
        assertEquals("camera text", results.get(0));
        // Once a code is read, the last tracked event must be finish.
        assertEquals("finish", events.get(events.size() - 1));
    }

    @Test
    public void galleryImageIsDecoded() throws Exception {
        CaptureFragment fragment = openCapture(true, null);
        // Clicking the gallery entry starts a pick for result rather than reading an image itself.
        fragment.getView().findViewById(R.id.layout_qr_gallery_vert).performClick();
        Intent pick = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertTrue(events.contains("gallery"));

        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Registers the PNG bytes under this content URI, so the fragment's read of the picked
        // image gets a real QR image.
        shadowOf(fragment.getActivity().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png("gallery text")));
        // Delivers the pick result directly, as the system would after the user chose the image.
        fragment.onActivityResult(CaptureFragment.REQUEST_CODE_GALLERY_PICK, Activity.RESULT_OK, new Intent().setData(uri));
        awaitResult();
        assertEquals("gallery text", results.get(0));
    }

    @Test
    public void closingWhileAGalleryImageLoadsAnswersOnlyTheCancel() throws Exception {
        CaptureFragment fragment = openCapture(true, null);
        // Nothing is ever written to the pipe, so any reader blocks until it is closed; this keeps
        // the image load open while back is pressed.
        PipedOutputStream image = new PipedOutputStream();
        Uri uri = Uri.parse("content://media/external/images/media/8");
        shadowOf(fragment.getActivity().getContentResolver()).registerInputStream(uri, new PipedInputStream(image));
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads are captured instead of lost, so a late crash after the
        // cancel fails the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            fragment.onActivityResult(CaptureFragment.REQUEST_CODE_GALLERY_PICK, Activity.RESULT_OK, new Intent().setData(uri));
            // The user closes the scan while the image is still loading.
            fragment.getView().findViewById(R.id.iv_qr_title_back).performClick();
            // Runs the main-thread work posted by the back click, including the cancel answer.
            shadowOf(Looper.getMainLooper()).idle();
            // Closing the writer ends the blocked read with end of stream, so the load finishes
            // after the screen has already closed.
            image.close();
            // Waits up to about four seconds (200 times 20 ms) for either a crash or new work
            // posted to the main looper, whichever comes first.
            for (int i = 0; i < 200 && crash.get() == null && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                Thread.sleep(20);
            }
            // Runs whatever the finished load posted, so any second answer reaches results before
            // the check.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restores the previous handler so later tests keep their normal crash behaviour.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash.get());
        // Exactly one answer is allowed: the cancel code, with no decode result or error from the
        // late load.
        assertEquals(Arrays.asList((Object) QrException.QR_CANCEL), results);
    }

    @Test
    public void interceptorAsksAgainAfterPlainDenialAndOpensSettingsAfterNeverAsk() {
        // Every denial is answered by calling handler.askPermission and returning true. What that
        // one call does depends on the denial reason, which the asserts below pin down.
        QrCodeInterceptor interceptor = new QrCodeInterceptor() {
            @Override
            public boolean askPermissionBefore(PermissionHandler handler) {
                return false;
            }

            @Override
            public boolean whenPermissionDenied(PermissionDeniedReason reason, PermissionHandler handler) {
                handler.askPermission();
                return true;
            }
        };
        CaptureFragment fragment = openCapture(false, interceptor);
        Activity capture = fragment.getActivity();
        PackageManager pm = capture.getPackageManager();
        String[] camera = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // The request made on opening.
        assertEquals(REQUEST_PERMISSIONS, shadowOf(capture).getNextStartedActivity().getAction());

        // A rationale flag of true marks a plain denial, and asking again starts another
        // permission request.
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        fragment.onRequestPermissionsResult(CaptureFragment.REQUEST_CODE_CAMERA, camera, denied);
        assertEquals(REQUEST_PERMISSIONS, shadowOf(capture).getNextStartedActivity().getAction());

        // A rationale flag of false after a denial is the never-ask-again case, where the same
        // askPermission call opens the app's details settings instead.
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        fragment.onRequestPermissionsResult(CaptureFragment.REQUEST_CODE_CAMERA, camera, denied);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(capture).getNextStartedActivity().getAction());
    }

    @Test
    public void refusedCameraReportsReasonThenFails() {
        final List<QrCodeInterceptor.PermissionDeniedReason> reasons = new ArrayList<>();
        QrCodeInterceptor interceptor = new QrCodeInterceptor() {
            @Override
            public boolean askPermissionBefore(PermissionHandler handler) {
                return false;
            }

            @Override
            public boolean whenPermissionDenied(PermissionDeniedReason reason, PermissionHandler handler) {
                reasons.add(reason);
                // Returns true only for the first denial, so the second one is left unhandled.
                return reasons.size() < 2;
            }
        };
        CaptureFragment fragment = openCapture(false, interceptor);
        PackageManager pm = fragment.getActivity().getPackageManager();
        String[] camera = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // Denied but the system may still ask: a plain denial.
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        fragment.onRequestPermissionsResult(CaptureFragment.REQUEST_CODE_CAMERA, camera, denied);
        // Denied with "don't ask again"; the interceptor declines to handle it, so the scan fails.
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        fragment.onRequestPermissionsResult(CaptureFragment.REQUEST_CODE_CAMERA, camera, denied);

        assertEquals(QrCodeInterceptor.PermissionDeniedReason.USER_DENIED, reasons.get(0));
        assertEquals(QrCodeInterceptor.PermissionDeniedReason.NEVER_SHOW, reasons.get(1));
        // Only the unhandled denial reached the callback; the handled first one sent nothing.
        assertEquals(1, results.size());
        assertEquals(QrException.QR_PERMISSION_DENIED, results.get(0));
    }

    /**
     * Action carried by the runtime permission request intent, as recorded among the shadow
     * activity's started activities.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * Sets the camera grant, registers camera 0, starts a scan from a bare host activity and
     * launches CaptureActivity from the intent the scan started. The fragment must be found under
     * the tag qrcode with its view built, or the calling test fails here.
     */
    private CaptureFragment openCapture(boolean cameraGranted, QrCodeInterceptor interceptor) {
        Application app = RuntimeEnvironment.getApplication();
        if (cameraGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        // Camera 0 is registered with its orientation set to 90 degrees, so the capture screen has
        // camera info to read.
        ShadowCamera.addCameraInfo(0, info);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        QrWrapper.scanQRCode(game, null, interceptor, callback, track);
        Intent started = shadowOf(game).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        // Lets the fragment transaction and posted setup run before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        CaptureFragment fragment = (CaptureFragment) capture.getFragmentManager().findFragmentByTag("qrcode");
        assertNotNull(fragment.getView());
        return fragment;
    }

    /**
     * getDeclaredField searches only the given class, not its superclasses, so type must be the
     * class that declares the field.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Polls up to 200 times at 20 ms, about four seconds, idling the main looper each time so
     * results posted from a worker reach the list. It returns silently on timeout and leaves the
     * following asserts to fail.
     */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static BitMatrix matrix(String text, int size) throws Exception {
        // QRCodeWriter scales the code with its quiet zone to fill size by size; true cells are
        // dark modules.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /** An NV21 frame whose luminance plane shows the code on a white ground. */
    private static byte[] yuvFrame(String text, int width, int height) throws Exception {
        // The code is drawn square in the top-left corner at the shorter side. For example, a 640
        // by 480 preview gets a 480 by 480 code with white to its right.
        int size = Math.min(width, height);
        BitMatrix m = matrix(text, size);
        // NV21 holds a full Y plane followed by interleaved chroma at quarter resolution, so
        // width*height*3/2 bytes. Only the first width*height bytes are written; the chroma stays
        // zero.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules get luminance 0 and all else 255; the cast stores 255 as -1, which
                // reads back as 255 when taken unsigned.
                frame[y * width + x] = (byte) (x < size && y < size && m.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    private static byte[] png(String text) throws Exception {
        // A 240-pixel code drawn in black and white and encoded as PNG through java.awt and
        // ImageIO, giving the bytes the gallery path reads.
        BitMatrix m = matrix(text, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
