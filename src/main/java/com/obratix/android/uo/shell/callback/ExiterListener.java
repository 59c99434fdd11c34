/*
 * Callback with two exit-related notifications, onExit and onNo3rdExiterProvide.
 */
package com.obratix.android.uo.shell.callback;

public interface ExiterListener {

    void onExit();

    void onNo3rdExiterProvide();
}
