/*
 * Fetches the device OAID through the miitmdid SDK, passes it to callbacks, and saves a successful
 * result in shared preferences. getInstance keeps one instance bound to the application context,
 * and init loads any stored OAID. getIds answers from that cache, or queues the callback and, for
 * the caller that starts the round, runs getOaidInternal. That loads the native library,
 * initialises the certificate from assets and starts the SDK with this object as listener. The
 * round ends in onSupport, in a permission request when access is limited, or in an early error,
 * and each of these goes through doCallbacks, which drains the queue.
 */
package com.base.oaid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.base.trackingdata.Track;
import com.base.trackingdata.constants.LogLevel;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.utilsforrequestpermission.PermissionTransparentActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ids SDK 调用说明
 * 必须用 Application 的 Context 初始化
 */
public class IdsManager implements IIdentifierListener {

    /**
     * Preference key under which a successful OAID is saved and from which init reads it back.
     */
    private static final String PF_KEY = "oaid";

    private static final String MSG_SUCCESS = "success";
    private static final String MSG_SUPPLIER_IS_NULL = "supplier_is_null";
    private static final String MSG_ERROR_LOAD_SO_FAIL = "load so fail";
    private static final String MSG_ERROR_LOAD_CERT_FAIL = "load cert fail";
    private static final String MSG_ERROR_UNKNOWN = "unknown_error";
    private static final String MSG_OAID_IS_NULL = "oaid_is_null";
    private static final String MSG_CODE_EXCEPTION = "code_exception";

    private static final String INIT_ERROR_RESULT_DELAY = "init_error_result_delay";
    private static final String MSG_INIT_ERROR_BEGIN = "init_error_begin";
    private static final String MSG_INIT_ERROR_MANUFACTURER_NOSUPPORT = "init_error_manufacturer_nosupport";
    private static final String MSG_INIT_ERROR_DEVICE_NOSUPPORT = "init_error_device_nosupport";
    private static final String MSG_INIT_ERROR_LOAD_CONFIGFILE = "init_error_load_configfile";
    private static final String MSG_INIT_HELPER_CALL_ERROR = "init_helper_call_error";
    private static final String MSG_INIT_ERROR_REQUEST_PERMISSION_DENY = "request OAID permission deny";
    private static final String MSG_INIT_ERROR_REQUEST_PERMISSION_NOT_CALLBACK = "not receive callback after request OAID permission";
    private static final String MSG_INIT_ERROR_CERT = "cert not init or check not pass";

    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAILED = -1;

    private static final String TAG = "IdsManager";

    private static IdsManager manager;

    private Context context;
    /**
     * Empty until init or a supplier result sets it; a failed init sets it to null, which
     * TextUtils.isEmpty also treats as empty, so getIds still starts a lookup.
     */
    private String oaid = "";
    private SharedPreferencesProvider preferencesProvider;
    private boolean debuggable = false;
    /**
     * Callbacks waiting for the current round, guarded by this object's lock.
     */
    private List<OaidCallback> callbackList = new ArrayList<>(3);
    /**
     * True from the moment a round starts until doCallbacks drains the queue.
     */
    private AtomicBoolean fetching = new AtomicBoolean(false);
    /**
     * The certificate is initialised again on each round until InitCert returns true.
     */
    private boolean isCertInit = false;
    /**
     * Set when a round starts; every duration passed to callbacks is System.nanoTime minus this,
     * in nanoseconds.
     */
    private long startTime;

    private IdsManager(Context context) {
        this.context = context;
    }

    /**
     * The context is used only on the first call; its application context is stored because
     * requestOAIDPermission later casts it to Application.
     */
    public static IdsManager getInstance(Context context) {
        if (manager == null) {
            synchronized (IdsManager.class) {
                if (manager == null) {
                    manager = new IdsManager(context.getApplicationContext());
                }
            }
        }
        return manager;
    }

    /**
     * The provider is created once, so a second call does nothing; if creating it or reading
     * fails, both the provider and the OAID are cleared.
     */
    public void init() {
        try {
            if (preferencesProvider == null) {
                preferencesProvider = new SharedPreferencesProvider(context);
                oaid = preferencesProvider.getString(PF_KEY, "");
            }
        } catch (Throwable t) {
            preferencesProvider = null;
            oaid = null;
        }
    }

    public String getOAID() {
        return oaid;
    }

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    /**
     * The context argument is not used.
     */
    public void getIds(Context context, OaidCallback callback) {
        getIds(callback);
    }

    /**
     * A cached OAID answers at once with a duration of 0. Otherwise the callback is queued, and an
     * equal one already queued is dropped. Only the caller that flips fetching starts a lookup,
     * and the rest wait for doCallbacks.
     */
    public void getIds(OaidCallback callback) {
        if (!TextUtils.isEmpty(oaid)) {
            callback.onResult(CODE_SUCCESS, MSG_SUCCESS, oaid, 0L);
            return;
        }

        synchronized (this) {
            if (callbackList.contains(callback)) {
                return;
            }
            callbackList.add(callback);

            if (!fetching.compareAndSet(false, true)) {
                return;
            }
        }

        // Only the caller that won the compareAndSet reaches this point, so startTime is set once
        // per round.
        startTime = System.nanoTime();
        getOaidInternal();
    }

    private void getOaidInternal() {
        try {
            // The SDK calls below need this native library; if it does not load, the round ends at
            // once.
            System.loadLibrary("msaoaidsec");
        } catch (Throwable t) {
            doCallbacks(CODE_FAILED, MSG_ERROR_LOAD_SO_FAIL, "", System.nanoTime() - startTime);
            return;
        }

        try {
            if (!isCertInit) {
                // The asset name is the package name plus ".cert.pem", for example
                // "com.example.app.cert.pem".
                isCertInit = MdidSdkHelper.InitCert(context, loadPemFromAssetFile(context, context.getPackageName() + ASSET_FILE_NAME_CERT));
            }
        } catch (Throwable t) {
            doCallbacks(CODE_FAILED, MSG_ERROR_LOAD_CERT_FAIL, "", System.nanoTime() - startTime);
            return;
        }

        int code;
        try {
            code = MdidSdkHelper.InitSdk(context, debuggable, true, false, false, this);
        } catch (Throwable t) {
            doCallbacks(CODE_FAILED, MSG_CODE_EXCEPTION, oaid, System.nanoTime() - startTime);
            return;
        }

        Log.i(TAG, "code: " + code);
        String msg = "";
        switch (code) {
            case 1008611:
                msg = MSG_INIT_ERROR_MANUFACTURER_NOSUPPORT;
                break;
            case 1008612:
                msg = MSG_INIT_ERROR_DEVICE_NOSUPPORT;
                break;
            case 1008613:
                msg = MSG_INIT_ERROR_LOAD_CONFIGFILE;
                break;
            case 1008615:
                msg = MSG_INIT_HELPER_CALL_ERROR;
                break;
            case 1008616:
                msg = MSG_INIT_ERROR_CERT;
                break;
            // these codes report no error here
            case 1008614:
            case 1008610:
                break;
            default:
                // For example, code 42 gives "unknown_error(42)".
                msg = MSG_ERROR_UNKNOWN + "(" + code + ")";
                break;
        }

        // An empty msg means the code was 1008610 or 1008614, so the queue stays open and fetching
        // stays true until onSupport or the permission flow calls doCallbacks.
        if (!TextUtils.isEmpty(msg)) {
            doCallbacks(CODE_FAILED, msg, oaid, System.nanoTime() - startTime);
        }
    }

    /**
     * Copies and clears the queue before notifying, so each queued callback is called at most once
     * per round. fetching is reset before any of them runs, so a getIds, even one from inside a
     * callback, starts a new lookup. Every failure also sends an oaid_fail event with the message.
     */
    private synchronized void doCallbacks(int code, String msg, String oaid, long duration) {
        List<OaidCallback> callbacks = new ArrayList<>(callbackList.size());
        callbacks.addAll(callbackList);
        callbackList.clear();
        fetching.set(false);
        for (OaidCallback cb : callbacks) {
            // Null entries are skipped, because getIds queues whatever it is given.
            if (null != cb) {
                cb.onResult(code, msg, oaid, duration);
            }
        }

        // Failures are reported as an oaid_fail event in the "oaid" category at important level,
        // with the message as errorMsg.
        if(code != CODE_SUCCESS) {
            // track oaid fail
            Map<String, String> extensions = new HashMap<>();
            extensions.put("errorMsg", msg);

            Track.getInstance().reportCustomEvent(true, "oaid", "oaid_fail",
                    "oaid", LogLevel.important.getLevel(), extensions);
        }
    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        if (idSupplier == null) {
            doCallbacks(CODE_FAILED, MSG_SUPPLIER_IS_NULL, oaid, System.nanoTime() - startTime);
            return;
        }
        try {

            // A limited supplier gets a permission request only if it supports OAID and allows
            // that request; otherwise the round fails with its status, such as "oaid_is_null(not
            // support|limited|support request permission)".
            if (idSupplier.isLimited()) {
                if (!idSupplier.isSupported() || !idSupplier.isSupportRequestOAIDPermission()) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(idSupplier.isSupported() ? "supported" : "not support"); //确认支持 OAID
                    buffer.append("|");
                    buffer.append("limited");
                    buffer.append("|");
                    buffer.append(idSupplier.isSupportRequestOAIDPermission() ? "support request permission" : "not support request permission"); //支持授权
                    doCallbacks(CODE_FAILED, MSG_OAID_IS_NULL + "(" + buffer.toString() + ")", "", System.nanoTime() - startTime);
                } else {
                    requestOAIDPermission();
                }
            } else {
                // Even an empty result is stored in the field, so it replaces any earlier value.
                oaid = idSupplier.getOAID();
                if (TextUtils.isEmpty(oaid)) {
                    doCallbacks(CODE_FAILED, MSG_OAID_IS_NULL, "", System.nanoTime() - startTime);
                } else {
                    // Without a provider, because init was not called or failed, the OAID is kept
                    // only in memory.
                    if (preferencesProvider != null) {
                        preferencesProvider.putString(PF_KEY, oaid);
                    }
                    doCallbacks(CODE_SUCCESS, MSG_SUCCESS, oaid, System.nanoTime() - startTime);
                }
            }

        } catch (Throwable throwable) {
            doCallbacks(CODE_FAILED, MSG_CODE_EXCEPTION, oaid, System.nanoTime() - startTime);
        }

    }

    /**
     * Set by any permission callback and read by the activity-destroy hook, which may run on
     * another thread; it is never reset to false.
     */
    volatile boolean permissionAnswered = false;

    /**
     * The lifecycle hook is registered before the request, so closing the permission activity
     * without an answer still ends the round with a failure.
     */
    private void requestOAIDPermission() {

        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.e(TAG, "onActivityDestroyed: "+activity );
                ((Application) context).unregisterActivityLifecycleCallbacks(this);
                // The hook has just removed itself on the first destroyed activity of any type, so
                // if another activity closes first, the watch ends without a report.
                if(IdsManager.this.permissionAnswered){
                    return;
                }
                if (activity instanceof PermissionTransparentActivity) {
                    doCallbacks(CODE_FAILED, MSG_INIT_ERROR_REQUEST_PERMISSION_NOT_CALLBACK, "", System.nanoTime() - startTime);
                }
            }
        });

        MdidSdkHelper.requestOAIDPermission(context, new IPermissionCallbackListener() {
            @Override
            public void onGranted(String[] permission) {
                // A grant runs getOaidInternal again: the certificate step is skipped once it has
                // succeeded, and startTime is left alone, so the duration covers the wait for the
                // user.
                IdsManager.this.permissionAnswered = true;
                getOaidInternal();
            }

            @Override
            public void onDenied(List<String> list) {
                IdsManager.this.permissionAnswered = true;
                doCallbacks(CODE_FAILED, MSG_INIT_ERROR_REQUEST_PERMISSION_DENY, "", System.nanoTime() - startTime);
            }

            @Override
            public void onAskAgain(List<String> list) {
                // Asking again is handled the same as a denial.
                IdsManager.this.permissionAnswered = true;
                doCallbacks(CODE_FAILED, MSG_INIT_ERROR_REQUEST_PERMISSION_DENY, "", System.nanoTime() - startTime);
            }
        });
    }

    /**
     * Suffix added to the package name to form the certificate asset's name.
     */
    public static final String ASSET_FILE_NAME_CERT = ".cert.pem";

    /**
     * Joins the asset's lines, each followed by '\n', and returns "" if the asset cannot be opened
     * or read.
     */
    private String loadPemFromAssetFile(Context context, String assetName) {
        try {
            InputStream is = context.getAssets().open(assetName);
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                builder.append(line).append('\n');
            }
            return builder.toString();
        } catch (Throwable e) {
            Log.e(TAG, "load cert failed");
        }
        return "";
    }
}
