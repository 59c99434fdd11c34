/*
 * A Dialog subclass whose only addition is a constructor that passes a caller-chosen theme
 * resource to Dialog.
 */
package com.gs.general.base.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 通用弹窗，主题由调用方指定
 */
public class GenearlDialog extends Dialog {

    public GenearlDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
