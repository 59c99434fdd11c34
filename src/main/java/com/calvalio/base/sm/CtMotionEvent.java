/*
 * Converts Android touch events into compact records, one per pointer, for JSON reporting. from
 * dispatches by action: a down starts a new sequence and moves are throttled. An up that
 * MotionEventHelper judges a click is collapsed into the stored down record, relabelled as a
 * click. It reads and writes the sequence counters and moving flag held in MotionEventHelper, so
 * it relies on being called in event order on one thread.
 */
package com.calvalio.base.sm;

import android.view.MotionEvent;

import com.google.gson.annotations.SerializedName;

/**
 * 触摸事件，将原生TouchEvent抽取为字段精简的ct触摸事件
 */
public class CtMotionEvent{

    /**
     * These codes are what is serialized under "e"; the raw Android action goes to the transient
     * action field, which Gson skips.
     */
    public static final int REPORT_DOWN_ACTION = 1;
    public static final int REPORT_MOVE_ACTION = 2;
    public static final int REPORT_UP_ACTION = 3;
    public static final int REPORT_CLICK_ACTION = 4;
    public static final int REPORT_OTHER_ACTION = 0;

    @SerializedName("e")
    public int reportAction;

    public int x;

    public int y;

    // 事件发生点的本地时间戳，只取最后八位
    @SerializedName("tm")
    public int tsShort;

    // 触摸点id
    @SerializedName("tid")
    public int pointId;

    /**
     * seq counts down gestures; subSeq counts batches within a gesture, so a down batch has subSeq
     * 1 and the next kept batch 2.
     */
    public int seq;
    public int subSeq;

    public String hw;
    public String inputSource;
    public String deviceName;
    public String toolType;

    /**
     * ts is the full timestamp used for windowing and throttling and is kept out of JSON; interval
     * is set only on clicks.
     */
    public transient long ts;
    public transient int action;
    public long interval;


    /**
     * Returns null for cancel, for any other action and when a handler throws. Actions carrying
     * pointer-index bits, such as a second finger going down, match no case.
     */
    public static CtMotionEvent[] from(MotionEvent motionEvent, int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                try {
                    return onActionDown(motionEvent);
                } catch (Exception ignore) {
                }
                break;
            case MotionEvent.ACTION_UP:
                try {
                    return onActionUp(motionEvent);
                } catch (Exception ignore) {
                }
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    return onActionMove(motionEvent);
                } catch (Exception ignore) {
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                return null;
        }
        return null;

    }

    private static CtMotionEvent[] onActionDown(MotionEvent motionEvent) {
        MotionEventHelper.seq++;
        MotionEventHelper.subSeq = 0;
        // down事件重置is Moving为false
        MotionEventHelper.isMoving = false;
        return getEvents(motionEvent, MotionEvent.ACTION_DOWN);
    }

    /**
     * A click reuses the lastDownEvent object, with action -1 so it matches neither the down nor
     * the move checks. The down's records are removed from the buffer and task queues so only the
     * click remains. Down time 1000 and up time 1120 give interval 120.
     */
    private static CtMotionEvent[] onActionUp(MotionEvent motionEvent) {
        if (MotionEventHelper.isClickEvent(motionEvent)) {
            CtMotionEvent clickEvent = MotionEventHelper.lastDownEvent;
            clickEvent.action = -1;
            clickEvent.reportAction = CtMotionEvent.REPORT_CLICK_ACTION;
            clickEvent.interval = motionEvent.getEventTime() - motionEvent.getDownTime();
            CtMotionEvent[] result = new CtMotionEvent[]{clickEvent};
            MotionEventHelper.removeLastDownEvent();
            return result;
        }
        return getEvents(motionEvent, MotionEvent.ACTION_UP);
    }

    /**
     * The first move after a down passes and sets isMoving; later moves are dropped unless
     * MOVE_EVENT_TIME_STEP (400) has passed since the newest buffered event. A move 300 later is
     * dropped, one 450 later is kept. An empty buffer yields lastTs 0, so the move passes.
     */
    private static CtMotionEvent[] onActionMove(MotionEvent motionEvent) {
        if (MotionEventHelper.isMoving) {
            // 因为部分手机的move事件很高频，为减少数据量，
            long curTs = TsHelper.getCurTs();
            long lastTs = MotionEventHelper.getLastEventTs();
            long interval = curTs - lastTs;

            // 做下频控
            if (interval < MotionEventHelper.MOVE_EVENT_TIME_STEP) {
                return null;
            }
        } else {
            MotionEventHelper.isMoving = true;
        }
        return getEvents(motionEvent, MotionEvent.ACTION_MOVE);
    }

    private static CtMotionEvent[] getEvents(MotionEvent motionEvent, int actionFlag) {

        // Incremented before the try, so the counter advances even if building the records fails.
        MotionEventHelper.subSeq ++;

        try {
            int pointerCount = motionEvent.getPointerCount();
            CtMotionEvent[] result = new CtMotionEvent[pointerCount];
            long ts = TsHelper.getCurTs();
            // Keeps the last eight digits: 123456789012 gives 56789012.
            int tmShort = (int) (ts % 100000000L);
            String hwStr;
             // Height comes first, e.g. "2340_1080" in portrait.
             hwStr = String.format("%d_%d", GscDeviceEventManager.screenHeight, GscDeviceEventManager.screenWidth);

            for (int i = 0; i < pointerCount; i++) {
                result[i] = new CtMotionEvent();
                result[i].pointId = motionEvent.getPointerId(i);
                result[i].action = actionFlag;
                result[i].reportAction = getReportAction(actionFlag);
                result[i].x = (int) motionEvent.getX(i);
                result[i].y = (int) motionEvent.getY(i);
                result[i].tsShort = tmShort;
                result[i].ts = ts;
                result[i].seq = MotionEventHelper.seq;
                result[i].subSeq = MotionEventHelper.subSeq;
                result[i].hw = hwStr;

                // Moves leave these null, and the default Gson instance omits null fields from the
                // JSON.
                if (actionFlag == MotionEvent.ACTION_DOWN || actionFlag == MotionEvent.ACTION_UP) {
                    result[i].inputSource = TouchEventUtil.getSource(motionEvent);
                    result[i].deviceName = TouchEventUtil.getDeviceName(motionEvent);
                    result[i].toolType = TouchEventUtil.getToolType(motionEvent);
                }
            }
            return result;
        } catch (Throwable ignore) {
        }

        return null;
    }

    private static int getReportAction(int actionFlag) {
        switch (actionFlag) {
            case MotionEvent.ACTION_DOWN:
                return REPORT_DOWN_ACTION;
            case MotionEvent.ACTION_MOVE:
                return REPORT_MOVE_ACTION;
            case MotionEvent.ACTION_UP:
                return REPORT_UP_ACTION;
        }
        return REPORT_OTHER_ACTION;
    }

    /**
     * Leaves out the input-device fields and interval.
     */
    @Override
    public String toString() {
        return "CtMotionEvent{" +
                "pointId=" + pointId +
                ", action=" + action +
                ", reportAction=" + reportAction +
                ", x=" + x +
                ", y=" + y +
                ", tsShort=" + tsShort +
                ", ts=" + ts +
                ", seq=" + seq +
                ", subSeq=" + subSeq +
                ", hw='" + hw + '\'' +
                '}';
    }
}
