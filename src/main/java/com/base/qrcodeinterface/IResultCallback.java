/*
 * Generic callback that delivers either a result of type T or a QrException.
 */
package com.base.qrcodeinterface;

/**
 * 扫码或编码的结果回调
 */
public interface IResultCallback<T> {

    void onSuccess(T result);

    void onFailed(QrException e);
}
