/*
 * One-method callback interface carrying a risk result as JSON text.
 */
package com.base.commonRisk.callback;

/**
 * 风控结果回调，json 为 null 表示没有结果
 */
public interface RiskResultCallback {
    void result(String json);
}
