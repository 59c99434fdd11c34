/*
 * Collects touch and sensor events for one trigger over a time window and reports them in batches.
 * onStart fixes the window from a backtrace before now to captureTime after it, seeds the motion
 * queue with already buffered touches and schedules expiry. The manager then feeds events through
 * addMotionEvent and addSensorEvent, and once a queue reaches its limit report drains a batch to
 * the manager. onExpired runs once: it removes the task and flushes what remains, and isRemoved
 * makes later input a no-op.
 */
package com.calvalio.base.sm;

import android.os.Handler;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class CaptureEventTask {

    public void onStart(String triggerId, int captureTime, Map<String, String> extra) {
        try {
            long curTs = TsHelper.getCurTs();
            // 提前获取一下查看发生在触发事件时间前一定时间的数据
            long preEventTime = GscDeviceEventManager.getBacktraceTime();
            // With curTs 10000, a backtrace of 1000 and captureTime 3000, the window spans 9000 to
            // 13000.
            startTime = curTs - preEventTime;
            endTime = curTs + captureTime;
            this.triggerId = triggerId;

            // A null extra is replaced so the ids below can always be stored; a map passed in is
            // written to directly, so the caller's map gains these keys.
            if (extra == null) {
                extra = new HashMap<>();
            }
            this.extra = extra;
            extra.put("taskId", UUID.randomUUID().toString());
            extra.put("trigger_id", triggerId);

            // The uuid is the timestamp, four random digits and the trigger id without
            // underscores: 10000, 4321 and "a_b" give "100004321_ab".
            String prefixUUID = String.valueOf(curTs);
            String middleUUID = getRandomUUID();
            String suffixUUID = triggerId.replace("_", "");
            String uuid = prefixUUID + middleUUID;
            uuid = String.format("%s_%s",uuid, suffixUUID);
            extra.put("trigger_uuid", uuid);

            // Backfill can only reach touches MotionEventHelper still holds, since its buffer is
            // pruned periodically.
            List<CtMotionEvent> startEvents = MotionEventHelper.getEventsAfterTime(startTime);
            motionEventDeque.addAll(startEvents);
        } catch (Exception ignore) {
        }

        // 上报结束
        // This is posted even if the setup above threw, and fires 500 ms after endTime. onExpired
        // ignores repeat calls, so the timer and a late event cannot both flush.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onExpired();
            }
        }, captureTime + 500);
    }

    /**
     * nextInt(8999) plus 1000 gives a four-digit string from 1000 to 9998.
     */
    public String getRandomUUID() {
        String uuid = "0000";
        try {
            uuid = "" + (new Random().nextInt(9000 - 1) + 1000);
        } catch (Exception e) {
            uuid = "0000";
        }

        return uuid;
    }

    public void addMotionEvent(CtMotionEvent[] ctMotionEvents) {

        if (isRemoved.get()) {
            return;
        }

        // Only the first element is checked, because getEvents stamps every pointer of a batch
        // with the same ts.
        if (ctMotionEvents == null || ctMotionEvents[0] == null) {
            return;
        }
        // A batch past endTime ends the task instead of being added, so that batch itself is not
        // reported.
        if (ctMotionEvents[0].ts > endTime) {
            onExpired();
            return;
        }

        for (CtMotionEvent ctMotionEvent : ctMotionEvents) {
            motionEventDeque.add(ctMotionEvent);
        }
        // 如果数量未达到最大值，继续采集
        if (motionEventDeque.size() >= maxMotionEventCount) {
            CtMotionEvent lastEvent = motionEventDeque.peekLast();
            if (lastEvent.action == MotionEvent.ACTION_DOWN) {
                return;
            }
            // 防止误判为move事件，减少move事件频控时间
            if (lastEvent.action == MotionEvent.ACTION_MOVE &&
                    lastEvent.ts - MotionEventHelper.lastDownEvent.ts < 150L
            ) {
                return;
            }

            // 触发上报
            report(false, false);
        }
    }

    public void addSensorEvent(CtSensorEvent ctSensorEvent) {
        if (isRemoved.get()) {
            return;
        }
        sensorEventDeque.add(ctSensorEvent);
        // 如果数量未达到最大值，继续采集
        if (sensorEventDeque.size() >= maxSensorEventCount) {
            // 触发上报
            report(false, true);
        }
    }

    /**
     * Expiry drains both queues fully. Otherwise a motion-triggered report takes at most
     * maxMotionEventCount motions, while a sensor-triggered one takes only the leading run of
     * clicks, and both take at most maxSensorEventCount sensors. Synchronized so two reports
     * cannot drain the queues at once.
     */
    synchronized void report(boolean isExpire, boolean isSensorTrigger) {
        try {
            // 上报当前信息
            List<CtMotionEvent> motionEventResult = null;
            List<CtSensorEvent> sensorEventResult = null;
            if (isExpire) {
                // 如果过期，剩余的值全部上报
                if (!motionEventDeque.isEmpty()) {
                    motionEventResult = new ArrayList<>(motionEventDeque.size());
                    motionEventResult.addAll(motionEventDeque);
                    motionEventDeque.clear();
                }
                if (!sensorEventDeque.isEmpty()) {
                    sensorEventResult = new ArrayList<>(sensorEventDeque.size());
                    sensorEventResult.addAll(sensorEventDeque);
                    sensorEventDeque.clear();
                }
            } else {
                // 如果是传感器触发的上报，只上报队首连续的点击事件
                if (isSensorTrigger) {
                    motionEventResult = new ArrayList<>();
                    CtMotionEvent ctMotionEvent;
                    // Stops at the first non-click: a queue of click, click, move, click yields
                    // two clicks and leaves the move at the head.
                    while ((ctMotionEvent = motionEventDeque.peek()) != null) {
                        if (ctMotionEvent.reportAction == CtMotionEvent.REPORT_CLICK_ACTION) {
                            motionEventResult.add(motionEventDeque.poll());
                        } else {
                            break;
                        }
                    }
                } else {
                    int motionEventSize = Math.min(motionEventDeque.size(), maxMotionEventCount);
                    if (motionEventSize > 0) {
                        motionEventResult = new ArrayList<>(motionEventSize);
                        for (int i = 0; i < motionEventSize; i++) {
                            motionEventResult.add(motionEventDeque.poll());
                        }
                    }
                }

                int sensorEventSize = Math.min(sensorEventDeque.size(), maxSensorEventCount);
                if (sensorEventSize > 0) {
                    sensorEventResult = new ArrayList<>(sensorEventSize);
                    for (int i = 0; i < sensorEventSize; i++) {
                        sensorEventResult.add(sensorEventDeque.poll());
                    }
                }
            }

            // An empty click list from a sensor trigger is non-null, so it still reaches
            // reportEvent, which then leaves out the touch key.
            if (motionEventResult == null && sensorEventResult == null) {
                return;
            }

            GscDeviceEventManager.reportEvent(motionEventResult, sensorEventResult, extra);
        } catch (Exception ignore) {
        }
    }

    /**
     * getAndSet makes expiry one-shot. Removing the task first lets the manager unregister sensors
     * when it was the last one.
     */
    void onExpired() {
        if(isRemoved.getAndSet(true)) {
            return;
        }
        GscDeviceEventManager.removeCaptureEventTask(this);
        // 上报最终的所有剩余数据
        report(true, false);
    }

    /**
     * Exposed so MotionEventHelper.removeLastDownEvent can strip a gesture that turned into a
     * click from this queue.
     */
    Deque<CtMotionEvent> getMotionEvents() {
        return motionEventDeque;
    }

    private Deque<CtMotionEvent> motionEventDeque = new LinkedList<>();
    private Deque<CtSensorEvent> sensorEventDeque = new LinkedList<>();
    private int maxMotionEventCount;
    private int maxSensorEventCount;
    private long startTime;
    private long endTime;
    /**
     * Key of this task in the manager's map; it stays null until onStart runs, and
     * removeCaptureEventTask looks the task up by it.
     */
    public String triggerId;
    private Map<String, String> extra;
    private Handler mHandler;
    private AtomicBoolean isRemoved = new AtomicBoolean(false);

    /**
     * Limits are copied at creation, so a later provider change does not affect a running task.
     */
    CaptureEventTask(Handler handler, int maxMotionEventCount, int maxSensorEventCount) {
        this.mHandler = handler;

        this.maxMotionEventCount = maxMotionEventCount;
        this.maxSensorEventCount = maxSensorEventCount;
    }
}
