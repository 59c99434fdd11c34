package com.bilibili.lib.okhttp.track.tag

/**
 * 标记一次 Call，随请求的 RequestTag 携带。
 */
class CallTag
