/*
 * Robolectric tests for the application base class, run with GameApp as the application, so attach
 * and onCreate have already happened when each test starts. GameApp's IApp appends every lifecycle
 * hook to calls, and the first test checks that order. The other tests reuse the same application.
 * They check that activity lifecycle callbacks reach their listeners, that IActivityStateCallback
 * calls work through its binder proxy, and that SharedPreferencesHelper parses values stored as
 * strings.
 */
package com.bilibili.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.util.Log
import com.bilibili.base.connectivity.ConnectivityMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseBiliApplicationTest.GameApp::class)
class BaseBiliApplicationTest {

  /**
   * Every IApp returned by currentApp appends to the same calls list on GameApp, so the order
   * stays visible whichever instance gets used.
   */
  class GameApp : BaseBiliApplication() {
    val calls = ArrayList<String>()

    override fun currentApp(): IApp = object : IApp {
      override fun onApplicationAttach(app: Application) { calls += "attach" }
      override fun onApplicationCreate(app: Application) { calls += "create" }
      override fun onApplicationCreated(app: Application) { calls += "created" }
      override fun onTrimMemory(level: Int) { calls += "trim $level" }
    }
  }

  private val app = RuntimeEnvironment.getApplication() as GameApp

  @Test
  fun attachesCreatesAndCallsItsAppInOrder() {
    // Only attach and create have run before the main looper is idled, so onApplicationCreated
    // arrives through a posted message rather than a direct call.
    assertEquals(listOf("attach", "create"), app.calls)
    shadowOf(Looper.getMainLooper()).idle()
    // TRIM_MEMORY_RUNNING_LOW is 10 in the Android API, which is why the recorded entry reads
    // "trim 10".
    app.onTrimMemory(Application.TRIM_MEMORY_RUNNING_LOW)
    assertEquals(listOf("attach", "create", "created", "trim 10"), app.calls)

    assertTrue(BiliContext.isMainProcess())
    assertTrue(ConnectivityMonitor.getInstance().isNetworkActive)
    assertEquals(Log.VERBOSE, app.workManagerConfiguration.minimumLoggingLevel)
  }

  @Test
  fun callbacksRegisteredOnTheAppAreRoutedThroughBiliContext() {
    val seen = ArrayList<String>()
    val callback = object : Application.ActivityLifecycleCallbacks {
      override fun onActivityCreated(a: Activity, b: Bundle?) { seen += "created" }
      override fun onActivityStarted(a: Activity) { seen += "started" }
      override fun onActivityResumed(a: Activity) { seen += "resumed" }
      override fun onActivityPaused(a: Activity) { seen += "paused" }
      override fun onActivityStopped(a: Activity) { seen += "stopped" }
      override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
      override fun onActivityDestroyed(a: Activity) { seen += "destroyed" }
    }
    // Both this recorder and MemToastUtil's callbacks are registered before any activity exists,
    // so each sees the full create-to-destroy sequence.
    app.registerActivityLifecycleCallbacks(callback)
    app.registerActivityLifecycleCallbacks(MemToastUtil.activityLifecycleCallbacks)

    val controller = Robolectric.buildActivity(Activity::class.java).setup()
    assertTrue(BiliContext.isForeground())
    // runningActivities joins running activities' toString values, each followed by ";", so a
    // single activity gives its name plus ";".
    assertEquals(controller.get().toString() + ";", MemToastUtil.runningActivities())
    controller.pause().stop().destroy()
    app.unregisterActivityLifecycleCallbacks(callback)
    app.unregisterActivityLifecycleCallbacks(MemToastUtil.activityLifecycleCallbacks)
    // This second activity is built after both unregistrations, so seen must not grow; the
    // expected list has exactly one of each event and no save-state entry, since that callback
    // records nothing.
    Robolectric.buildActivity(Activity::class.java).setup()

    assertEquals(listOf("created", "started", "resumed", "paused", "stopped", "destroyed"), seen)
    assertFalse(MemToastUtil.runningActivities().contains(controller.get().toString()))
  }

  @Test
  fun activityStateCallbackCrossesTheBinderThroughItsProxy() {
    val got = ArrayList<String>()
    val stub = object : IActivityStateCallback.Stub() {
      override fun onChanged(className: String, state: Int) { got += "$className $state" }
    }
    // asInterface on a local Stub returns the stub itself, with no proxy in between.
    assertSame(stub, IActivityStateCallback.Stub.asInterface(stub))
    // a binder with no local interface, as one from another process
    val remote = object : android.os.Binder() {
      // Forwarding onTransact to stub.transact makes the call go through Parcels, and asInterface
      // on this binder must build a proxy.
      override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = stub.transact(code, data, reply, flags)
    }
    // The proxy writes the class name and state into the Parcel, and the stub reads them back and
    // calls onChanged, which is why got holds exactly "com.game.Main 3".
    IActivityStateCallback.Stub.asInterface(remote).onChanged("com.game.Main", 3)
    assertEquals(listOf("com.game.Main 3"), got)
  }

  @Test
  fun preferencesHelperReadsValuesStoredAsStrings() {
    val helper = SharedPreferencesHelper(app, "legacy")
    helper.setString("count", "42")
    helper.setString("on", "TRUE")
    helper.setString("bad", "4.2")
    helper.setInteger("small", 7)
    // optInteger and optLong both parse "42"; "TRUE" reads as true; "4.2" is not an integer, so
    // the default -1 comes back; optLongOrInteger widens the int 7 to 7L.
    assertEquals(42, helper.optInteger("count", -1))
    assertEquals(42L, helper.optLong("count", -1))
    assertTrue(helper.optBoolean("on", false))
    assertEquals(-1, helper.optInteger("bad", -1))
    assertEquals(7L, helper.optLongOrInteger("small", -1))
  }
}
