/*
 * A template for dialogs without a title: subclasses inflate their layout in getRootView and bind
 * controls in initFragmentView.
 */
package com.obratix.android.uo.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * UO 对话框基类：子类提供根视图并绑定控件
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public View rootView;

    public abstract View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initFragmentView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default theme for the STYLE_NO_TITLE style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initFragmentView runs, because subclasses look up their
        // controls through it.
        rootView = getRootView(inflater, container, savedInstanceState);
        initFragmentView();
        return rootView;
    }
}
