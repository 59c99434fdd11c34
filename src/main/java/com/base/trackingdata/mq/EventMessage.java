/*
 * Carries an int type code and an optional BaseBean; the one-argument constructor leaves baseBean
 * null, and neither value changes after construction.
 */
package com.base.trackingdata.mq;

import com.base.trackingdata.storage.database.BaseBean;

/**
 * 队列消息：1 存入数据库，2 定时读取上报，3 存入并立即上报
 */
public class EventMessage {

    private final int type;
    private BaseBean baseBean;

    public EventMessage(int type) {
        this.type = type;
    }

    public EventMessage(int type, BaseBean baseBean) {
        this.type = type;
        this.baseBean = baseBean;
    }

    public int getType() {
        return type;
    }

    public BaseBean getBaseBean() {
        return baseBean;
    }
}
