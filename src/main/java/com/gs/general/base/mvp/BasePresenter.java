/*
 * Base presenter that holds a view reference between attachView and detachView, plus page and
 * service names. It also offers a best-effort logging helper. getView returns null before
 * attachView and after detachView, so callers should check isViewAttached first.
 */
package com.gs.general.base.mvp;

import com.gs.general.base.track.LogInterface;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePresenter<V extends IView> {

    protected String pageName;
    protected String serviceName;

    private V iView;

    public void attachView(V mvpView) {
        iView = mvpView;
    }

    public void detachView() {
        iView = null;
    }

    public boolean isNotViewAttached() {
        return iView == null;
    }

    public boolean isViewAttached() {
        return iView != null;
    }

    public V getView() {
        return iView;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void logData(String eventId, String pageName, String result, String userId, String errcode, String errorMsg) {
        // Puts the values under fixed keys and passes them to LogInterface with the literal "3".
        // The pageName argument is used, not the field. Any exception is swallowed, so logging
        // cannot disturb the caller.
        try {
            Map<String, String> logDataMap = new HashMap<>();
            logDataMap.put("pageName", pageName);
            logDataMap.put("result", result);
            logDataMap.put("uid", userId);
            logDataMap.put("code", errcode);
            logDataMap.put("message", errorMsg);
            new LogInterface().logData(eventId, pageName, "3", logDataMap);
        } catch (Exception e) {
            //不进行任何处理
        }
    }
}
