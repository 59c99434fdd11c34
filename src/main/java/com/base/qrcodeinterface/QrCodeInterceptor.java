package com.base.qrcodeinterface;

/**
 * Lets the host take over the camera permission flow. Each hook returns true when the host handles
 * that step itself through the handler, and false to keep the default handling.
 */
public interface QrCodeInterceptor {

    /**
     * 在调用系统提示弹框之前，首先询问你是否需要自己实现
     * handler.toPermissionSystemSetting();  //去权限设置界面
     * handler.askPermission();              //执行弹框
     * handler.quit();                       //退出扫描结果返回
     *
     * @return 当前是否拦截权限申请，并交由外部自行处理
     */
    boolean askPermissionBefore(PermissionHandler handler);

    /**
     * 用户拒绝申请权限
     *
     * @param deniedReason 拒绝原因
     * USER_DENIED -> 用户拒绝权限时回调，当达到不再提示时，返回NEVER_SHOW
     * NEVER_SHOW  -> 用户拒绝权限时选择了不再提示时回调
     *
     * @return 当前是否拦截后续处理，并交由外部处理
     */
    boolean whenPermissionDenied(PermissionDeniedReason deniedReason, PermissionHandler handler);

    interface PermissionHandler {
        void toPermissionSystemSetting();
        void askPermission();
        void quit();
    }

    enum PermissionDeniedReason {
        USER_DENIED, NEVER_SHOW
    }
}
