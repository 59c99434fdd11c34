/*
 * Receives an event id together with its key-value map.
 */
package com.base.trackingdata.utils;

import java.util.Map;

/**
 * 测试用：PRODUCT 事件上报成功后打印其内容
 */
public interface TestPrintCallback {

    void print(String eventId, Map<String, String> kvs);
}
