/*
 * Full-screen dialog that scans a QR code from the camera or from an image picked in the gallery.
 * The host passes a config through the arguments and sets the result, tracking and interceptor
 * callbacks before showing the dialog. onResume builds the camera pipeline once camera permission
 * is granted and otherwise requests it. An optional interceptor may take over asking for
 * permission and handling denial through the PermissionHandler methods. Camera decodes, gallery
 * decodes, permission failures and Back all end in onSuccess or onFailed, which dismiss the
 * dialog, forward the outcome to the result callback and send a "finish" tracking event.
 */
package com.base.qrcodeimpl.zxing;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.base.qrcodeimpl.zxing.util.CodeUriUtils;
import com.base.qrcodeimpl.zxing.util.PermissionUtils;
import com.obratix.android.uo.utils.ResourceUtil;
import com.base.qrcodeinterface.IResultCallback;
import com.base.qrcodeinterface.ITrackData;
import com.base.qrcodeinterface.QrCodeInterceptor;
import com.base.qrcodeinterface.QrConfig;
import com.base.qrcodeinterface.QrException;

import java.util.HashMap;

/**
 * The fragment acts as its own capture callback, result sink, interceptor and permission handler.
 * Its interceptor methods delegate to the optional external interceptor and return false when
 * there is none.
 */
public class CaptureFragment extends DialogFragment implements OnCaptureCallback, IResultCallback<String>, QrCodeInterceptor, QrCodeInterceptor.PermissionHandler, DialogInterface.OnKeyListener {

    /**
     * The permission request codes are 1 for the camera and 2 for storage. 0x03E9, which is 1001,
     * marks the gallery picker result.
     */
    public static final int REQUEST_CODE_CAMERA = 0x01;
    public static final int REQUEST_CODE_STORAGE = 0x02;
    public static final int REQUEST_CODE_GALLERY_PICK = 0x03E9;

    private Context mContext;
    private ViewGroup mRootView;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private View galleryLayoutVert;
    private View galleryLayoutLand;
    private View layoutTitleBar;

    private CaptureHelper mCaptureHelper;
    private boolean isInit = false; // 是否已初始化，只用于首次进入判定
    /**
     * Set after system settings were opened, so that the next onResume rebuilds the camera once
     * the user may have granted permission there.
     */
    private boolean toSystemSettings = false;
    /**
     * Set once the camera is denied with never-ask-again, so askPermission opens system settings.
     */
    private boolean cameraNeverAsk = false;
    private static final String CONFIG = "qrConfig";
    private QrConfig qrConfig;

    private IResultCallback<String> callback;
    private ITrackData trackCallback;
    private QrCodeInterceptor qrCodeInterceptor;

    public static CaptureFragment newInstance(QrConfig config) {
        Bundle args = new Bundle();
        CaptureFragment fragment = new CaptureFragment();
        args.putSerializable(CONFIG, config);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Either onAttach overload sets mContext, so it is available before onCreateView resolves
     * resources with it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    public void setResultCallback(IResultCallback<String> callback) {
        this.callback = callback;
    }

    public void setTrackDataCallback(ITrackData callback) {
        this.trackCallback = callback;
    }

    public void setQrCodeInterceptor(QrCodeInterceptor qrCodeInterceptor) {
        this.qrCodeInterceptor = qrCodeInterceptor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style is looked up by name at runtime through ResourceUtil.
        setStyle(DialogFragment.STYLE_NO_TITLE, ResourceUtil.getStyleId(getActivity(), "qr_style_DialogFullScreen"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initFullScreen();
        mRootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        // The config must be read before initUI, because initUI styles the viewfinder and the
        // gallery entries from it.
        qrConfig = (QrConfig) getArguments().getSerializable(CONFIG);
        initUI();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Touches outside the dialog cannot dismiss it, and the key listener turns Back into
            // quit(), so closing goes through onFailed rather than a silent dismiss.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(this);
        }
        return mRootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setGalleryViewHidden();
    }

    /**
     * 动态调整 GalleryView 的显示和隐藏
     */
    private void setGalleryViewHidden() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutTitleBar.getLayoutParams();
        // Only the gallery entry that matches the current orientation can show, and
        // disabledGallery hides that one too. The title bar's top margin is 24 dp in landscape and
        // 48 dp in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            galleryLayoutLand.setVisibility(qrConfig.disabledGallery ? View.GONE : View.VISIBLE);
            galleryLayoutVert.setVisibility(View.GONE);
            layoutParams.topMargin = dip2px(getActivity(), 24);
        } else {
            galleryLayoutVert.setVisibility(qrConfig.disabledGallery ? View.GONE : View.VISIBLE);
            galleryLayoutLand.setVisibility(View.GONE);
            layoutParams.topMargin = dip2px(getActivity(), 48);
        }
        layoutTitleBar.setLayoutParams(layoutParams);
    }

    /**
     * Rounds to the nearest pixel. For example, 24 dp at density 2.0 gives 24 * 2.0 + 0.5 = 48.5,
     * which truncates to 48 px.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置 Dialog 全屏显示，适配刘海屏
     */
    private void initFullScreen() {
        // Nothing is changed when the dialog or its window does not exist yet.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            // On Android P and later, short-edges cutout mode lets the content extend into the
            // notch area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // 展示顶部状态栏
            window.getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // The attributes are written back last, so the MATCH_PARENT size and the cutout mode
            // set on lp take effect.
            window.setAttributes(lp);
        }
    }

    public void initUI() {
        int viewfinderViewID = getViewfinderViewId();
        // A zero id skips styling, and viewfinderView then stays null, which is also what
        // CaptureHelper receives.
        if (viewfinderViewID != 0) {
            viewfinderView = mRootView.findViewById(viewfinderViewID);
            // The corner color is used for both the corner marks and the frame.
            viewfinderView.setCornerColor(qrConfig.cornerColor);
            viewfinderView.setLabelTextLocation(ViewfinderView.TextLocation.BOTTOM);
            viewfinderView.setFrameColor(qrConfig.cornerColor);
            viewfinderView.setLabelText(qrConfig.tipsText);
            viewfinderView.setLaserColor(qrConfig.scanLineColor);
        }

        layoutTitleBar = mRootView.findViewById(ResourceUtil.getId(mContext, "layout_qr_titlebar"));
        View imgBack = mRootView.findViewById(ResourceUtil.getId(mContext, "iv_qr_title_back"));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        }); // 返回键监听

        // GalleryView监听
        galleryLayoutVert = mRootView.findViewById(ResourceUtil.getId(mContext, "layout_qr_gallery_vert"));
        // The portrait and landscape gallery entries behave the same: each opens the picker and
        // sends a "gallery" tracking event.
        galleryLayoutVert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanFromGallery();
                if (trackCallback != null) {
                    trackCallback.scanTrackData("gallery", new HashMap<String, String>());
                }
            }
        });
        galleryLayoutLand = mRootView.findViewById(ResourceUtil.getId(mContext, "layout_qr_gallery_land"));
        galleryLayoutLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanFromGallery();
                if (trackCallback != null) {
                    trackCallback.scanTrackData("gallery", new HashMap<String, String>());
                }
            }
        });

        setGalleryViewHidden();

        // A "page" tracking event is sent each time the view is built.
        if (trackCallback != null) {
            trackCallback.scanTrackData("page", new HashMap<String, String>());
        }
    }

    /**
     * 初始化二维码引擎
     */
    public void initCaptureHelper() {
        // This can be called repeatedly. The null checks create the surface and the helper only
        // once, so calls from onResume and from the permission result do not stack them.
        if (checkPermissionCamera()) {
            if (surfaceView == null) {
                surfaceView = new SurfaceView(mContext);
                surfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Index 0 puts the camera surface under the viewfinder and the title bar, which
                // are drawn after it.
                mRootView.addView(surfaceView, 0);
            }
            if (mCaptureHelper == null) {
                mCaptureHelper = new CaptureHelper(this, surfaceView, viewfinderView, null);
                mCaptureHelper.onCreate();
                mCaptureHelper.setOnCaptureCallback(this);
            }
        } else {
            requestPermissionCameraOnce();
        }
    }

    /* 相机权限申请 */
    private boolean checkPermissionCamera() {
        return PermissionUtils.checkPermission(mContext, Manifest.permission.CAMERA);
    }

    private void requestPermissionCameraOnce() {
        // When the interceptor's askPermissionBefore returns true, it owns the prompt and can
        // later call askPermission. Otherwise the system request is made directly.
        if (!askPermissionBefore(this)) {
            requestPermissionCamera();
        }
    }

    private void requestPermissionCamera() {
        try {
            // A failure to even issue the request ends the scan with an unknown-error code.
            PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, REQUEST_CODE_CAMERA);
        } catch (Throwable e) {
            onFailed(new QrException(QrException.QR_UNKNOWN_ERROR,"未知错误"));
        }
    }

    /* 图片选择 */
    public void scanFromGallery() {
        // The picker's result arrives in onActivityResult under REQUEST_CODE_GALLERY_PICK. No
        // storage permission is checked before it opens.
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY_PICK);
    }

    private boolean checkPermissionStorage() {
        return PermissionUtils.checkPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void requestPermissionStorage() {
        try {
            PermissionUtils.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_CODE_STORAGE);
        } catch (Throwable e) {
            onFailed(new QrException(QrException.QR_UNKNOWN_ERROR,"读取外部存储权限错误"));
        }
    }

    private void requestPermissionStorageOnce() {
        if (!askPermissionBefore(this)) {
            requestPermissionStorage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes, cancelled picks and empty data are ignored, so the dialog stays
        // open and the camera scan continues.
        if (requestCode == REQUEST_CODE_GALLERY_PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            final Uri selectedImageUri = data.getData();
            if (selectedImageUri != null) {
                try {
                    // Decoding runs off the main thread. The result is posted back to the UI
                    // thread, where a null result fails with code -8; a scan closed meanwhile has
                    // already answered.
                    final Activity activity = getActivity();
                    // The activity is captured on the UI thread before the worker starts, because
                    // the worker needs its application and runOnUiThread after the fragment may
                    // have detached.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The application is handed to CodeUriUtils on every pick, before
                            // parseCode reads the image.
                            CodeUriUtils.setApplication(activity.getApplication());
                            final String imgQrCodeResult = CodeUriUtils.parseCode(selectedImageUri);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    if (imgQrCodeResult != null) {
                                        onSuccess(imgQrCodeResult);
                                    } else {
                                        onFailed(new QrException(QrException.QR_DECODE_BITMAP_FAILURE, "二维码图片解析失败"));
                                    }
                                }
                            });
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailed(new QrException(QrException.QR_DECODE_BITMAP_ERROR, "二维码图片解析异常"));
                }
            } else {
                onFailed(new QrException(QrException.QR_GET_GALLERY_ERROR, "获取图片路径错误"));
            }
        }
    }

    /**
     * Returns the DATA column of the first row for the uri. It returns null when the query gives
     * no cursor or when reading the row throws.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        String result = null;
        try {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            result = cursor.getString(index);
            cursor.close();
        } catch (Throwable e) {
            result = null;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant builds the camera right away. A denial is classified so that askPermission knows
        // whether the system can still ask.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (checkPermissionCamera()) {
                initCaptureHelper();
            } else {
                // After a denial, a false rationale result means never-ask-again was chosen.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    cameraNeverAsk = true;
                    // An interceptor that returns true keeps the dialog open and decides the
                    // outcome itself. Without one, the scan fails with a permission-denied code.
                    if (!whenPermissionDenied(QrCodeInterceptor.PermissionDeniedReason.NEVER_SHOW, this)) {
                        onFailed(new QrException(QrException.QR_PERMISSION_DENIED, "相机权限获取失败"));
                    }
                } else {
                    if (!whenPermissionDenied(QrCodeInterceptor.PermissionDeniedReason.USER_DENIED, this)) {
                        onFailed(new QrException(QrException.QR_PERMISSION_DENIED, "相机权限获取失败"));
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_STORAGE) {
            // A storage grant reopens the picker, and a storage denial does nothing.
            if (checkPermissionStorage()) {
                scanFromGallery();
            }
        }
    }

    /* CaptureFragment layout id */
    public int getLayoutId() {
        // The layout and viewfinder ids are resolved by name, as initUI does for the other views.
        return ResourceUtil.getLayoutId(mContext, "qr_capture");
    }

    /* 获取二维码识别区域控件id */
    public int getViewfinderViewId() {
        return ResourceUtil.getId(mContext, "viewfinderView");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 正常初始化，或者通过设置权限回来，需要重新初始化，其他情况均不初始化
        if (!isInit) {
            // isInit stops the pause and resume caused by the permission dialog itself from
            // starting another request.
            initCaptureHelper();
            isInit = true;
        }
        // After a return from settings, initCaptureHelper checks permission again, so a camera
        // that is still denied is requested again.
        if (toSystemSettings) {
            initCaptureHelper();
            toSystemSettings = false;
        }

        // The helper gets lifecycle calls only when the camera is granted and the helper has been
        // built.
        if (checkPermissionCamera() && mCaptureHelper != null) {
            mCaptureHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (checkPermissionCamera() && mCaptureHelper != null) {
            mCaptureHelper.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (checkPermissionCamera()) {
            if (mCaptureHelper != null) {
                mCaptureHelper.onDestroy();
            }
        }
    }

    @Override
    public boolean onResultCallback(String result) {
        // A camera decode takes the same path as a gallery decode, and returning true reports the
        // result as consumed.
        onSuccess(result);
        return true;
    }

    @Override
    public void onSuccess(String result) {
        // The dialog is dismissed first, then the caller is told. The CaptureActivity wrapper
        // finishes the activity, and the tracking event records result "1" with the decoded text
        // as "link".
        pop();
        if (callback != null)
            callback.onSuccess(result);
        if (trackCallback != null) {
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("result", "1");
            paramMap.put("link", result);
            trackCallback.scanTrackData("finish", paramMap);
        }
    }

    @Override
    public void onFailed(QrException e) {
        pop();
        if (callback != null)
            callback.onFailed(e);
        if (trackCallback != null) {
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("result", "0");
            // With a null exception, the "finish" event carries only result "0".
            if (e != null) {
                paramMap.put("message", e.getMessage());
                paramMap.put("code", "" + e.code);
            }
            trackCallback.scanTrackData("finish", paramMap);
        }
    }

    public void pop() {
        try {
            // Dismissing with state loss allowed also works after the host has saved its state,
            // for example when a result arrives while the app is in the background. Errors are
            // swallowed so that the callbacks that follow still run.
            dismissAllowingStateLoss();
        } catch (Throwable e) {
        }
    }

    @Override
    public boolean askPermissionBefore(PermissionHandler target) {
        // Returning false means no interceptor, so the fragment keeps its default behaviour.
        if (qrCodeInterceptor != null) {
            return qrCodeInterceptor.askPermissionBefore(target);
        }
        return false;
    }

    @Override
    public boolean whenPermissionDenied(PermissionDeniedReason reason, PermissionHandler target) {
        if (qrCodeInterceptor != null) {
            return qrCodeInterceptor.whenPermissionDenied(reason, target);
        }
        return false;
    }

    /**
     * The interceptor calls this through the PermissionHandler it was given.
     */
    @Override
    public void askPermission() {
        // After a denial with never-ask-again a request would be ignored, so this opens system
        // settings instead; otherwise the system can still ask.
        if (cameraNeverAsk) {
            toPermissionSystemSetting();
        } else {
            requestPermissionCamera();
        }
    }

    @Override
    public void toPermissionSystemSetting() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
            startActivity(intent);
            // The flag is set only after startActivity returns. If opening settings fails, the
            // flag is cleared and the scan fails instead.
            toSystemSettings = true;
        } catch (Throwable e) {
            onFailed(new QrException(QrException.QR_UNKNOWN_ERROR,"打开失败"));
            toSystemSettings = false;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is consumed and reported as a cancel, so the default dialog dismissal does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
            return true;
        }
        return false;
    }

    @Override
    public void quit() {
        // A cancel is reported as a failure with the QR_CANCEL code, which lets callers tell it
        // apart from errors.
        onFailed(new QrException(QrException.QR_CANCEL, "用户取消"));
    }
}
