/*
 * Dialog-fragment form of the notification-permission prompt, marked deprecated. It has the same
 * buttons, tracking and one-second submit debounce as UOPushAuthActivity. It differs in three
 * ways: it dismisses instead of finishing, it checks for a detached activity, and it calls a
 * listener given through setCallbackListener rather than the helper's. getRootView inflates the
 * layout and initFragmentView looks up both views. onViewCreated then wires the clicks, which
 * needs those views already set.
 */
package com.obratix.android.uo.push;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obratix.android.uo.shell.callback.InitListener;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.ResourceUtil;
import com.obratix.android.uo.utils.UOTrackUtil;
import com.obratix.android.uo.widget.BaseDialogFragment;
import com.gs.push.core.PushService;

/**
 * 推送授权申请弹框的dialog
 *
 */
@Deprecated public class UOPushAuthFragment extends BaseDialogFragment {

    public static final String TAG = "GSCPushAuthFragment";

    private ImageView imgClose;
    private TextView tvSubmit;

    private boolean settingButtonAvailable = true;
    private boolean isButtonClicked = false;

    /**
     * Called from onDestroy; must be set non-null through setCallbackListener before the fragment
     * is destroyed.
     */
    InitListener mInitListener;

    public void setCallbackListener(InitListener callbackListener) {
        mInitListener = callbackListener;
    }

    @Override public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "obratix_push_layout_authorization"), container, false);
    }

    /**
     * View ids are resolved against the dialog's context, so getDialog() must already return a
     * dialog here.
     */
    @Override public void initFragmentView() {
        imgClose = rootView.findViewById(ResourceUtil.getId(getDialog().getContext(), "img_close"));
        tvSubmit = rootView.findViewById(ResourceUtil.getId(getDialog().getContext(), "tv_submit"));
    }

    /**
     * Same return-from-settings rule as the activity: once a button was tapped, resuming dismisses
     * the dialog.
     */
    @Override public void onResume() {
        super.onResume();
        LogUtils.i("PUSH::PushAuth.onResume");
        if (isButtonClicked) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * initEvent dereferences imgClose and tvSubmit, so initFragmentView must have run before this
     * callback.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        initEvent();
        UOTrackUtil.trackPushEvent("pushNotificationShow");
    }

    private void initEvent() {
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isButtonClicked = true;
                UOTrackUtil.trackPushEvent("pushNotificationClose");
                // dismissAllowingStateLoss lets the dismissal go ahead even after the host's state
                // was saved, instead of throwing.
                dismissAllowingStateLoss();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isButtonClicked = true;
                if (settingButtonAvailable) {
                    settingButtonAvailable = false;
                    // getActivity() is null once the fragment is detached; in that case the
                    // settings jump and its event are skipped, but the debounce still runs.
                    if (getActivity() != null && UOPushHelper.getInstance().checkGSPushCoreLib(getActivity().getApplication())) {
                        UOTrackUtil.trackPushEvent("pushNotificationSetting");
                        PushService.goToSystemSetting(getActivity());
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
     * Success is reported however the dialog goes away, whether closed, dismissed on resume or
     * torn down with its host.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        LogUtils.i("PUSH::onDestory--");
        LogUtils.i("initSucc.pushfragment.1--");
        mInitListener.onSuccess();
    }
}
