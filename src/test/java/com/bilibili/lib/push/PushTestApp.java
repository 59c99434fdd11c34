/*
 * Builds the Robolectric Application the push tests run on, plus the host side of the push
 * library. getResources wraps the base Resources once, and its getString checks the static STRINGS
 * map by resource entry name before falling back to the real value. reset fills STRINGS with
 * default push keys and any pairs the caller passes. It then clears the push singletons' static
 * fields by reflection and installs a fresh Recorder as the listener. Tests read that Recorder
 * after flush has drained the push config's executor and the main looper.
 */
package com.bilibili.lib.push;

import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;

import com.bilibili.lib.push.utils.ApplicationLifecycleHelper;
import com.gs.push.core.GSPushCallBack;
import com.gs.push.core.GSPushParams;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test application whose string resources can be set per test, as a game sets its push keys; plus
 * the host side (params, listener) and a reset of the push singletons between tests.
 */
public class PushTestApp extends Application {

    /**
     * Keyed by resource entry name, not by id. It is static and shared by every test, so reset
     * clears it before refilling.
     */
    public static final Map<String, String> STRINGS = new HashMap<>();
    /**
     * Created on the first getResources call and reused afterwards, so every lookup goes through
     * the same wrapper.
     */
    private Resources resources;

    @Override
    public Resources getResources() {
        // The wrapper shares the base assets, display metrics and configuration, so only getString
        // behaves differently.
        if (resources == null) {
            Resources base = super.getResources();
            resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    // Id 0 is not looked up by name. Example: after reset("push_gsc_appid", "9"),
                    // the id whose entry name is push_gsc_appid yields "9".
                    String value = id == 0 ? null : STRINGS.get(getResourceEntryName(id));
                    // A name missing from STRINGS falls back to the real resource, so only the
                    // keys a test sets are overridden.
                    return value != null ? value : super.getString(id);
                }
            };
        }
        return resources;
    }

    /** What the host's listener received. */
    public static class Recorder implements GSPushCallBack {
        public final List<Bundle> clicks = new CopyOnWriteArrayList<>();
        public final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * The params and events lists grow in step: entry i of params is the extra map of event i,
         * which last relies on.
         */
        public final List<Map<String, String>> params = new CopyOnWriteArrayList<>();

        @Override
        public void onNotificationMessageClicked(Bundle bundle) {
            clicks.add(bundle);
        }

        @Override
        public void logData(boolean force, int type, String eventId, Map<String, String> extra) {
            // Both force and type are dropped; only the event id and its extra map are kept.
            params.add(extra);
            events.add(eventId);
        }

        @Override
        public void trackData(boolean force, String eventId, Map<String, String> extra) {
            // Tracked events are recorded like logged ones with type 0, so last finds both kinds.
            logData(force, 0, eventId, extra);
        }

        /**
         * Scans from the newest event backwards, so a repeated id returns its latest extra map,
         * and a missing id returns null. Example: events [a, b, a] with params [p0, p1, p2] gives
         * last("a") == p2.
         */
        public Map<String, String> last(String eventId) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i).equals(eventId)) return params.get(i);
            }
            return null;
        }
    }

    public static GSPushParams params() {
        return new GSPushParams() {
            public Application getApplication() { return RuntimeEnvironment.getApplication(); }
            public String getBuvid() { return "XY-buvid"; }
            public String getUserId() { return "1001"; }
            public String getUserAccessKey() { return ""; }
            public boolean isEnablePush() { return true; }
            public boolean isClearReddot() { return true; }
            public boolean isEnableLog() { return false; }
        };
    }

    /**
     * Clears the process-wide push state and sets the host's listener (before init, so no early
     * event is lost); the strings are the game's push keys for this test.
     */
    public static Recorder reset(String... nameValues) throws Exception {
        STRINGS.clear();
        STRINGS.put("push_gsc_appid", "1");
        STRINGS.put("push_gsc_appkey", "gsc-key");
        STRINGS.put("push_gsc_secretkey", "gsc-secret");
        // Pairs are read as name, value, name, value, and they go in after the defaults, so a pair
        // can replace a default key.
        for (int i = 0; i < nameValues.length; i += 2) STRINGS.put(nameValues[i], nameValues[i + 1]);
        set(BPush.class, "sInstance", null);
        set(BPush.class, "sConfig", null);
        set(RegistryManager.class, "sPushSwitchStrategy", null);
        ((Map<?, ?>) get(BPushRegistryProvider.INSTANCE, "mRegistries")).clear();
        set(Class.forName("com.gs.push.core.PushService"), "isInit", false);
        set(Class.forName("com.gs.push.core.PushService"), "isStart", false);
        set(ApplicationLifecycleHelper.class, "sNeedForceBiliRoot", true);
        Recorder recorder = new Recorder();
        set(Class.forName("com.gs.push.core.PushHelper"), "mPushListener", recorder);
        return recorder;
    }

    /** Waits for the library's background work, then runs what it posted to the main thread. */
    public static void flush() throws Exception {
        // Blocks until an empty task submitted to the push config's executor has run, and only
        // then idles the main looper. Idling first could miss messages that the background work
        // posts.
        BPushManagerServiceProvider.INSTANCE.get().getPushConfig().getExecutor().submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Writes static fields only, since set gets a null instance. getDeclaredField finds only
     * fields declared on c itself, and setAccessible lets it reach private ones.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Reads an instance field declared on the object's runtime class, for example the registry map
     * that reset clears in place.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
