/*
 * Extension helpers that read the app's notification channels and channel groups from the system
 * NotificationManager and turn their on/off state into JSON. The two readers return null below API
 * 26, when no manager is available, or when any Throwable is thrown. A channel counts as enabled
 * unless its importance is IMPORTANCE_NONE. getApiChannelJson maps names to booleans, and
 * getChannelJson builds two index-aligned arrays.
 */
package com.bilibili.lib.push.utils

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Keys are channel names, so two channels with the same name share one key and the later channel's
 * value replaces the earlier one.
 */
fun Context.getApiChannelJson(): JSONObject? {
    val channels = getNotificationChannels() ?: return null
    val channelJson = JSONObject()
    channels.forEach {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val enable = it.isEnable
            channelJson.put(it.name.toString(), enable)
        }
    }
    return channelJson
}

@Throws(JSONException::class)
fun List<NotificationChannel>?.getChannelJson(): JSONObject? {
    val json = JSONObject()
    // A null list gives null rather than an empty object.
    if (this == null) return null
    val channelsSt = JSONArray()
    val statusSt = JSONArray()
    this.forEach {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val enable = it.isEnable
            // Both arrays are filled together so index i in each refers to the same channel; for
            // example, "a" on and "b" off give channel_name ["a","b"] and status [1,0].
            channelsSt.put(it.name)
            statusSt.put(if (enable) 1 else 0)
        }
    }
    json.putOpt("channel_name", channelsSt)
    json.putOpt("status", statusSt)
    return json
}

fun Context.getNotificationChannels() :List<NotificationChannel>?{
    try {
        val notificationManager = getNotificationManager(this) ?: return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.notificationChannels
        } else null
    }catch (e:Throwable){
        return null
    }
}

fun Context.getNotificationChannelGroups() :List<NotificationChannelGroup>?{
    try {
        val notificationManager = getNotificationManager(this) ?: return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.notificationChannelGroups
        } else null
    }catch (e:Throwable){
        return null
    }

}

val NotificationChannel.isEnable : Boolean
get() {
   return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) importance != NotificationManager.IMPORTANCE_NONE else false
}

fun getNotificationManager(context: Context) :NotificationManager?{
    // Null is returned only when the service lookup yields nothing; the cast assumes the
    // notification service is a NotificationManager.
    val service = context.getSystemService(Context.NOTIFICATION_SERVICE) ?: return null
    return service as NotificationManager
}
