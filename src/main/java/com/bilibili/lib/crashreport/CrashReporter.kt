/*
 * Records crashes as JSON files and posts them to an upload address. init installs a default
 * uncaught-exception handler once, plus an optional watchdog thread for a stalled main thread.
 * Both call report, which builds a string map from the Config, saved user data and in-memory
 * extras, passes it through the callback, writes it under files/crashreport and uploads it at once
 * in the upload process. Files that fail to upload stay on disk, and uploadPending retries them in
 * name order after the configured delay. init must run first, because report and uploadPending
 * read the context it sets.
 */
package com.bilibili.lib.crashreport

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import tv.danmaku.android.log.BLog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 崩溃上报：捕获未处理异常 (开启 ANR 监控时还有主线程卡顿)，合并用户信息和附加信息，交给 [CrashCallback]，
 * 保存到 files/crashreport 后上传；上传失败的报告在下次初始化后 [Config.reportDelay] 毫秒再传。
 */
object CrashReporter {
    const val CRASH_TYPE_JAVA = "1"
    const val CRASH_TYPE_ANR = "3"
    const val PROP_UPLOAD_URL = "crashreport.upload.url"

    private const val TAG = "crashreport"
    private const val DEFAULT_UPLOAD_URL = "https://crash.example/crash/upload"
    private const val SP_USER_DATA = "crashreport_user_data"
    private const val ANR_TIMEOUT_MS = 5000L
    private const val TIMEOUT_MS = 5000

    /**
     * config is volatile because the crash handler, the watchdog and the upload thread read it
     * while init may replace it.
     */
    @Volatile
    private var config: Config? = null
    private lateinit var context: Context
    /**
     * extras is a concurrent map, so addExtra can run on any thread while report copies it.
     */
    private val extras = ConcurrentHashMap<String, String>()
    /**
     * installed makes repeated init calls only replace config and context. Whether ANR monitoring
     * runs is therefore decided by the first Config.
     */
    private var installed = false
    /**
     * This single daemon thread only runs the delayed uploadPending and never keeps the process
     * alive.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, TAG).apply { isDaemon = true }
    }

    @Synchronized
    fun init(context: Context, config: Config) {
        this.context = context.applicationContext ?: context
        this.config = config
        if (!installed) {
            installed = true
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                report(CRASH_TYPE_JAVA, thread, e)
                // The previous handler runs after report, so the app's normal uncaught-exception
                // handling still happens.
                previous?.uncaughtException(thread, e)
            }
            if (config.enableAnrMonitor) startAnrMonitor()
        }
        if (config.enableNativeMonitor && config.debuggable) {
            BLog.w(TAG, "native crash monitor is not available in this build")
        }
        if (config.uploadProcess) {
            executor.schedule({ uploadPending() }, config.reportDelay, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * 按 key 覆盖，保存在 [context] 的应用数据里，重启后仍附在报告中。
     */
    fun putUserData(context: Context, key: String, data: String?) {
        // In SharedPreferences, putting a null string removes the key.
        context.getSharedPreferences(SP_USER_DATA, Context.MODE_PRIVATE).edit().putString(key, data).apply()
    }

    /**
     * 只在本次运行有效，需在崩溃前设置。
     */
    fun addExtra(key: String, value: String?) {
        if (value == null) extras.remove(key) else extras[key] = value
    }

    fun setUserId(context: Context, userId: String?) {
        putUserData(context, "user_id", userId)
    }

    private fun report(type: String, thread: Thread, e: Throwable) {
        val config = config ?: return
        try {
            val map = HashMap<String, String>()
            map["crash_type"] = type
            map["crash_time"] = System.currentTimeMillis().toString()
            map["thread"] = thread.name
            map["exception"] = e.javaClass.name
            map["message"] = e.message.orEmpty()
            map["stack"] = e.stackTraceToString()
            map["app_id"] = config.appId.orEmpty()
            map["version_code"] = config.versionCode.orEmpty()
            map["channel"] = config.channel.orEmpty()
            map["buvid"] = config.buvid.orEmpty()
            // Later sources overwrite earlier ones: saved user data replaces Config fields with
            // the same key, and extras replace both.
            context.getSharedPreferences(SP_USER_DATA, Context.MODE_PRIVATE).all
                .forEach { (k, v) -> if (v is String) map[k] = v }
            map.putAll(extras)
            // 回调出错也要保住报告
            val out = try {
                // A null result from the callback means the unmodified map is saved.
                config.callback?.onCrash(map) ?: map
            } catch (t: Throwable) {
                BLog.e(TAG, "crash callback failed", t)
                map
            }
            val dir = File(context.filesDir, TAG).apply { mkdirs() }
            // Names start with the crash time in milliseconds, so uploadPending's name sort sends
            // older reports first. An ANR file name ends in _3.json.
            val file = File(dir, "${map["crash_time"]}_$type.json")
            file.writeText(JSONObject(out).toString())
            if (config.debuggable) BLog.w(TAG, "crash report saved: ${file.name}")
            // The upload runs on the crashing thread itself, before the previous handler is
            // called, and each connection can wait up to 5000 ms.
            if (config.uploadProcess) upload(file)
        } catch (t: Throwable) {
            // Any failure, including a write error, is only logged, so the uncaught-exception
            // handler still goes on to the previous handler.
            BLog.e(TAG, "crash report failed", t)
        }
    }

    /**
     * 主线程超过 [ANR_TIMEOUT_MS] 没有响应就报告一次，主线程恢复后重新计时。
     */
    private fun startAnrMonitor() {
        val main = Handler(Looper.getMainLooper())
        Thread({
            while (true) {
                // Each round uses a fresh flag, which the main thread sets when it runs the posted
                // task. If the flag is still unset after ANR_TIMEOUT_MS, the main thread counts as
                // stalled.
                val answered = AtomicBoolean()
                main.post { answered.set(true) }
                Thread.sleep(ANR_TIMEOUT_MS)
                if (!answered.get()) {
                    val mainThread = Looper.getMainLooper().thread
                    // The main thread's current stack is copied into a synthetic Throwable, so the
                    // report shows where that thread is stuck and not the watchdog's own stack.
                    report(CRASH_TYPE_ANR, mainThread, Throwable("ANR").apply { stackTrace = mainThread.stackTrace })
                    // Checks every 1000 ms, a fifth of the timeout, until the stalled task finally
                    // runs, so one stall gives one report.
                    while (!answered.get()) Thread.sleep(ANR_TIMEOUT_MS / 5)
                }
            }
        }, "$TAG-anr").apply { isDaemon = true }.start()
    }

    private fun uploadPending() {
        // listFiles returns null when the directory does not exist, and then nothing is uploaded.
        File(context.filesDir, TAG).listFiles()?.sortedBy { it.name }?.forEach { upload(it) }
    }

    /**
     * This synchronizes on CrashReporter, the same monitor init uses, so a crash-time upload and
     * uploadPending never post files at the same time.
     */
    @Synchronized
    private fun upload(file: File): Boolean {
        // A file that another caller has already uploaded and deleted is skipped.
        if (!file.exists()) return false
        val url = config?.uploadUrl ?: System.getProperty(PROP_UPLOAD_URL) ?: DEFAULT_UPLOAD_URL
        // Only a 2xx response deletes the file. Any other code or exception leaves it on disk for
        // the next uploadPending.
        return try {
            val conn = URL(url).openConnection() as HttpURLConnection
            try {
                conn.connectTimeout = TIMEOUT_MS
                conn.readTimeout = TIMEOUT_MS
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(file.readBytes()) }
                (conn.responseCode in 200..299).also { if (it) file.delete() }
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            BLog.w(TAG, "upload ${file.name} failed: $e")
            false
        }
    }
}
