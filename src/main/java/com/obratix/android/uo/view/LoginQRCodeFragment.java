/*
 * Shows a dialog asking the user to confirm a QR-code login for this app, with refuse and agree
 * buttons. Callers use setConfigAndStart, which stores the Activity and listener in static fields
 * and shows a new instance. The base class then calls getRootView to inflate a landscape or
 * portrait layout, and initFragmentView to bind the buttons and fill in the message. A button tap
 * passes the clicked view's id to the listener and dismisses the dialog, and a rotation
 * re-inflates and rebinds the layout.
 */
package com.obratix.android.uo.view;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obratix.android.uo.utils.ResourceUtil;
import com.obratix.android.uo.widget.BaseDialogFragment;

/**
 * Description：扫码登录授权弹窗
 */
public class LoginQRCodeFragment extends BaseDialogFragment {

    private final static String FRAGMENT_TAG = "LoginQRCodeFragment";
    /**
     * Static, so every instance shares it; each setConfigAndStart and getRootView call overwrites
     * it.
     */
    private static Activity mActivity;
    /**
     * Also static: a later start replaces the listener for any dialog already showing.
     */
    private static LoginQRCodeFragment.OnViewListener onViewListener; //提供外部调用

    private View.OnClickListener clickListener;

    private TextView tvGameInfo,btnRefuse,btnAgree;

    /**
     * 提供给外部使用的方法
     * @param mActivity Activity
     * @param onViewListener 接口回调
     */
    public static void setConfigAndStart(Activity mActivity, LoginQRCodeFragment.OnViewListener onViewListener){
        // Any exception, such as one from a null Activity, is printed and the dialog is not shown.
        try {
            LoginQRCodeFragment.onViewListener = onViewListener;
            LoginQRCodeFragment.mActivity = mActivity;
            LoginQRCodeFragment loginQRCodeFragment = new LoginQRCodeFragment();
            loginQRCodeFragment.show(LoginQRCodeFragment.mActivity.getFragmentManager(), FRAGMENT_TAG);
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
        // Replaces the static Activity with the one this fragment is attached to, so the resource
        // lookups below use the current host.
        mActivity = this.getActivity();
        View layout;
        // Landscape selects the _h layout and any other orientation the _v one;
        // onConfigurationChanged repeats this choice.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            layout = inflater.inflate(ResourceUtil.getLayoutId(mActivity,"bsgame_auth_qrlogin_layout_h"), null);
        }else {
            layout = inflater.inflate(ResourceUtil.getLayoutId(mActivity,"bsgame_auth_qrlogin_layout_v"), null);
        }
        return layout;
    }

    @Override
    public void initFragmentView() {
        tvGameInfo = rootView.findViewById(ResourceUtil.getId(mActivity,"tv_qrcode_game_info"));
        btnRefuse = rootView.findViewById(ResourceUtil.getId(mActivity,"btn_qrcode_refuse"));
        btnAgree = rootView.findViewById(ResourceUtil.getId(mActivity,"btn_qrcode_agree"));
        // Must run after the three lookups, because initViewClick uses both buttons.
        initViewClick();

        PackageManager packageManager = mActivity.getPackageManager();
        // The app's label is shown in a pink font tag, which Html.fromHtml renders into styled
        // text after the fixed prompt.
        String applicationLabel = packageManager.getApplicationLabel(mActivity.getApplicationInfo()).toString();
        StringBuffer gameInfoHtml = new StringBuffer();
        gameInfoHtml.append("您正在扫码登录 ");
        gameInfoHtml.append("<font color='#FF6699'>"+applicationLabel+"</font>");
        tvGameInfo.setText(Html.fromHtml(gameInfoHtml.toString()));
    }

    private void initViewClick() {
        // Created once and reused, so rebinding after a rotation attaches the same listener to the
        // new buttons.
        if (clickListener ==null){
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, taps do nothing and the dialog stays open; the caller
                    // tells refuse from agree by the view id it receives.
                    if (onViewListener != null){
                        onViewListener.onClick(v.getId());
                        dismiss();
                    }
                }
            };
        }
        btnRefuse.setOnClickListener(clickListener);
        btnAgree.setOnClickListener(clickListener);
    }

    public interface OnViewListener{
        void onClick(int viewID);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            rootView = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "bsgame_auth_qrlogin_layout_h"), null);
        }else {
            rootView = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "bsgame_auth_qrlogin_layout_v"), null);
        }
        // Swaps the dialog content for the new inflation and looks the views up again, because the
        // old references point into the discarded layout.
        getDialog().setContentView(rootView);
        initFragmentView();
    }
}
