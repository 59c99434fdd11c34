/*
 * Serializable event bean whose class also serves as the list holder; mAntiModelList starts empty
 * rather than null, and each element is itself an AntiModel.
 */
package com.android.data.sdk.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 防沉迷事件: action 1 = 游戏内二次确认, 2 = 游戏内强制拦截; view is the text to show. The outer model
 * carries the events in mAntiModelList.
 */
public class AntiModel implements Serializable {
    public String action;
    public String view;
    public List<AntiModel> mAntiModelList = new ArrayList<>();
}
