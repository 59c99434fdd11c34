package com.bilibili.lib.okhttp.track.tag

/**
 * 请求的追踪信息：实际连接的 IP。
 */
class TrackTag(var ip: String? = null)
