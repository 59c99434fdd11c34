/*
 * Callbacks a web container page fires on closing or for non-http links.
 */
package com.calvalio.webcontainer.outer;

public interface WebContainerListener {
    /** 容器页面关闭 */
    void onWebContainerCloseCallback();

    /** 页面要打开其他应用（非 http/https 链接） */
    void onWebContainerAskOpenThirdApp(String url);
}
