/*
 * Sets the app's launcher icon badge count through launcher content providers and sends telemetry
 * events about the count and whether clearing worked. The provider is chosen by probing with
 * getType: the Honor provider is tried first, then Huawei, and otherwise the generic
 * com.android.badge provider. clearRedDot is the main entry point. It runs only in the main
 * process and only when the push config allows it, and on the config executor it first sets the
 * badge to 0 and then schedules a report of the remaining count. Three one-shot boolean fields are
 * shared by every call in the process, so each kind of event is sent at most once.
 */
package com.bilibili.lib.push

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.bilibili.gsdroid.ProcessUtils
import com.bilibili.gsdroid.thread.HandlerThreads
import com.bilibili.lib.push.utils.RomUtils

object RedDotHelper {

    private const val TAG = "RedDotHelper"

    @JvmStatic
    fun clearRedDot(context: Context) {
        // When the push params turn off badge clearing, the method does nothing and nothing is
        // reported.
        if (BPush.getPushConfig().pushParams.clearReddot().not()) return
        BPushLog.i(TAG, "clearRedDot process = ${ProcessUtils.myProcName()}")
        val isMainProcess = ProcessUtils.isMainProcess()
        // Non-main processes return here, so clearing and reporting happen only from the main
        // process.
        if (!isMainProcess) return
        // The order matters: setBadgeNum runs first, and the count query inside reportRedDot is
        // posted 1000 ms later, so the reported number is read after the clear call has been
        // issued.
        BPush.getPushConfig().executor.submit {
            // 1、清除角标
            setBadgeNum(context, 0)
            // 2、上报角标数量
            reportRedDot(context)
        }
    }

    /**
     * One-shot flag for the count report. It flips to false on the first pass, so every later
     * clearRedDot in this process skips the report, even when the first report sent nothing
     * because neither provider answered.
     */
    private var reportRedDotReport = true
    private fun reportRedDot(context: Context) {
        // 是否上报
        if (reportRedDotReport.not()) return
        reportRedDotReport = false
        // 优先上报荣耀角标，否则上报华为角标
        val huawei = Uri.parse("content://com.huawei.android.launcher.settings/badge/")
        val honor = Uri.parse("content://com.hihonor.android.launcher.settings/badge/")
        // A non-empty MIME type from getType is the test for whether that launcher provider
        // exists. A null result counts as empty for TextUtils.isEmpty, so Huawei is used only when
        // Honor gives no type.
        val honorResult = context.contentResolver.getType(honor)
        val huaweiResult = context.contentResolver.getType(huawei) ?: ""
        if (TextUtils.isEmpty(honorResult).not()) {
            HandlerThreads.postDelayed(3, {
                val param = hashMapOf<String, String>().apply {
                    put("uri", honor.toString())
                    put("badgenumber", getBadgenumber(honor, context))
                }
                BPushNeurons.trackT(false, "infra.push.reddot.number", param)
            }, 1_000)
        } else if (TextUtils.isEmpty(huaweiResult).not()) {
            HandlerThreads.postDelayed(3, {
                val param = hashMapOf<String, String>().apply {
                    put("uri", huawei.toString())
                    put("badgenumber", getBadgenumber(huawei, context))
                }
                BPushNeurons.trackT(false, "infra.push.reddot.number", param)
            }, 1_000)
        }
    }

    // 获取角标
    private fun getBadgenumber(uri: Uri, context: Context): String {
        // Any failure returns "", including an exception from the !! when call returns null. A
        // bundle without the key turns into the string "null" instead.
        return kotlin.runCatching {
            val config = BPush.getPushConfig()
            val badgeExtras = Bundle()
            badgeExtras.putString("package", context.packageName)
            // startActivityName is preferred, and dotClassName() is used only when it is null.
            badgeExtras.putString("class", config?.startActivityName
                    ?: config?.pushParams?.dotClassName())
            context.contentResolver.call(uri, "getbadgeNumber", null, badgeExtras)!!.get("badgenumber").toString()
        }.getOrDefault("")
    }

    // 设置角标
    @JvmStatic
    fun mockDot(context: Context, dotNumb: Int) {
        setBadgeNum(context, dotNumb)
    }

    /**
     * Examples of the choice: if Honor returns null and Huawei returns a type, the Huawei provider
     * is used; if both are empty, the generic provider is used.
     */
    private fun setBadgeNum(context: Context, dotNumb: Int) {
        val huawei = Uri.parse("content://com.huawei.android.launcher.settings/badge/")
        val honor = Uri.parse("content://com.hihonor.android.launcher.settings/badge/")
        val honorResult = context.contentResolver.getType(honor)
        val huaweiResult = context.contentResolver.getType(huawei) ?: ""
        if (TextUtils.isEmpty(honorResult).not()) {
            clearBadgeWithUri(context, dotNumb, honor, "honor")
        } else if (TextUtils.isEmpty(huaweiResult).not()) {
            clearBadgeWithUri(context, dotNumb, huawei, "huawei")
        } else {
            setOppoBadgeNum(context, dotNumb)
        }
    }

    private fun setOppoBadgeNum(context: Context, dotNumb: Int) {
        val oppo = "content://com.android.badge/badge"
        try {
            val extras = Bundle()
            extras.putInt("app_badge_count", dotNumb)
            val extraInfo = context.contentResolver.call(Uri.parse(oppo), "setAppBadgeCount", null, extras)
            // Success means the provider echoes back a count of 0. For example, setting 5 and
            // getting app_badge_count=5 back gives failure info "badgeNum_5".
            val (success, info) = when {
                extraInfo == null -> Pair(false, "bundle is null")
                extraInfo.containsKey("app_badge_count").not() -> Pair(false, "not containsKey app_badge_count")
                else -> {
                    val app_badge_count = extraInfo.getInt("app_badge_count")
                    // The echoed count is reported whenever it is present, whether or not it is
                    // zero.
                    reportOppoRedDotNum(oppo, app_badge_count)
                    val success = app_badge_count == 0
                    BPushLog.i(TAG, "clearBadgeBy $oppo success")
                    if (success) {
                        Pair(true, null)
                    } else {
                        Pair(false, "badgeNum_$app_badge_count")
                    }
                }
            }
            reportOppoClear(success, oppo, info)
        } catch (e: Exception) {
            BPushLog.i(TAG, e.toString())
            e.printStackTrace()
            BPushLog.i(TAG, "clearBadgeBy $oppo failure")
            // A null exception message is sent as "" by reportOppoClear.
            reportOppoClear(false, oppo, e.message)
        }
    }

    private var reportOppoRedDotReport = true
    private fun reportOppoRedDotNum(uri: String, number: Int) {
        // 是否上报
        if (reportOppoRedDotReport.not()) return
        reportOppoRedDotReport = false
        // 上报oppo的小红点数量
        HandlerThreads.postDelayed(3, {
            val param = hashMapOf<String, String>().apply {
                put("uri", uri)
                put("badgenumber", number.toString())
            }
            BPushNeurons.trackT(false, "infra.push.reddot.number", param)
            BPushLog.i(TAG, "reportOppoRedDotNum $uri number = $number")
        }, 1_000)
    }

    private var setOppoBadgeNumReport = true
    private fun reportOppoClear(success: Boolean, uri: String, failureInfo: String?) {
        // The ROM check comes before the one-shot flag, so on other ROMs the flag is never used up
        // and no event is sent.
        if ((RomUtils.isOppoRom() || RomUtils.isOnePlusRom() || RomUtils.isRealmeRom()).not()) return
        if (setOppoBadgeNumReport.not()) return
        setOppoBadgeNumReport = false
        if (success) {
            val param = hashMapOf<String, String>().apply {
                put("uri", uri)
                put("result_code", "0")
            }
            BPushNeurons.trackT(false, "infra.push.reddot.clear", param)
            BPushLog.i(TAG, "reportOppoClear $uri success")
        } else {
            val param = hashMapOf<String, String>().apply {
                put("uri", uri)
                put("info", failureInfo ?: "")
                put("result_code", "1")
            }
            BPushNeurons.trackT(false, "infra.push.reddot.clear", param)
            BPushLog.i(TAG, "reportOppoClear $uri failure")
        }
    }

    private fun clearBadgeWithUri(context: Context, dotNumb: Int, uri: Uri, type: String) {
        try {
            var degradeBadge = false
            val config = BPush.getPushConfig()
            val className = config?.startActivityName
                    ?: config?.pushParams?.dotClassName()
            val badgeExtras = Bundle()
            badgeExtras.putString("package", context.packageName)
            badgeExtras.putString("class", className)
            badgeExtras.putInt("badgenumber", dotNumb)
            var reportUri = uri.toString()
            // change_badge on the Honor or Huawei provider. If it returns null, the code falls
            // back to the generic provider and also passes the shortcut class name.
            var bundle = context.contentResolver.call(uri, "change_badge", null, badgeExtras)
            BPushLog.i(TAG, "clearBadgeBy $uri success")
            if (bundle == null) {
                // 降级使用通用角标接口
                degradeBadge = true
                val extras = Bundle()
                extras.putInt("app_badge_count", dotNumb)
                extras.putString("app_shortcut_class_name", className)
                reportUri = "content://com.android.badge/badge"
                bundle = context.contentResolver.call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extras)
            }
            // 此处不管情况如何，都上报一次，只上报一次
            if (setBadgeNumReport.not()) return
            setBadgeNumReport = false
            // 上报方案
            val failureInfo: String = when {
                bundle == null -> ""
                bundle.containsKey("result").not() && !degradeBadge -> "not containsKey result"
                bundle.containsKey("result").not() -> {
                    if (degradeBadge && bundle.containsKey("app_badge_count")) {
                        val badgeCount = bundle.getInt("app_badge_count")
                        if (badgeCount == 0) {
                            val param = hashMapOf<String, String>().apply {
                                put("uri", reportUri)
                                put("info", "degrade clear success")
                                put("result_code", "0")
                            }
                            BPushNeurons.trackT(false, "infra.push.reddot.clear", param)
                            BPushLog.i(TAG, "reportClear $uri success")
                            return
                        }
                        "degrade clear failed"
                    } else {
                        ""
                    }
                }
                // Any result whose text contains "success" counts as success. For example, "change
                // success" sends result_code 0 with that text as info.
                bundle.get("result").toString().contains("success") -> {
                    val param = hashMapOf<String, String>().apply {
                        put("uri", reportUri)
                        put("info", bundle.get("result").toString())
                        put("result_code", "0")
                    }
                    BPushNeurons.trackT(false, "infra.push.reddot.clear", param)
                    BPushLog.i(TAG, "reportClear $uri success")
                    return
                }
                else -> bundle.get("result").toString()
            }
            val param = hashMapOf<String, String>().apply {
                put("uri", reportUri)
                put("info", failureInfo)
                put("result_code", "1")
            }
            BPushNeurons.trackT(false, "infra.push.reddot.clear", param)
            BPushLog.i(TAG, "reportClear $uri failure")
        } catch (e: Exception) {
            BPushLog.i(TAG, e.toString())
            BPushLog.i(TAG, "clearBadgeBy $uri failure")
        }
    }

    /**
     * Declared after its use in clearBadgeWithUri. It starts true and is shared by the Honor and
     * Huawei clear paths.
     */
    private var setBadgeNumReport = true
}
