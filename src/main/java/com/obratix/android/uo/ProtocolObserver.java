/*
 * One process-wide Observable relays protocol-page results as Integer values to every registered
 * Observer.
 */
package com.obratix.android.uo;

import java.util.Observable;

/**
 * 协议页结果的广播：1/2/3 为同意（按弹窗类型），129/130 为跳过，-1 为未知类型
 */
public class ProtocolObserver extends Observable {
    private static final ProtocolObserver INSTANCE = new ProtocolObserver();

    public static ProtocolObserver getInstance() {
        return INSTANCE;
    }

    public void updateValue(int value) {
        // notifyObservers does nothing unless the changed flag is set, so each call sets it first
        // and every value reaches the observers.
        setChanged();
        notifyObservers(value);
    }
}
