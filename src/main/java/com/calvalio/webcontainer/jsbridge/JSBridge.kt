/*
 * Holds one global debug flag, off by default and writable from anywhere.
 */
package com.calvalio.webcontainer.jsbridge

/**
 * JSBridge 全局开关；DEBUG 打开 WebView 远程调试
 */
object JSBridge {
    var DEBUG: Boolean = false
}
