/*
 * Declares the hooks a host application forwards its attach, create, post-create and memory-trim
 * events to, each receiving the Application.
 */
package com.bilibili.base;

import android.app.Application;

/**
 * 宿主应用的各阶段逻辑，由 {@link BaseBiliApplication} 依次调用。
 */
public interface IApp {

    void onApplicationAttach(Application app);

    void onApplicationCreate(Application app);

    /**
     * 在 onCreate 返回后于主线程调用。
     */
    void onApplicationCreated(Application app);

    void onTrimMemory(int level);
}
