/*
 * A single shared event bus that maps event names to ordered lists of listeners. Calls to on, off
 * and emit made off the Android main looper are posted to a main-looper Handler, so those paths
 * change the lists and run callbacks on the main thread. emit iterates over a copy of the list,
 * which lets a listener remove itself during dispatch, as the wrapper built by once does.
 * removeAllListeners, listenerCount and eventNames read or change the map directly on whatever
 * thread calls them.
 */
package com.gs.events;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GsEventEmitter
 * 提供事件发布订阅功能
 */
public class GsEventEmitter {
    
    /**
     * The limit only triggers a printed warning; listeners past it are still added.
     */
    private static final int DEFAULT_MAX_LISTENERS = 10;
    private int maxListeners = DEFAULT_MAX_LISTENERS;
    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a reference to a half-built emitter.
     */
    private static volatile GsEventEmitter instance;
    /**
     * The concurrent map protects only the map itself; the ArrayLists inside it are plain lists
     * and depend on being changed from the main thread.
     */
    private final Map<String, List<EventListener>> listeners;
    private final Handler mainHandler;
    
    /**
     * 私有构造函数，支持单例模式
     */
    private GsEventEmitter() {
        this.listeners = new ConcurrentHashMap<>();
        // Bound to the main looper, so every post below runs its lambda on the main thread in the
        // order it was posted.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * 获取单例实例
     */
    public static GsEventEmitter getInstance() {
        // The first check skips the lock once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (GsEventEmitter.class) {
                if (instance == null) {
                    instance = new GsEventEmitter();
                }
            }
        }
        return instance;
    }
    
    /**
     * 添加事件监听器，不管在哪个线程都会在主线程中注册
     * @param eventName 事件名称
     * @param listener 事件监听器
     * @return EventEmitter实例，支持链式调用
     */
    public GsEventEmitter on(String eventName, EventListener listener) {
        // Off the main thread, registration is deferred, and the method returns before the
        // listener is actually added; a listenerCount call made right after can still miss it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> onMainThread(eventName, listener));
            return this;
        }
        
        return onMainThread(eventName, listener);
    }
    
    /**
     * 在主线程中添加事件监听器
     */
    public GsEventEmitter onMainThread(String eventName, EventListener listener) {
        // The list for an event is created on first registration; this get-then-put runs without a
        // lock.
        List<EventListener> eventListeners = listeners.get(eventName);
        if (eventListeners == null) {
            eventListeners = new ArrayList<>();
            listeners.put(eventName, eventListeners);
        }
        
        // 检查监听器数量是否超过限制
        if (eventListeners.size() >= maxListeners) {
            System.out.println("警告: 事件 '" + eventName + "' 的监听器数量超过最大限制");
        }
        
        // Duplicates are allowed: a listener added twice is called twice per emit, and each off
        // call removes only one copy.
        eventListeners.add(listener);
        return this;
    }
    
    /**
     * 添加只执行一次的事件监听器
     * @param eventName 事件名称
     * @param listener 事件监听器
     * @return EventEmitter实例，支持链式调用
     */
    public GsEventEmitter once(String eventName, EventListener listener) {
        // The wrapper, not the caller's listener, is what gets registered, so passing the original
        // listener to off does not remove it.
        EventListener wrapper = new EventListener() {
            @Override
            public void onEvent(Object... args) {
                // Removing the wrapper before invoking the listener means an emit of the same
                // event from inside the listener will not call it again; emit's copy keeps this
                // removal from disturbing the loop in progress.
                GsEventEmitter.this.off(eventName, this);
                listener.onEvent(args);
            }
        };
        return on(eventName, wrapper);
    }
    
    /**
     * 移除事件监听器
     * @param eventName 事件名称
     * @param listener 事件监听器
     * @return EventEmitter实例，支持链式调用
     */
    public GsEventEmitter off(String eventName, EventListener listener) {
        // Like on, a removal off the main looper is queued, so the lists are only changed there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The same removal is re-posted to run on the main thread.
            mainHandler.post(() -> off(eventName, listener));
            return this;
        }
        List<EventListener> eventListeners = listeners.get(eventName);
        if (eventListeners != null) {
            // List.remove takes out the first equal element, and does nothing if the listener is
            // absent.
            eventListeners.remove(listener);
            // An empty list is dropped, so eventNames lists only events that still have listeners.
            if (eventListeners.isEmpty()) {
                listeners.remove(eventName);
            }
        }
        return this;
    }
    
    /**
     * 移除指定事件的所有监听器
     * @param eventName 事件名称，如果为null则移除所有事件的监听器
     * @return EventEmitter实例，支持链式调用
     */
    public GsEventEmitter removeAllListeners(String eventName) {
        // This runs at once on the calling thread; an on call queued earlier from a background
        // thread can still add a listener after the clear.
        if (eventName != null) {
            listeners.remove(eventName);
        } else {
            listeners.clear();
        }
        return this;
    }
    
    /**
     * 触发事件，在主线程中执行回调
     * @param eventName 事件名称
     * @param args 事件参数
     */
    public void emit(String eventName, Object... args) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The args array is captured by the lambda and delivered later, on the main thread.
            mainHandler.post(() -> emitOnMainThread(eventName, args));
            return;
        }
        
        emitOnMainThread(eventName, args);
    }
    
    /**
     * 在主线程中执行事件回调
     */
    private void emitOnMainThread(String eventName, Object... args) {
        List<EventListener> eventListeners = listeners.get(eventName);
        if (eventListeners != null) {
            // The loop runs on a snapshot, so listeners added or removed during dispatch do not
            // affect this round, and no ConcurrentModificationException is thrown.
            List<EventListener> listenersCopy = new ArrayList<>(eventListeners);
            for (EventListener listener : listenersCopy) {
                // An exception thrown by a listener propagates out and the listeners after it are
                // not called.
                listener.onEvent(args);
            }
        }
    }
    
    /**
     * 设置最大监听器数量
     */
    public void setMaxListeners(int max) {
        // No validation is done; with 0 or a negative value every registration prints the warning,
        // because size >= max is always true.
        this.maxListeners = max;
    }
    
    /**
     * 获取最大监听器数量
     */
    public int getMaxListeners() {
        return maxListeners;
    }
    
    /**
     * 获取指定事件的监听器数量
     * @param eventName 事件名称
     * @return 监听器数量
     */
    public int listenerCount(String eventName) {
        List<EventListener> eventListeners = listeners.get(eventName);
        // Returns 0 for an event with no list, including one whose last listener was removed by
        // off.
        return eventListeners != null ? eventListeners.size() : 0;
    }
    
    /**
     * 获取所有事件名称
     * @return 事件名称列表
     */
    public List<String> eventNames() {
        // A copy of the keys, so later registrations do not change the returned list.
        return new ArrayList<>(listeners.keySet());
    }
}
