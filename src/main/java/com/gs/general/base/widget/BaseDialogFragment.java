/*
 * Hosts a full-screen dialog fragment whose subclasses supply the content view, the child-view
 * setup and the back-key handling. Creation sets the style and timing, onCreateView then makes the
 * window full screen, inflates through the subclass and installs a key listener. Lifecycle
 * callbacks add timed entries to a shared event list between trackStart in onCreate and trackEnd
 * in onDestroy, which reports them. show and dismiss go through paths that tolerate state loss and
 * log failures instead of throwing.
 */
package com.gs.general.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.base.router.launcher.Router;
import com.base.trackingdata.constants.LogLevel;
import com.gs.general.base.track.LogInterface;
import com.obratix.android.uo.utils.ResourceUtil;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Set in onCreateView from getRootView before initFragmentView runs, so subclasses can look up
     * their child views in it there.
     */
    public View rootView;

    /**
     * Each entry is a one-key map from lifecycle event name to milliseconds since the previous
     * entry. trackStart clears the list, and trackEnd serializes it.
     */
    protected Vector<Map<String, String>> events = new Vector<>();
    /**
     * Above zero only between trackStart and trackEnd. trackEnd sets it to -1, so any later
     * trackEvent records nothing.
     */
    protected long started;
    protected long elapsed;
    protected long last;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Timing starts before super.onCreate, so the first recorded interval covers only this
        // fragment's own creation.
        trackStart();
        trackEvent("onCreate");
        super.onCreate(savedInstanceState);
        Router.getInstance().inject(this);
        // The style has to be set here, before the dialog is built, for the full-screen theme to
        // apply to it.
        setStyle(DialogFragment.STYLE_NO_TITLE, ResourceUtil.getStyleId(this.getActivity(), "gsc_style_DialogFullScreen"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        trackEvent("onCreateView");
        // Runs before the subclass inflates its view. The null checks inside skip this step when
        // no dialog or window exists.
        this.initFullScreen();
        rootView = getRootView(inflater, container, savedInstanceState);
        initFragmentView();
        // Installed after the view is built. The method returns early if there is no dialog, and
        // then the back key gets no custom handling.
        setOnKeyListener();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        trackEvent("onViewCreated");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        trackEvent("onActivityCreated");
    }

    @Override
    public void onPause() {
        super.onPause();
        trackEvent("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        trackEvent("onResume");
    }

    @Override
    public void onDestroy() {
        trackEvent("onDestroy");
        // trackEnd reports the events and sets started to -1, so no later trackEvent calls add
        // anything.
        trackEnd();
        super.onDestroy();
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }

    /**
     * Both dismiss paths use the state-loss-tolerant call. An exception is logged under a dismiss
     * error id instead of being thrown to the caller.
     */
    @Override
    public void dismiss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            logData("BaseDialogFragment_dismiss_error", "BaseDialogFragment", e.getMessage(), "0", e.getMessage());
        }
    }

    public abstract View getRootView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState);

    private void initFullScreen() {
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            Window window = this.getDialog().getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog fills the screen. The params only take effect at setAttributes below.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // A transparent status bar lets the content show through.
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // Below KitKat only the layout flags are set. From KitKat on, the navigation bar is
            // also hidden, and sticky immersive mode lets it reappear briefly on swipe.
            window.getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            window.setAttributes(lp);
        }
    }

    /**
     * 初始化子view
     */
    public abstract void initFragmentView();

    /***解决事件多次分发***/
    public static long lastDownTime = 0;

    /**
     * Uses a static field, so every instance in the process shares the last seen down time. The
     * down and up events of one key press share a down time, so only the first one passes. For
     * example, down then up with down time 5000 give true and then false.
     */
    public static boolean isDispatchEvent(long downTime) {
        if (downTime != lastDownTime) {
            lastDownTime = downTime;
            return true;
        }
        return false;
    }

    public abstract void onKeyBackEvent();

    private void setOnKeyListener() {
        if (getDialog() == null) {
            return;
        }
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is always consumed by returning true, so the dialog's default
                // cancel never runs. onKeyBackEvent fires once per press because of
                // isDispatchEvent.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    long downTime = event.getDownTime();
                    if (isDispatchEvent(downTime)) {
                        onKeyBackEvent();
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return false;
                }
                return false;
            }
        });

    }

    protected void trackStart() {
        events.clear();
        // last is reset along with started, so the first trackEvent measures from this moment.
        last = started = System.currentTimeMillis();
        Map<String, String> params = new HashMap<String, String>();
        params.put("started", String.valueOf(started));
        com.base.trackingdata.Track.getInstance().reportCustomEvent(false, this.getClass().getSimpleName(), "APM-VIEW-START",
                this.getClass().getSimpleName(), LogLevel.normal.getLevel(), params);
    }

    protected void trackEnd() {
        if (started > 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("started", String.valueOf(started));
            // Gives a JSON array of one-key objects, for example
            // [{"onCreate":"2"},{"onCreateView":"48"}].
            params.put("events", new Gson().toJson(events));
            com.base.trackingdata.Track.getInstance().reportCustomEvent(false, this.getClass().getSimpleName(), "APM-VIEW-EVENTS",
                    this.getClass().getSimpleName(), LogLevel.normal.getLevel(), params);
            params = new HashMap<String, String>();
            params.put("started", String.valueOf(started));
            // Total lifetime in milliseconds, measured from trackStart to this call.
            params.put("elapsed", String.valueOf(System.currentTimeMillis() - started));
            com.base.trackingdata.Track.getInstance().reportCustomEvent(false, this.getClass().getSimpleName(), "APM-VIEW-END",
                    this.getClass().getSimpleName(), LogLevel.normal.getLevel(), params);
        }
        started = -1;
    }

    protected void trackEvent(String event) {
        if (started > 0) {
            // Example: last at 1000 and a call at 1048 record {"onCreateView":"48"} and move last
            // to 1048.
            elapsed = System.currentTimeMillis() - last;
            last = System.currentTimeMillis();
            events.add(Collections.singletonMap(event, String.valueOf(elapsed)));
        }
    }

    public void logData(String eventId, String pageName,
                        String result, String code, String message) {
        try {
            Map<String, String> logDataMap = new HashMap<String, String>();
            logDataMap.put("pageName", pageName);
            logDataMap.put("result", result);
            logDataMap.put("code", code);
            logDataMap.put("message", message);
            // Any exception while building or sending the log is swallowed, so logging can't break
            // the dismiss or show paths that call this method.
            new LogInterface().logData(eventId, pageName, "3", logDataMap);
        } catch (Exception e) {
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Oreo on, show is skipped once the manager has saved state or been
                // destroyed, which avoids the exception that super.show would throw.
                if (manager.isStateSaved() || manager.isDestroyed()) {
                    return;
                }
                super.show(manager, tag);
            } else {
                // Before Oreo, the manager can't be asked about saved state. So this sets by
                // reflection the private flags that super.show sets, then commits with
                // commitAllowingStateLoss, which unlike commit doesn't throw after state is saved.
                setBooleanField("mDismissed", false);
                setBooleanField("mShownByMe", true);
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            logData("BaseDialogFragment_show_error", "BaseDialogFragment", e.getMessage(), "0", e.getMessage());
        }
    }

    private void setBooleanField(String fieldName, boolean value) {
        try {
            // getDeclaredField looks only in DialogFragment itself, where these private fields are
            // declared. A failed lookup prints the stack trace and the show goes on.
            Field field = DialogFragment.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.setBoolean(this, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
