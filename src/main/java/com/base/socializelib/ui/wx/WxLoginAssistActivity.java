/*
 * Starts a WeChat login through WxLoginHandler and stays open until a result broadcast arrives,
 * then forwards the outcome to the listener handed to start(). start() must run first, because
 * appId and loginListener are static fields that onCreate and the receiver read. mResultReceiver
 * sets mHasGetResult, which the delayed check posted from onResume tests. If the user comes back
 * without a result, that check reports failure after a grace period.
 */
package com.base.socializelib.ui.wx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.base.socializelib.handler.WxLoginHandler;
import com.base.socializelib.interfcace.ILoginListener;
import com.base.socializelib.ui.BaseWXLoginEntryActivity;
import com.obratix.android.uo.utils.ResourceUtil;

/**
 * 用于接收微信登录结果
 */

public class WxLoginAssistActivity extends Activity {

    WxLoginHandler loginHandler;

    /**
     * Static and set by start() before the activity launches, so onCreate can hand it to the new
     * WxLoginHandler.
     */
    private static String appId;

    public static final String ACTION_RESULT = "com.base.login.wechat.result";

    public static final String BUNDLE_STATUS_CODE = "status_code";

    public static final String BUNDLE_STATUS_MSG = "status_msg";

    protected boolean mHasGetResult = false;
    /**
     * Static and shared by every instance; each outcome, from the receiver or from the onResume
     * timeout, is reported through it.
     */
    private static ILoginListener loginListener;
    /**
     * True only after a fresh creation, so the onResume that follows onCreate directly is not
     * taken as a return from WeChat.
     */
    private boolean mIsFirstIntent;


    /**
     * Stores the listener and app id before launching the activity, because onCreate reads both;
     * the zero transition suppresses the launch animation.
     */
    public static void start(Activity activity, String app_id, ILoginListener iLoginListener) {
        loginListener = iLoginListener;
        appId = app_id;
        BaseWXLoginEntryActivity.setmAppId(appId);
        activity.startActivity(new Intent(activity, WxLoginAssistActivity.class));
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            IntentFilter filter = new IntentFilter(ACTION_RESULT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Below API 33 the flag does not exist: the signature permission declared in the
                // manifest keeps out broadcasts from other apps, as the flag does.
                registerReceiver(mResultReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The receiver is registered before the login starts, so a result broadcast sent any time
        // after this reaches mResultReceiver.
        loginHandler = new WxLoginHandler(this, appId);
        loginHandler.login("WEIXIN", loginListener);

        // A non-null saved state means the activity was recreated, so the next onResume already
        // counts as a return and starts the timeout.
        if (savedInstanceState == null) {
            mIsFirstIntent = true;
        } else {
            mIsFirstIntent = false;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mIsFirstIntent) {
            mIsFirstIntent = false;
            return;
        }
        if (mHasGetResult) {
            return;
        }
        // Coming back with no result counts as failure: a result still has 1500 ms to arrive, then
        // the activity finishes and the listener hears of the failure.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mHasGetResult) {
                    return;
                }
                finish();
                loginListener.onFailure("WEIXIN", getString(ResourceUtil.getStringId(WxLoginAssistActivity.this, "login_failed")));
            }
        }, 1500);
    }

    /**
     * mHasGetResult is set before anything else, so a pending delayed failure check returns
     * without acting. Code 200 passes status_msg to onWeChatLoginSuccess; 201 and 202 both report
     * the same failure text. Any other code, including the default -1 when the extra is missing,
     * finishes the activity without calling the listener.
     */
    private BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data != null) {
                mHasGetResult = true;
                WxLoginAssistActivity.this.finish();
                int status_code = data.getIntExtra(BUNDLE_STATUS_CODE, -1);
                String status_msg = data.getStringExtra(BUNDLE_STATUS_MSG);
                if (status_code == 200) {
                    loginListener.onWeChatLoginSuccess(status_msg);
                } else if (status_code == 202) {
                    loginListener.onFailure("WEIXIN", getString(ResourceUtil.getStringId(WxLoginAssistActivity.this, "login_failed")));
                } else if (status_code == 201) {
                    loginListener.onFailure("WEIXIN", getString(ResourceUtil.getStringId(WxLoginAssistActivity.this, "login_failed")));
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering can throw IllegalArgumentException if registration failed in onCreate;
        // that exception is caught here.
        loginHandler.release();
        try {
            unregisterReceiver(mResultReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
