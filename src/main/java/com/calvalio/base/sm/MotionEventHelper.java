/*
 * Converts raw MotionEvents into CtMotionEvent records on a background looper and buffers the
 * recent ones. addEvent copies an event and posts it. handleMessage converts it, updates the
 * last-down and multi-pointer state, appends to the buffer and forwards to the manager. A
 * self-reposting task prunes the buffer every 1500 ms, and the buffer backs click detection, move
 * throttling and task backfill. The handler serializes updates to this static state.
 */
package com.calvalio.base.sm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Handler流程上保证串行处理
 */
public class MotionEventHelper {
    static final String TAG = "MotionEventManager";

    /**
     * Pruning runs every 1500 ms, so an event can stay buffered for up to about twice this long.
     */
    private static int EVENT_RETENTION_TIME = 1500;

    static int seq = 0;
    static int subSeq = 0;
    /**
     * Reset on each down, so the first move of a gesture skips the throttle.
     */
    static boolean isMoving = false;
    static int MOVE_EVENT_TIME_STEP = 400;

    // 只保存1500ms内的数据
    private static Deque<CtMotionEvent> eventList = new LinkedList<>();

    /**
     * Set when a non-down batch has more than one pointer and cleared on the next down; while set,
     * no up counts as a click.
     */
    static boolean hasMorePointer = false;

    /**
     * First pointer of the most recent down; it is reused as the click record.
     */
    static CtMotionEvent lastDownEvent;

    private static Handler mHandler;

    static void init(Looper looper) {
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                MotionEvent motionEvent = (MotionEvent) msg.obj;
                CtMotionEvent[] ctMotionEvents = CtMotionEvent.from(motionEvent, msg.what);
                // The copy obtained in addEvent belongs to this handler; from has already read
                // what it needs.
                motionEvent.recycle();
                if (ctMotionEvents == null || ctMotionEvents.length == 0) {
                    return;
                }

                // Click records carry action -1, so they match neither branch.
                int action = ctMotionEvents[0].action;
                if (action == MotionEvent.ACTION_DOWN) {
                    lastDownEvent = ctMotionEvents[0];
                    hasMorePointer = false;
                } else if (ctMotionEvents.length > 1) {
                    hasMorePointer = true;
                }

                for (CtMotionEvent ctMotionEvent : ctMotionEvents) {
                    eventList.add(ctMotionEvent);
                }
                GscDeviceEventManager.addMotionEvent(ctMotionEvents);
            }
        };

        // Starts the pruning loop, which then reposts itself indefinitely.
        mHandler.postDelayed(removeExpireEvent, EVENT_RETENTION_TIME);
    }

    public static void addEvent(MotionEvent motionEvent) {

        if (mHandler == null || motionEvent == null) {
            return;
        }
        // Copied because the framework may recycle the caller's event once dispatch returns.
        MotionEvent event = MotionEvent.obtain(motionEvent);
        if (event == null) {
            return;
        }

        Message msg = Message.obtain(mHandler);
        msg.obj = event;
        // getAction keeps pointer-index bits, so multi-finger down and up messages fall through in
        // CtMotionEvent.from.
        msg.what = event.getAction();
        mHandler.sendMessage(msg);
    }

    static long getLastEventTs() {
        if (eventList.size() == 0) {
            Log.e(TAG, "event list is empty, may error, please check!");
            return 0;
        }

        return eventList.getLast().ts;
    }

    /**
     * Removes from the oldest end until the first event inside the window. At time 5000, an event
     * at 3400 is removed, while one at 3600 is kept and ends the scan.
     */
    private static Runnable removeExpireEvent = new Runnable() {
        @Override
        public void run() {
            if (eventList.size() > 0) {
                Iterator<CtMotionEvent> iterator = eventList.iterator();
                long expireTime = TsHelper.getCurTs() - EVENT_RETENTION_TIME;
                while (iterator.hasNext()) {
                    CtMotionEvent ctMotionEvent = iterator.next();
                    if (ctMotionEvent == null) {
                        continue;
                    }
                    if (ctMotionEvent.ts > expireTime) {
                        break;
                    }
                    iterator.remove();
                }

            }

            // 延迟再清除一次
            mHandler.postDelayed(removeExpireEvent, EVENT_RETENTION_TIME);
        }
    };

    /**
     * Checks run in order. With a down at (100,200) and an up at (103,202) more than 150 after it,
     * the distance is about 3.6, below 4.5, so it is a click.
     */
    static boolean isClickEvent(MotionEvent motionEvent) {
        // 多指操作
        if (hasMorePointer) {
            return false;
        }

        // 上一个事件为Down
        if (lastIsActionDown(eventList)) {
            return true;
        }

        // 间隔时间不超过150ms 即为点击事件（上一个事件可能有效，但记录时间较长, 导致事件尚未被回收)
        if (lastDownEvent != null && (TsHelper.getCurTs() - lastDownEvent.ts) <= 150) {
           return true;
        }

        // 按下与结束时的像素距离小于长度时，为点击事件
        if (lastDownEvent != null) {
            float distance = getDistance(lastDownEvent, motionEvent.getX(), motionEvent.getY());
            if (distance < 4.5) {
                return true;
            }
        }

        return false;
    }

    static float getDistance(CtMotionEvent downEvent, float x, float y) {
        return (float) Math.sqrt(Math.pow(downEvent.x - x, 2) + Math.pow(downEvent.y - y, 2));
    }

    static boolean lastIsActionDown(Deque<CtMotionEvent> events) {
        if (events.size() == 0) {
            return false;
        }
        return events.getLast().action == MotionEvent.ACTION_DOWN;
    }

    static void removeLastDownEvent() {
        // 消除MotionEventHelper中事件数据
        removeLastDownEvent(eventList);

        // 消除各Task中的事件数据
        for (CaptureEventTask task : GscDeviceEventManager.getCaptureEventTasks().values()) {
            Deque<CtMotionEvent> ctMotionEvents = task.getMotionEvents();
            removeLastDownEvent(ctMotionEvents);
        }
    }

    /**
     * Pops from the tail every record sharing the last down's seq, the whole current gesture, and
     * stops at an earlier gesture.
     */
    static void removeLastDownEvent(Deque<CtMotionEvent> events) {
        // 找到down事件, 并删除
        CtMotionEvent ctMotionEvent;
        while ((ctMotionEvent = events.peekLast()) != null) {
            if (ctMotionEvent.seq == lastDownEvent.seq) {
                events.pollLast();
            } else {
                break;
            }
        }
    }

    /**
     * Scans the whole buffer without stopping early, skipping nulls; the list keeps buffer order.
     */
    static List<CtMotionEvent> getEventsAfterTime(long time) {
        List<CtMotionEvent> result = new ArrayList<>();
        Iterator<CtMotionEvent> iterator = eventList.iterator();
        while (iterator.hasNext()) {
            CtMotionEvent ctMotionEvent = iterator.next();
            if (ctMotionEvent != null) {
                if (ctMotionEvent.ts >= time) {
                    result.add(ctMotionEvent);
                }
            }
        }

        return result;
    }
}
