/*
 * Generic no-argument function that returns a value of type T.
 */
package com.calvalio.lib.base.sampler;

/**
 * @description: 采样判断，返回 false 的事件不上报
 */
public interface IFunction0<T> {

    T invoke();
}
