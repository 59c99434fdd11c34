package com.gs.general.base.mvp;

/**
 * MVP 中的 View 标记接口
 */
public interface IView {
}
