/*
 * Extension properties that read tracking objects from an okhttp3 RequestTag by string key. Each
 * one yields null when the receiver is not a RequestTag or the stored value is not of the expected
 * type.
 */
package com.bilibili.lib.okhttp.track.utils

import com.bilibili.lib.okhttp.track.tag.CallTag
import com.bilibili.lib.okhttp.track.tag.QueueTag
import com.bilibili.lib.okhttp.track.tag.RpcTag
import com.bilibili.lib.okhttp.track.tag.TrackTag
import okhttp3.RequestTag

/**
 * Reads the same "track_tag" entry as trackTag and returns only its ip.
 */
val Any?.ipFromTag: String?
    get() = (((this as? RequestTag)?.get("track_tag") as? TrackTag)?.ip)

val Any?.trackTag: TrackTag?
    get() = ((this as? RequestTag)?.get("track_tag")) as? TrackTag

val Any?.callTag: CallTag?
    get() = (this as? RequestTag)?.get("call_tag") as? CallTag

val Any?.rpcTag: RpcTag?
    get() = ((this as? RequestTag)?.get("rpc_tag")) as? RpcTag

val Any?.queueTag: QueueTag?
    get() = (this as? RequestTag)?.get("queue_tag") as? QueueTag
