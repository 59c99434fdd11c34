/*
 * A lazily created singleton that builds LoadProgressDialog instances which back press and outside
 * touch cannot cancel. showProgress also displays the dialog, while getProgress returns it unshown
 * for the caller to manage. Both go through the private builder, which returns null for a null
 * context or when construction throws.
 */
package com.gs.general.base.utils;

import android.content.Context;

/**
 * Dialog UTIL , show progressBar
 *
 */

public class DialogUtil {

    private static DialogUtil instance;

    public static synchronized DialogUtil getInstance() {
        if (instance == null) {
            synchronized (DialogUtil.class) {
                if (instance == null)
                    instance = new DialogUtil();
            }
        }
        return instance;
    }


    /**
     * Nothing is shown when the builder returns null.
     */
    public void showProgress(Context context) {
        LoadProgressDialog progress = showProgress(context, false);
        if (progress != null) {
            progress.show();
        }
    }


    public LoadProgressDialog getProgress(Context context) {
        return showProgress(context, false);
    }

    /**
     * @param context
     * @param isMust  是否可取消/点击外部关闭
     * @return
     */
    private LoadProgressDialog showProgress(Context context, boolean isMust) {
        if (context == null) {
            return null;
        }

        try {

            LoadProgressDialog progress = new LoadProgressDialog(context, isMust);
            // Both callers pass false, and the dialog's onCreate applies the same flags again, so
            // the dialog stays open until it is dismissed in code.
            progress.setCancelable(isMust);
            progress.setCanceledOnTouchOutside(isMust);
            return progress;
        } catch (Throwable e) {
        }


        return null;
    }
}
