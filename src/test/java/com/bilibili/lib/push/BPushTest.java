/*
 * Robolectric tests for push startup, vendor choice, click handling and badge clearing, run with
 * PushTestApp as the application. Each test first calls PushTestApp.reset with alternating key and
 * value strings for the config; it returns a Recorder that collects tracked events and click
 * bundles. Then the test may set the manufacturer through ShadowBuild and calls start. The push
 * type and token are read from the registry that BPushManagerServiceProvider holds, and the
 * tracked events from the Recorder.
 */
package com.bilibili.lib.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.bilibili.lib.push.entity.NotificationEntity;
import com.gs.push.core.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = PushTestApp.class)
public class BPushTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The registry is looked up on every call, so each check sees whatever registry startup left
     * in place.
     */
    private static IPushRegistry registry() {
        return BPushManagerServiceProvider.INSTANCE.get().getPushRegistry();
    }

    /**
     * The order is init, then start, then PushTestApp.flush. Tests call this only after reset and
     * after setting the manufacturer, because the vendor chosen depends on both.
     */
    private static void start() throws Exception {
        PushService.initPush(PushTestApp.params());
        PushService.startPush();
        PushTestApp.flush();
    }

    @Test
    public void oppoWithKeysIsChosenCreatesItsChannelsAndTurnsOffTheOtherVendors() throws Exception {
        // Given the vendor's key, secret and a channel list for push type 5, the registry must
        // report 5, the startup event must carry the same token, and channel game_news must exist
        // with importance 4.
        PushTestApp.Recorder recorder = PushTestApp.reset("push_oppo_appkey", "ok", "push_oppo_appsecret", "os",
                "push_oppo_channels", "[{\"pushType\":5,\"channels\":[{\"id\":\"game_news\",\"name\":\"News\",\"importance\":4}]}]");
        ShadowBuild.setManufacturer("OPPO");
        start();

        assertEquals(5, registry().getPushType());
        assertEquals(registry().getToken(app()), recorder.last("infra.push.startup").get("token"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(4, nm.getNotificationChannel("game_news").getImportance());
        PackageManager pm = app().getPackageManager();
        // The click and service components of the other vendors are disabled, while the chosen
        // vendor's activity may be in any state except disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app(), HmsPushService.class)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app(), MiPushMessageActivity.class)));
        assertFalse(pm.getComponentEnabledSetting(new ComponentName(app(), OppoPushInternalActivity.class))
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    @Test
    public void withoutAVendorOrDefaultKeysTheRegistryStaysEmpty() throws Exception {
        // Only the key is given, without its secret, and no other vendor keys are set. No vendor
        // is chosen: the type is -1 and no startup event is tracked.
        PushTestApp.Recorder recorder = PushTestApp.reset("push_oppo_appkey", "ok");
        ShadowBuild.setManufacturer("OPPO");
        start();

        assertEquals(-1, registry().getPushType());
        assertNull(recorder.last("infra.push.startup"));
    }

    @Test
    public void noTokenWithinAMinuteFallsBackToTheDefaultVendor() throws Exception {
        // The keys given belong to a vendor that does not match the manufacturer. Type 3 is chosen
        // first and has no token yet.
        PushTestApp.Recorder recorder = PushTestApp.reset("push_xiaomi_appid", "2882", "push_xiaomi_appkey", "5xx");
        ShadowBuild.setManufacturer("HUAWEI");
        start();
        assertEquals(3, registry().getPushType());
        assertNull(registry().getToken(app()));

        // After 59 seconds without a token the type is still 3. One more second reaches 60, the
        // registry switches to type 2, and the startup event then reports push_type "2".
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(3, registry().getPushType());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, registry().getPushType());
        assertEquals("2", recorder.last("infra.push.startup").get("push_type"));
    }

    @Test
    public void vendorClickActivitiesReachTheListenerWithForegroundState() throws Exception {
        PushTestApp.Recorder recorder = PushTestApp.reset();
        start();
        // Each of these activities must read task_id and scheme from its intent, hand them to the
        // click listener in a bundle, and finish itself, which click asserts.
        Class<?>[] activities = {HuaweiMessageActivity.class, HonorMessageActivity.class, MiPushMessageActivity.class,
                OppoPushInternalActivity.class, VivoMessageActivity.class};
        for (int i = 0; i < activities.length; i++) {
            click(activities[i], "task" + i);
            Bundle bundle = recorder.clicks.get(recorder.clicks.size() - 1);
            assertEquals("task" + i, bundle.getString("task_id"));
            assertEquals("game://page/task" + i, bundle.getString("scheme"));
            // The click activities finish at once and no other activity is started, so foreground
            // is "0". With a started game activity it becomes "1", and after that activity is
            // destroyed it is "0" again.
            assertEquals(activities[i].getName(), "0", bundle.getString("foreground"));
        }
        assertEquals("task4", recorder.last("infra.push.click").get("task_id"));

        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        click(HuaweiMessageActivity.class, "t5");
        assertEquals("1", recorder.clicks.get(5).getString("foreground"));
        game.pause().stop().destroy();
        click(HuaweiMessageActivity.class, "t6");
        assertEquals("0", recorder.clicks.get(6).getString("foreground"));
    }

    /**
     * activities is a Class<?> array, but buildActivity needs a Class<Activity>, so the cast is
     * unchecked.
     */
    private static void click(Class<?> activity, String taskId) {
        Intent intent = new Intent(app(), activity).putExtra("task_id", taskId).putExtra("scheme", "game://page/" + taskId);
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) activity;
        assertTrue(Robolectric.buildActivity(cls, intent).setup().get().isFinishing());
    }

    @Test
    public void notificationTapIsAClickOnTheDefaultChannel() throws Exception {
        PushTestApp.Recorder recorder = PushTestApp.reset();
        start();

        // The entity's "42" becomes notification ID 42. The notification is posted on
        // push_default_channel, and that channel is created under the name the test checks.
        new DefaultNotificationBuilder().build(app(), new NotificationEntity("42", "game://mail", "Mail", "You have mail"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(42);
        assertEquals("push_default_channel", notification.getChannelId());
        assertEquals("默认通知", nm.getNotificationChannel("push_default_channel").getName().toString());

        // Sending the content intent and idling the main looper turns the tap into a click bundle
        // carrying the entity's task ID and scheme.
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Bundle click = recorder.clicks.get(0);
        assertEquals("42", click.getString("task_id"));
        assertEquals("game://mail", click.getString("scheme"));
    }

    @Test
    public void aBadgeClearedThroughTheFallbackProviderIsTrackedAsSuccess() throws Exception {
        PushTestApp.Recorder recorder = PushTestApp.reset();
        // The same provider class is registered under two authorities. Startup calls change_badge
        // with badgenumber 0 on the first; since it returns null, the next call is
        // setAppBadgeCount on the second, and the clear is tracked with result_code "0" and that
        // provider's URI.
        Robolectric.setupContentProvider(BadgeProvider.class, "com.huawei.android.launcher.settings");
        Robolectric.setupContentProvider(BadgeProvider.class, "com.android.badge");
        start();

        assertEquals("change_badge", BadgeProvider.calls.get(0).getString("method"));
        assertEquals(0, BadgeProvider.calls.get(0).getInt("badgenumber"));
        assertEquals("setAppBadgeCount", BadgeProvider.calls.get(1).getString("method"));
        Map<String, String> clear = recorder.last("infra.push.reddot.clear");
        assertNotNull(recorder.events.toString(), clear);
        assertEquals("0", clear.get("result_code"));
        assertEquals("content://com.android.badge/badge", clear.get("uri"));
    }

    /** A launcher's badge provider: change_badge answers nothing, setAppBadgeCount echoes the count. */
    public static class BadgeProvider extends ContentProvider {
        /**
         * The list is static so the test can read calls made on provider instances that
         * Robolectric created. A copy-on-write list allows adds while the test reads it.
         */
        static final List<Bundle> calls = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The extras are copied into a new bundle, so the record keeps the values sent plus
            // the method name without changing the caller's bundle.
            Bundle call = new Bundle(extras);
            call.putString("method", method);
            calls.add(call);
            // The count is read with Bundle.getInt, so the echo is 0 when the caller sent no
            // app_badge_count.
            if (!"setAppBadgeCount".equals(method)) return null;
            Bundle result = new Bundle();
            result.putInt("app_badge_count", extras.getInt("app_badge_count"));
            return result;
        }

        @Override
        public String getType(Uri uri) {
            return "vnd.android.cursor.item/badge";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }
}
