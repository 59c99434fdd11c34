/*
 * Holds pending messages in an unbounded FIFO queue: put drops null and never blocks, while take,
 * visible only inside the mq package, blocks until a message arrives.
 */
package com.base.trackingdata.mq;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 埋点消息队列
 */
public class EventMessageQueue {

    private static EventMessageQueue instance;
    private final LinkedBlockingQueue<EventMessage> queue = new LinkedBlockingQueue<>();

    public static synchronized EventMessageQueue getInstance() {
        if (instance == null) {
            instance = new EventMessageQueue();
        }
        return instance;
    }

    public void put(EventMessage message) {
        if (message != null) {
            queue.offer(message);
        }
    }

    EventMessage take() throws InterruptedException {
        return queue.take();
    }
}
