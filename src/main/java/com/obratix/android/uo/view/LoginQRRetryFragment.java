/*
 * Shows a dialog with a single button that asks for a new login QR code. setConfigAndStart stores
 * the Activity and listener in static fields and shows a fresh instance. The base class then calls
 * getRootView for an orientation-specific layout and initFragmentView to bind the button. A tap
 * passes the button's view id to the listener and dismisses the dialog, and a configuration change
 * re-inflates and rebinds the layout.
 */
package com.obratix.android.uo.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obratix.android.uo.utils.ResourceUtil;
import com.obratix.android.uo.widget.BaseDialogFragment;

/**
 * Description：重新生成二维码
 */
public class LoginQRRetryFragment extends BaseDialogFragment {

    private final static String FRAGMENT_TAG = "LoginQRRetryFragment";
    /**
     * Static and shared by every instance; it is replaced on each start and in each getRootView
     * call.
     */
    private static Activity mActivity;
    /**
     * Static, so starting another dialog replaces the listener used by one already showing.
     */
    private static OnViewListener onViewListener; //提供外部调用

    private View.OnClickListener clickListener;

    private TextView btnQrcodeRetry;

    /**
     * 提供给外部使用的方法
     * @param mActivity Activity
     * @param onViewListener 接口回调
     */
    public static void setConfigAndStart(Activity mActivity, OnViewListener onViewListener){
        // An exception, for example from a null Activity, is printed and no dialog appears.
        try {
            LoginQRRetryFragment.mActivity = mActivity;
            LoginQRRetryFragment.onViewListener = onViewListener;
            LoginQRRetryFragment retryFragment = new LoginQRRetryFragment();
            retryFragment.show(LoginQRRetryFragment.mActivity.getFragmentManager(), FRAGMENT_TAG);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Takes the attached host so the resource lookups below resolve against it.
        mActivity = this.getActivity();
        View layout;
        // Landscape selects the _h layout and any other orientation the _v one, matching
        // onConfigurationChanged.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            layout = inflater.inflate(ResourceUtil.getLayoutId(mActivity,"bsgame_retry_qrlogin_layout_h"), null);
        }else {
            layout = inflater.inflate(ResourceUtil.getLayoutId(mActivity,"bsgame_retry_qrlogin_layout_v"), null);
        }
        return layout;
    }

    @Override
    public void initFragmentView() {
        btnQrcodeRetry = rootView.findViewById(ResourceUtil.getId(mActivity,"btn_qrcode_retry"));
        initViewClick();
    }

    private void initViewClick() {
        // Built on the first binding only and reused after each rotation.
        if (clickListener ==null){
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the tap is ignored and the dialog remains open.
                    if (onViewListener != null){
                        onViewListener.onClick(v.getId());
                        dismiss();
                    }
                }
            };
        }
        btnQrcodeRetry.setOnClickListener(clickListener);
    }

    public interface OnViewListener{
        void onClick(int viewID);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            rootView = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "bsgame_retry_qrlogin_layout_h"), null);
        }else {
            rootView = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "bsgame_retry_qrlogin_layout_v"), null);
        }
        // The new view replaces the dialog content, and the button is looked up again because the
        // previous reference points into the old layout.
        getDialog().setContentView(rootView);
        initFragmentView();
    }
}
