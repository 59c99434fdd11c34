/*
 * Wraps another Runnable so that running it skips a null delegate and prints, rather than
 * propagates, any Throwable it throws.
 */
package com.base.commonRisk.utils;

public class GuardRunnable implements Runnable {

    private final Runnable delegate;


    public GuardRunnable(Runnable delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void run() {
        try {
            if (this.delegate != null) {
                this.delegate.run();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
