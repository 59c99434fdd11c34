/*
 * Builds ready-made dialogs with a shared style: a loading spinner, a one-button notice and a
 * two-button prompt. Each is set up so that neither the back key nor an outside touch can close
 * it, so its buttons or the caller decide when it closes. Texts that are empty or null fall back
 * to hidden views or to default string resources. Click callbacks go to an optional listener that
 * receives the dialog so it can dismiss it itself.
 */
package com.gs.general.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obratix.android.uo.utils.ResourceUtil;

public class GeneralDialogTemplates {

    public static Dialog createLoadingDialog(Context context) {
        final Dialog dialog = new GenearlDialog(
                context, ResourceUtil.getStyleId(context, "gs_general_dialog_common"));
        // Content is set from a layout looked up by name at runtime through ResourceUtil, so the
        // name must exist in the app's resources.
        dialog.setContentView(ResourceUtil.getLayoutId(context, "gs_base_layout_loadprogress"));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface NotifyDialogClickListener {
        public abstract void onConfirmClicked(Dialog dialog);
    }

    public static Dialog createNotifyDialog(Context context, String title, String msg,
                                            String confirmButtonText, final NotifyDialogClickListener listener) {
        final Dialog dialog = new GenearlDialog(context,
                ResourceUtil.getStyleId(context, "gs_general_dialog_common"));
        dialog.setContentView(ResourceUtil.getLayoutId(context, "gs_general_layout_notify_dialog"));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = dialog.findViewById(ResourceUtil.getId(context, "tv_title"));
        TextView tvMsg = dialog.findViewById(ResourceUtil.getId(context, "tv_msg"));
        TextView tvBtn = dialog.findViewById(ResourceUtil.getId(context, "tv_btn"));

        // An empty title is made INVISIBLE rather than GONE, so it still takes up its space and
        // the layout above the message stays the same.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
            tvMsg.setVisibility(View.VISIBLE);
        } else {
            // An empty message is removed from the layout with GONE and takes no space.
            tvMsg.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(confirmButtonText)) {
            tvBtn.setText(confirmButtonText);
        } else {
            // Passes a resource id, so TextView loads the default confirm text from the string
            // resource.
            tvBtn.setText(ResourceUtil.getStringId(context, "gs_general_confirm"));
        }

        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a listener, the dialog stays open until the listener closes it. With no
                // listener, the button only dismisses it.
                if (listener != null) {
                    listener.onConfirmClicked(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    public interface PromptDialogClickListener {
        public abstract void onPositiveClicked(Dialog dialog);

        public abstract void onNegativeClicked(Dialog dialog);
    }

    public static Dialog createPromptDialog(Context context, String title, String msg1, String msg2,
                                            String positiveButtonText, String negativeButtonText,
                                            final PromptDialogClickListener listener) {
        final Dialog dialog = new GenearlDialog(context,
                ResourceUtil.getStyleId(context, "gs_general_dialog_common"));
        dialog.setContentView(ResourceUtil.getLayoutId(context, "gs_general_layout_prompt_dialog"));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = dialog.findViewById(ResourceUtil.getId(context, "tv_title"));
        TextView tvMsg1 = dialog.findViewById(ResourceUtil.getId(context, "tv_msg1"));
        TextView tvMsg2 = dialog.findViewById(ResourceUtil.getId(context, "tv_msg2"));
        TextView tvPositive = dialog.findViewById(ResourceUtil.getId(context, "tv_positive"));
        TextView tvNegative = dialog.findViewById(ResourceUtil.getId(context, "tv_negative"));

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(msg1)) {
            tvMsg1.setText(msg1);
            tvMsg1.setVisibility(View.VISIBLE);
        } else {
            tvMsg1.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(msg2)) {
            tvMsg2.setText(msg2);
            tvMsg2.setVisibility(View.VISIBLE);
        } else {
            tvMsg2.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(positiveButtonText)) {
            tvPositive.setText(positiveButtonText);
        } else {
            tvPositive.setText(ResourceUtil.getStringId(context, "gs_general_confirm"));
        }

        if (!TextUtils.isEmpty(negativeButtonText)) {
            tvNegative.setText(negativeButtonText);
        } else {
            tvNegative.setText(ResourceUtil.getStringId(context, "gs_general_cancel"));
        }

        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener leaves the positive button doing nothing. Since the dialog can't
                // be cancelled, only the negative button closes it then.
                if (listener != null) {
                    listener.onPositiveClicked(dialog);
                }
            }
        });

        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The negative button dismisses the dialog only when there is no listener.
                    // Otherwise the listener must close the dialog itself.
                    listener.onNegativeClicked(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

}
