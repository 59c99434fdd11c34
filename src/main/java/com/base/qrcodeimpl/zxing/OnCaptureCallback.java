package com.base.qrcodeimpl.zxing;

/**
 * 相机识别结果回调
 */
public interface OnCaptureCallback {

    /**
     * @return true 表示结果已处理，停止继续识别；false 继续识别下一帧
     */
    boolean onResultCallback(String result);
}
