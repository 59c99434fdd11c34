package com.bilibili.lib.okhttp.track.tag

/**
 * 标记一次 RPC 请求，随请求的 RequestTag 携带。
 */
class RpcTag
