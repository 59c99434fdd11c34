/*
 * Single-method callback that reports one OAID lookup: status, message, the id, and elapsed time.
 */
package com.base.oaid;

/**
 * OAID 结果回调：code 0 成功，-1 失败；durationNanos 为获取耗时（纳秒）
 */
public interface OaidCallback {
    void onResult(int code, String msg, String oaid, long durationNanos);
}
