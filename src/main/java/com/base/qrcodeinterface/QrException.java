/*
 * Carries a numeric failure code next to the message, so callbacks can branch on the code. The
 * predefined codes are distinct negative values from -1 to -8.
 */
package com.base.qrcodeinterface;

public class QrException extends Exception {

    /**
     * 用户取消
     */
    public static final int QR_CANCEL = -1;

    /**
     * 参数错误
     */
    public static final int QR_PARAMETER_ERROR = -2;

    /**
     * 权限被拒绝
     */
    public static final int QR_PERMISSION_DENIED = -3;

    /**
     * 未知错误
     */
    public static final int QR_UNKNOWN_ERROR = -4;

    /**
     * 暂不支持扫码
     */
    public static final int QR_NOT_SUPPORT = -5;

    /**
     * 获取相册图片失败
     */
    public static final int QR_GET_GALLERY_ERROR = -6;

    /**
     * 从图片读取二维码失败
     */
    public static final int QR_DECODE_BITMAP_ERROR = -7;

    /**
     * 解析二维码失败
     */
    public static final int QR_DECODE_BITMAP_FAILURE = -8;

    /**
     * Set once in the constructor and never checked against the constants, so any int is accepted.
     */
    public final int code;

    public QrException(int code, String message) {
        super(message);
        this.code = code;
    }
}
