/*
 * Runs PushService under PushTestApp, which reset prepares before each test and whose Recorder,
 * installed with setGSPushCallBack, collects reported events by event id. initPush comes before
 * the callback and startPush, and the tests then read the latest record for each id through
 * recorder.last. The notification checks use the shadow NotificationManager and the intents the
 * activity starts.
 */
package com.gs.push.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.bilibili.lib.push.BPushManagerServiceProvider;
import com.bilibili.lib.push.PushTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = PushTestApp.class)
public class PushServiceTest {

    @Test
    public void initAndStartRegisterTheDevicesVendorAndReportToTheListener() throws Exception {
        // The key push_huawei_appid is given a value and the manufacturer is set through
        // ShadowBuild; together they pick the vendor channel whose push_type the startup record
        // carries as "3".
        PushTestApp.reset("push_huawei_appid", "10086");
        ShadowBuild.setManufacturer("HUAWEI");
        PushTestApp.Recorder recorder = new PushTestApp.Recorder();

        PushService.initPush(PushTestApp.params());
        PushService.setGSPushCallBack(recorder);
        PushService.startPush();
        // The startup record is only read after flush, so the work queued by startPush has run
        // first.
        PushTestApp.flush();

        Map<String, String> startup = recorder.last("infra.push.startup");
        assertNotNull(recorder.events.toString(), startup);
        assertEquals("3", startup.get("push_type"));
        // The reported token must be the one held by the push registry, and it must not be empty.
        assertEquals(BPushManagerServiceProvider.INSTANCE.get().getPushRegistry().getToken(null), startup.get("token"));
        assertFalse(startup.get("token").isEmpty());
        assertEquals("XY-buvid", startup.get("buvid"));
        assertEquals("gs-push", startup.get("source"));

        // true reports a login carrying the user's mid; false reports a logout.
        PushService.triggerUpdateUserInfo(true);
        assertEquals("1001", recorder.last("infra.push.login").get("mid"));
        PushService.triggerUpdateUserInfo(false);
        assertNotNull(recorder.last("infra.push.logout"));
        PushService.reportForeground();
        assertEquals("3", recorder.last("infra.push.foreground").get("push_type"));
        PushService.refreshPushStatus();
        assertTrue(recorder.last("infra.push.refresh").get("channels").contains("channel_name"));
    }

    @Test
    public void withoutThePushKeysNothingStarts() throws Exception {
        // With push_gsc_secretkey reset to empty, none of the calls below report anything, not
        // even reportForeground.
        PushTestApp.reset("push_gsc_secretkey", "");
        PushTestApp.Recorder recorder = new PushTestApp.Recorder();
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);

        PushService.initPush(PushTestApp.params());
        PushService.setGSPushCallBack(recorder);
        PushService.startPush();
        PushService.reportForeground();

        // Notifications are off here, yet isNotificationAuth stays false without the push keys.
        assertFalse(PushService.isNotificationAuth());
        assertTrue(recorder.events.isEmpty());
    }

    @Test
    public void notificationsOffAskForThePromptAndOpenTheSettings() throws Exception {
        PushTestApp.reset();
        PushService.initPush(PushTestApp.params());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // isNotificationAuth is false while notifications are on and true once they are off, which
        // is when a prompt is needed.
        assertFalse(PushService.isNotificationAuth());
        shadowOf(nm).setNotificationsEnabled(false);
        assertTrue(PushService.isNotificationAuth());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PushService.goToSystemSetting(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // goToSystemSetting opens the app notification settings screen and names the package in
        // EXTRA_APP_PACKAGE.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
