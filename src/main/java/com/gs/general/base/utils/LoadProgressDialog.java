/*
 * A progress dialog themed by the style "gs_base_dialog" and filled with the layout
 * "gs_base_layout_loadprogress", both looked up by name through ResourceUtil. The cancel flag
 * given to the constructor is applied when the dialog is created.
 */
package com.gs.general.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.obratix.android.uo.utils.ResourceUtil;

public class LoadProgressDialog extends Dialog {

    private boolean canCancel;
    private Context mContext;

    public LoadProgressDialog(Context context, boolean canCancel) {
        super(context, ResourceUtil.getStyleId(context, "gs_base_dialog"));
        this.canCancel = canCancel;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_base_layout_loadprogress"));
        // Reapplies the constructor's flag at creation, so the dialog follows it even when the
        // caller does not set it.
        setCancelable(canCancel);
        setCanceledOnTouchOutside(canCancel);
    }
}
