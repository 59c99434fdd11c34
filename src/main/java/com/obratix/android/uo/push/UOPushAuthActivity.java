/*
 * Shows a full-screen prompt asking the user to allow notifications. It records show, close and
 * settings events through UOTrackUtil. Close finishes at once. Submit opens the system
 * notification settings when the push library check passes, and the activity then finishes when
 * the user comes back. Whatever way it ends, onDestroy calls UOPushHelper's stored mInitListener,
 * which lets a waiting init flow continue. For that reason checkPopAuthDialog must set the
 * listener before it launches this activity.
 */
package com.obratix.android.uo.push;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.ResourceUtil;
import com.obratix.android.uo.utils.UOTrackUtil;
import com.gs.push.core.PushService;

/**
 * 推送授权申请弹框的activity
 *
 */
public class UOPushAuthActivity extends Activity {

    public static final String TAG = "UOPushAuthActivity";

    private ImageView imgClose;
    private TextView tvSubmit;

    private boolean settingButtonAvailable = true;
    private boolean isButtonClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("pushActivity.onCreate--");
        // The layout and view ids are looked up by resource name, so the named resources must
        // exist in the app package.
        setContentView(ResourceUtil.getLayoutId(this, "obratix_push_layout_authorization"));

        imgClose = findViewById(ResourceUtil.getId(this, "img_close"));
        tvSubmit = findViewById(ResourceUtil.getId(this, "tv_submit"));

        initEvent();
        UOTrackUtil.trackPushEvent("pushNotificationShow");
    }

    /**
     * onResume also runs on first display, when isButtonClicked is still false. After submit has
     * sent the user to system settings, returning here closes the prompt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i("pushActivity.onResume--");
        if (isButtonClicked) {
            finish();
        }
    }

    private void initEvent() {
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isButtonClicked = true;
                UOTrackUtil.trackPushEvent("pushNotificationClose");
                finish();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isButtonClicked = true;
                // Debounce: the first tap clears the flag, and any tap in the next 1000 ms is only
                // logged. The Handler is created in onClick on the main thread, so the reset runs
                // there too.
                if (settingButtonAvailable) {
                    settingButtonAvailable = false;
                    // If the check fails nothing opens and no pause/resume happens, so the prompt
                    // stays until closed even though isButtonClicked is now true.
                    if (UOPushHelper.getInstance().checkGSPushCoreLib(getApplication())) {
                        UOTrackUtil.trackPushEvent("pushNotificationSetting");
                        PushService.goToSystemSetting(UOPushAuthActivity.this);
                    }
                    // 防止按钮被连续点击
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            settingButtonAvailable = true;
                        }
                    }, 1000);
                } else {
                    LogUtils.i("PUSH::按钮点击太过频繁，拦截");
                }
            }
        });
    }

    /**
     * Signals success on every destruction path, whether by close, by return from settings or by
     * system finish.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        LogUtils.i("initSucc.pushActivity.1--");
        UOPushHelper.getInstance().mInitListener.onSuccess();
    }
}
