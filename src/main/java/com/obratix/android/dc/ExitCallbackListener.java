/*
 * Declares one no-argument onExit method through which implementers get the exit signal.
 */
package com.obratix.android.dc;

/**
 * 下线监听: told when the anti-addiction or tourist screen makes the game exit.
 */
public interface ExitCallbackListener {
    void onExit();
}
