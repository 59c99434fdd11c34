/*
 * Opens a URL in WebContainerActivity, started from the application context in a new task. The
 * business info and listener, which cannot travel in an Intent, are kept in sSessions under a
 * fresh integer id, and only that id goes into the Intent; the activity looks it up and removes it
 * when destroyed. Headers, when given, are copied into a HashMap so the extra can be serialized.
 */
package com.calvalio.webcontainer.outer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calvalio.webcontainer.BusinessInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 容器入口：在容器自己的页面（WebContainerActivity）中打开 url
 */
public class WebContainer {
    static final String EXTRA_URL = "url";
    static final String EXTRA_FULL_SCREEN = "fullScreen";
    static final String EXTRA_HEADERS = "headers";
    static final String EXTRA_SESSION = "session";

    /** 每次打开的业务信息与监听，页面关闭时移除 */
    static final Map<Integer, Session> sSessions = new ConcurrentHashMap<>();
    /**
     * Session ids start at 1, so the activity's default of 0 never matches a session.
     */
    private static final AtomicInteger sSessionId = new AtomicInteger();

    public static void openWebContainer(String url, boolean isFullScreen, BusinessInfo businessInfo,
                                        WebContainerListener listener) {
        openWebContainer(url, isFullScreen, null, businessInfo, listener);
    }

    public static void openWebContainer(String url, boolean isFullScreen, Map<String, String> headers,
                                        BusinessInfo businessInfo, WebContainerListener listener) {
        if (TextUtils.isEmpty(url)) {
            // An empty or null url fails before any session is stored.
            throw new IllegalArgumentException("url is empty");
        }
        Context context = applicationContext();
        int session = sSessionId.incrementAndGet();
        sSessions.put(session, new Session(businessInfo, listener));
        Intent intent = new Intent(context, WebContainerActivity.class);
        // Needed because the application context has no activity task to join.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FULL_SCREEN, isFullScreen);
        intent.putExtra(EXTRA_SESSION, session);
        if (headers != null && !headers.isEmpty()) {
            // The copy makes the extra serializable whatever map type the caller passed; an empty
            // map is treated like null.
            intent.putExtra(EXTRA_HEADERS, (Serializable) new HashMap<>(headers));
        }
        context.startActivity(intent);
    }

    /** 接口不带 Context，取当前进程的 Application */
    private static Context applicationContext() {
        try {
            // Reaches the current Application by reflection, and any failure becomes an
            // IllegalStateException.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application context", e);
        }
    }

    static final class Session {
        final BusinessInfo businessInfo;
        final WebContainerListener listener;

        Session(BusinessInfo businessInfo, WebContainerListener listener) {
            this.businessInfo = businessInfo;
            this.listener = listener;
        }
    }
}
