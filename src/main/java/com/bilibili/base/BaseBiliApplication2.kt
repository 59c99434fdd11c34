/*
 * Keeps the real-application selection, BiliContext attach, activity callback routing and
 * WorkManager configuration of BaseBiliApplication. It has no IApp forwarding and no WebView
 * setup. It also exposes BiliContext's main-process check.
 */
package com.bilibili.base

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.work.Configuration
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import kotlin.math.max
import kotlin.math.min

@Suppress("ACCIDENTAL_OVERRIDE")
abstract class BaseBiliApplication2 : Application(), Configuration.Provider {

    protected lateinit var realApplication: Application

    /**
     * Unlike BaseBiliApplication, base is non-null here, though the same cast picks another
     * Application or this instance.
     */
    override fun attachBaseContext(base: Context) {
        realApplication = base as? Application ?: this
        super.attachBaseContext(realApplication.baseContext ?: base)
        try {
            BiliContext.attachApplication(realApplication)
            // The process name is requested right after attach and before any subclass code runs;
            // its return value is discarded.
            BiliContext.currentProcessName()
        } catch (error: NoClassDefFoundError) {
            // A missing class at this early point is rethrown with a hint that BiliContext must be
            // in the main dex.
            throw IllegalStateException("Error: please keep BiliContext in main-dex", error)
        }
    }

    override fun getApplicationContext(): Context? {
        return baseContext?.applicationContext ?: realApplication
    }

    /**
     * Routing matches BaseBiliApplication: callbacks of the BiliContext type go to the real
     * application, and all others go to BiliContext.
     */
    override fun registerActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks?) {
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

    override fun toString(): String {
        return "BiliApplication($packageName)@${Integer.toHexString(hashCode())}"
    }

    override fun getWorkManagerConfiguration(): Configuration {
        return Configuration.Builder()
                .setExecutor(Executors.newFixedThreadPool(max(2, min(Runtime.getRuntime().availableProcessors() - 1, 4)), object : ThreadFactory {
                    override fun newThread(r: Runnable): Thread = Thread(r)
                }))
                .setMinimumLoggingLevel(Log.VERBOSE)
                .build()
    }

    /**
     * Delegates directly to BiliContext, so the result is only meaningful after attachBaseContext
     * has attached the application.
     */
    fun isMainProcess() = BiliContext.isMainProcess()
}
