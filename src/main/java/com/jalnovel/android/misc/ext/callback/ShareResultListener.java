/*
 * Empty listener type that both share overloads accept; it declares no callbacks.
 */
package com.jalnovel.android.misc.ext.callback;

public interface ShareResultListener {
}
