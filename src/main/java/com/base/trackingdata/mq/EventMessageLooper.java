/*
 * Starts at most one daemon worker, which blocks on the shared queue and hands each message, in
 * arrival order, to EventMessageHandler; later startLooper calls return at once.
 */
package com.base.trackingdata.mq;

/**
 * 工作线程：从队列取出消息，交给 EventMessageHandler 串行处理
 */
public class EventMessageLooper {

    private static EventMessageLooper instance;
    private Thread thread;

    public static synchronized EventMessageLooper getInstance() {
        if (instance == null) {
            instance = new EventMessageLooper();
        }
        return instance;
    }

    public synchronized void startLooper() {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // Any Throwable other than an interrupt is swallowed, so one failing message
                    // does not stop the worker; interruption is the only way out of the loop.
                    try {
                        EventMessageHandler.getInstance().handleMessage(EventMessageQueue.getInstance().take());
                    } catch (InterruptedException e) {
                        return;
                    } catch (Throwable ignore) {
                    }
                }
            }
        }, "EventMessageLooper");
        thread.setDaemon(true);
        thread.start();
    }
}
