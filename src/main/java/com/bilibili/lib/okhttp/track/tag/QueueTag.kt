package com.bilibili.lib.okhttp.track.tag

/**
 * 标记请求所在的队列，随请求的 RequestTag 携带。
 */
class QueueTag
