/*
 * Provides an Application base that may act for another Application. attachBaseContext picks the
 * real application, attaches it to BiliContext, takes the subclass's IApp from currentApp and
 * forwards lifecycle events to it: attach first, then create, then created, which is posted to the
 * main handler, plus trim memory. Before the create event is forwarded, the process gets its
 * WebView data directory suffix and any stale WebView lock file is checked. Activity lifecycle
 * callbacks of the BiliContext type go to the real application, and all other callbacks go to
 * BiliContext.
 */
package com.bilibili.base

import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import androidx.core.os.TraceCompat
import androidx.work.Configuration
import com.bilibili.droid.RomUtils
import java.io.File
import java.io.RandomAccessFile
import java.util.HashSet
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import kotlin.math.max
import kotlin.math.min

@Suppress("ACCIDENTAL_OVERRIDE")
abstract class BaseBiliApplication : Application(), Configuration.Provider {

    protected lateinit var realApplication: Application

    private lateinit var hostApp: IApp

    override fun attachBaseContext(base: Context?) {
        // If the system passes another Application as base, that object is used as the real
        // application; otherwise this instance is.
        realApplication = base as? Application ?: this
        // Using the real application's own base context makes both objects resolve resources and
        // files the same way.
        super.attachBaseContext(realApplication.baseContext ?: base)
        try {
            BiliContext.attachApplication(realApplication)
        } catch (error: NoClassDefFoundError) {
            throw IllegalStateException("Error: please keep BiliContext in main-dex", error)
        }
        val app = try {
            TraceCompat.beginSection("BLA findApp")
            currentApp()
        } finally {
            TraceCompat.endSection()
        }
        try {
            TraceCompat.beginSection("BLA onApplicationAttach")
            app.onApplicationAttach(realApplication)
        } finally {
            TraceCompat.endSection()
        }
        // hostApp is set only after onApplicationAttach returns. onCreate and onTrimMemory read this
        // lateinit field and throw if attach never completed.
        hostApp = app
    }

    /**
     * Called once inside attachBaseContext, so it runs before onCreate and must not depend on
     * onCreate state.
     */
    abstract fun currentApp(): IApp

    /**
     * Lets callers outside the class run [attachBaseContext].
     */
    fun attachBaseContextWrapper(base: Context?) {
        attachBaseContext(base)
    }

    override fun getApplicationContext(): Context? {
        return baseContext?.applicationContext ?: realApplication
    }

    override fun onCreate() {
        super.onCreate()
        try {
            TraceCompat.beginSection("BLA onApplicationCreate")
            // WebView.setDataDirectorySuffix only works before the process first uses WebView, so
            // this call must precede the host's create callback.
            setWebViewProcPathWithFix()
            hostApp.onApplicationCreate(realApplication)
        } finally {
            TraceCompat.endSection()
        }
        // postAtFrontOfQueue makes onApplicationCreated run after onCreate returns but ahead of
        // messages already queued on the main looper.
        BiliContext.getMainHandler().postAtFrontOfQueue {
            try {
                TraceCompat.beginSection("BLA onApplicationCreated")
                hostApp.onApplicationCreated(realApplication)
            } finally {
                TraceCompat.endSection()
            }
        }
    }

    override fun registerActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks?) {
        // Callbacks of the BiliContext type are registered on the real application; every other
        // callback is handed to BiliContext.
        if (callback !is BiliContext.ActivityLifecycleCallback) {
            BiliContext.registerActivityLifecycleCallbacks(callback)
        } else if (realApplication == this) {
            super.registerActivityLifecycleCallbacks(callback)
        } else {
            realApplication.registerActivityLifecycleCallbacks(callback)
        }
    }

    override fun unregisterActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks?) {
        if (callback !is BiliContext.ActivityLifecycleCallback) {
            BiliContext.unregisterActivityLifecycleCallbacks(callback)
        } else if (realApplication == this) {
            super.unregisterActivityLifecycleCallbacks(callback)
        } else {
            realApplication.unregisterActivityLifecycleCallbacks(callback)
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        hostApp.onTrimMemory(level)
    }

    override fun toString(): String {
        return "BiliApplication($packageName)@${Integer.toHexString(hashCode())}"
    }

    /**
     * Gives the main and web processes their own WebView data directory suffix
     * and disables WebView in the other sub-processes.
     */
    private fun setWebViewProcPath() {
        // API 28 (P) is where WebView.setDataDirectorySuffix and Application.getProcessName
        // first exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                val procName = getProcess()
                // For example, "pkg:web" gets suffix "pkg_web", "pkg" with no colon is the main
                // process with suffix "pkg", and "pkg:push" has WebView disabled.
                if (procName.contains(":web") || procName.contains(":x5loader")) {
                    WebView.setDataDirectorySuffix(procName.replace(":", "_"))
                    Log.i("BaseBiliApplication", "WebView data suffix: ${procName.replace(":", "_")}")
                } else if (procName.indexOf(":") == -1) {
                    WebView.setDataDirectorySuffix(procName)
                    Log.i("BaseBiliApplication", "$procName is main process")
                } else {
                    WebView.disableWebView()
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    /**
     * Chooses the same suffixes as setWebViewProcPath, then looks for a webview_data.lock file to
     * test.
     */
    private fun setWebViewProcPathWithFix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                val locks = HashSet<String>()
                var processSuffix: String
                val procName = getProcess()
                var packageData = dataDir.absolutePath
                if (procName.contains(":web") || procName.contains(":x5loader")) {
                    processSuffix = procName.replace(":", "_")
                    WebView.setDataDirectorySuffix(processSuffix)
                    Log.i("BaseBiliApplication", "WebView data suffix: ${procName.replace(":", "_")}")
                } else if (procName.indexOf(":") == -1) {
                    processSuffix = procName
                    WebView.setDataDirectorySuffix(processSuffix)
                    Log.i("BaseBiliApplication", "$procName is main process")
                } else {
                    WebView.disableWebView()
                    processSuffix = ""
                }
                // For example, the main process "pkg" yields "_pkg" and the path app_webview_pkg,
                // while a disabled process yields just "_".
                processSuffix = "_$processSuffix"
                // default procpath
                locks.add("${packageData}/app_webview${processSuffix}/webview_data.lock")
                // This candidate uses the raw process name, colon included; for the main process
                // it equals the first path, and the set drops the duplicate.
                locks.add("${packageData}/app_webview_$procName/webview_data.lock")
                // Huawei ROMs keep WebView data in app_hws_webview
                if (RomUtils.isHuaweiRom()) {
                    locks.add("${packageData}/app_hws_webview${processSuffix}/webview_data.lock")
                }
                // HashSet order is not insertion order; only the first existing lock found is
                // handled.
                for (webviewDataPath in locks) {
                    val lock = File(webviewDataPath)
                    if (lock.exists()) {
                        tryLockOrRecreateFile(lock)
                        break
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    /**
     * Recreates the lock file when it is held elsewhere or cannot be locked.
     */
    private fun tryLockOrRecreateFile(lock: File) {
        try {
            // tryLock returns null when another process holds the lock, which leads to deleting
            // and recreating the file; run returns Unit, so the elvis branch runs only on that
            // null result.
            RandomAccessFile(lock, "rw").use { it.channel.tryLock()?.run { close() } }
                    ?: createFile(lock, lock.delete())
        } catch (ee: Exception) {
            ee.printStackTrace()
            // Failures such as an overlapping lock in this process also lead to deleting and
            // recreating the file.
            createFile(lock, if (lock.exists()) lock.delete() else false)
        }
    }

    private fun createFile(lock: File, deleted: Boolean) {
        try {
            // A new file is created only if the delete succeeded and the path is now free, leaving
            // an empty lock file that nothing holds.
            if (deleted && !lock.exists()) lock.createNewFile()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getProcess(): String {
        // Application.getProcessName exists from API 28, and both callers check that level; an
        // empty result falls back to BiliContext.
        val processName = Application.getProcessName()
        if (!TextUtils.isEmpty(processName)) {
            return processName
        }
        return BiliContext.currentProcessName()
    }

    override fun getWorkManagerConfiguration(): Configuration {
        return Configuration.Builder()
                .setExecutor(Executors.newFixedThreadPool(max(2, min(Runtime.getRuntime().availableProcessors() - 1, 4)), object : ThreadFactory {
                    override fun newThread(r: Runnable): Thread = Thread(r)
                }))
                .setMinimumLoggingLevel(Log.VERBOSE)
                .build()
    }
}
