/*
 * A dialog that shows the account-closing notice, with a link to the unregister protocol and
 * cancel and confirm buttons. Opening it requests the notice text through
 * ObraTixProxyHelper.initUnregisterAccount. Confirming calls applyUnregisterAccount, and every
 * outcome, including cancellation, goes to sdk.closeAccountListener when one is set. The dialog
 * then dismisses itself.
 */
package com.obratix.android.uo.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obratix.android.uo.AbsGameSdk;
import com.obratix.android.uo.ObraTixProxyHelper;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.shell.model.ObraTixError;
import com.obratix.android.uo.utils.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注销账号说明弹窗：拉取注销说明，确认后申请注销，结果交给 sdk.closeAccountListener
 */
public class CloseAccountDescDialogFragment extends BaseDialogFragment {

    private final AbsGameSdk sdk;
    private TextView tvTips;

    public CloseAccountDescDialogFragment(AbsGameSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "uo_close_account_desc_dialog"), container, false);
    }

    @Override
    public void initFragmentView() {
        // tvTips is bound before the notice request starts, because the success callback writes to
        // it.
        tvTips = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_close_account_tips"));
        rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_close_account_protocol"))
                .setOnClickListener(v -> sdk.showUnregisterAccountProtocol(getActivity()));
        rootView.findViewById(ResourceUtil.getId(getActivity(), "btn_close_account_cancel")).setOnClickListener(v -> {
            if (sdk.closeAccountListener != null) {
                // Cancelling reports error -104 to the listener, so the caller always receives an
                // outcome, then closes the dialog.
                sdk.closeAccountListener.onFailed(new ObraTixError(-104, "取消注销"));
            }
            dismissAllowingStateLoss();
        });
        rootView.findViewById(ResourceUtil.getId(getActivity(), "btn_close_account_confirm")).setOnClickListener(v -> apply());
        ObraTixProxyHelper.initUnregisterAccount(getActivity(), new CallbackListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                // The notice is read from the "ret" key. When it is missing or empty, the layout's
                // own text stays, and a failed request changes nothing on screen.
                String tips = bundle.getString("ret");
                if (!TextUtils.isEmpty(tips)) {
                    tvTips.setText(tips);
                }
            }

            @Override
            public void onFailed(ObraTixError error) {
            }
        }, sdk.getUserToken());
    }

    private void apply() {
        ObraTixProxyHelper.applyUnregisterAccount(getActivity(), sdk.getUserToken(), new CallbackListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                Bundle result = new Bundle();
                try {
                    // Repacks the result as one JSON string under "data", renaming closeTime to
                    // close_time. A missing closeTime becomes 0, and org.json drops a key whose
                    // value is null, so a missing voucher_no or tips is left out.
                    result.putString("data", new JSONObject().put("voucher_no", bundle.getString("voucher_no"))
                            .put("close_time", bundle.getLong("closeTime")).put("tips", bundle.getString("tips")).toString());
                } catch (JSONException ignore) {
                }
                if (sdk.closeAccountListener != null) {
                    sdk.closeAccountListener.onSuccess(result);
                }
                // dismissAllowingStateLoss does not throw when the callback arrives after the
                // activity has saved its state.
                dismissAllowingStateLoss();
            }

            @Override
            public void onFailed(ObraTixError error) {
                if (sdk.closeAccountListener != null) {
                    // The server error is passed to the listener unchanged, and the dialog closes
                    // after a failure as well.
                    sdk.closeAccountListener.onFailed(error);
                }
                dismissAllowingStateLoss();
            }
        });
    }
}
