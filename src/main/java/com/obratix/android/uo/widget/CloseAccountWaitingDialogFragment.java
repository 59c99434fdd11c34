/*
 * Shows a pending account-closure notice during login and turns the user's choice into the login
 * outcome. The tips text joins the server's tips with the day the closure takes effect. Continuing
 * reports login failure 500101 to the listener. Revoking calls cancelUnregisterAccount with the
 * user's token; on success the same listener and user go on to doGetBSOpenId so login continues,
 * and on failure the error goes to the listener. Each path dismisses the dialog once the listener
 * has its next step.
 */
package com.obratix.android.uo.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obratix.android.uo.ObraTixProxyHelper;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.model.UserParam;
import com.obratix.android.uo.shell.callback.UserStatusListener;
import com.obratix.android.uo.shell.model.ObraTixError;
import com.obratix.android.uo.utils.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 账号注销申请中弹窗：撤销注销则重新绑定会话继续登录，否则登录失败（500101）
 */
public class CloseAccountWaitingDialogFragment extends BaseDialogFragment {

    /**
     * Login listener: it gets onLoginFailed on continue or on a failed revoke, or is passed on to
     * doGetBSOpenId after a successful revoke.
     */
    private final UserStatusListener listener;
    private final UserParam user;

    public CloseAccountWaitingDialogFragment(UserStatusListener listener, UserParam user) {
        this.listener = listener;
        this.user = user;
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "uo_close_account_waiting_dialog"), container, false);
    }

    @Override
    public void initFragmentView() {
        TextView tvTips = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_close_account_waiting_tips"));
        // close_time is multiplied by 1000 because Date takes milliseconds; only the day is shown,
        // formatted with Locale.CHINA.
        String closeDay = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(user.close_time * 1000));
        // Null or empty tips leave only the closure line; otherwise the tips come first, then a
        // newline, so tips "A" gives "A\n注销将于 <day> 生效".
        tvTips.setText((TextUtils.isEmpty(user.tips) ? "" : user.tips + "\n") + "注销将于 " + closeDay + " 生效");
        rootView.findViewById(ResourceUtil.getId(getActivity(), "btn_close_account_continue")).setOnClickListener(v -> {
            listener.onLoginFailed(new ObraTixError(500101, "账号注销申请中"));
            // dismissAllowingStateLoss lets the dismiss go through even after the activity has
            // saved its state.
            dismissAllowingStateLoss();
        });
        rootView.findViewById(ResourceUtil.getId(getActivity(), "btn_close_account_revoke")).setOnClickListener(v ->
                ObraTixProxyHelper.cancelUnregisterAccount(getActivity(), user.user_token, new CallbackListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // 撤销成功后重新绑定会话，完成登录
                        ObraTixProxyHelper.doGetBSOpenId(getActivity(), listener, user);
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onFailed(ObraTixError error) {
                        listener.onLoginFailed(error);
                        dismissAllowingStateLoss();
                    }
                }));
    }
}
