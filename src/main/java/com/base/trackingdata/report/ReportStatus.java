/*
 * Declares one notification for a successful upload and one for a failed one.
 */
package com.base.trackingdata.report;

/**
 * 上报结果，用于调整轮询间隔
 */
public interface ReportStatus {

    void reportSuccess();

    void reportFailure();
}
