/*
 * An empty marker interface that declares no methods.
 */
package com.jalnovel.android.accountmgr.ext.listener;

public interface IMessageCountArrivedListener {
}
