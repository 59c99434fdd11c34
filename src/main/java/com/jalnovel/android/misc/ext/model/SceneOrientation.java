/*
 * Declares no constants, so every SceneOrientation parameter can only receive null.
 */
package com.jalnovel.android.misc.ext.model;

public enum SceneOrientation {
}
