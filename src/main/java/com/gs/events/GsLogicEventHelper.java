/*
 * Static shortcuts over the shared GsEventEmitter that use two fixed channels. Messages sent with
 * sendMessageToWebContainer reach listenFromNative callbacks on "nativeToWeb", and
 * sendMessageToNative reaches listenFromWebContainer callbacks on "webToNative". Each cancel
 * method clears one whole channel.
 */
package com.gs.events;

/**
 * App内业务事件辅助类
 * 用于处理App与Web/Native之间的消息通信
 */
public class GsLogicEventHelper {
    
    
    /**
     * Native发消息给Web容器
     * @param message 消息内容
     */
    public static void sendMessageToWebContainer(String message) {
        GsEventEmitter.getInstance().emit("nativeToWeb", message);
    }
    
    /**
     * Native监听Web容器消息
     * @param callback 消息回调
     */
    public static void listenFromWebContainer(EventListener callback) {
        GsEventEmitter.getInstance().on("webToNative", callback);
    }
    
    /**
     * Web发消息给Native
     * @param message 消息内容
     */
    public static void sendMessageToNative(String message) {
        GsEventEmitter.getInstance().emit("webToNative", message);
    }
    
    /**
     * Web监听Native消息
     * @param callback 消息回调
     */
    public static void listenFromNative(EventListener callback) {
        GsEventEmitter.getInstance().on("nativeToWeb", callback);
    }
    
    /**
     * 取消所有Web监听
     */
    public static void cancelAllListenFromWeb() {
        // This clears every listener on the channel, not only those registered through this class,
        // and it runs right away rather than being posted.
        GsEventEmitter.getInstance().removeAllListeners("webToNative");
    }
    
    /**
     * 取消所有Native监听
     */
    public static void cancelAllListenFromNative() {
        GsEventEmitter.getInstance().removeAllListeners("nativeToWeb");
    }

}
