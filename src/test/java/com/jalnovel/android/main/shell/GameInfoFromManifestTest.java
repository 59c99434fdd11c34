/*
 * Reads channel and legacy game info from the test application's manifest meta-data through
 * ChannelInfo and LegacyGameInfo, each filled by init(app) before its getters are used. It also
 * checks that the manifest declares every activity, and the service, that the SDK starts.
 */
package com.jalnovel.android.main.shell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.jalnovel.android.main.shell.model.ChannelInfo;
import com.jalnovel.android.main.shell.model.LegacyGameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Channel and legacy game info come from the game's manifest meta-data (see example/AndroidManifest.xml). */
@RunWith(RobolectricTestRunner.class)
public class GameInfoFromManifestTest {

    @Test
    public void readsMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        ChannelInfo channel = new ChannelInfo();
        channel.init(app);
        assertEquals("1040", channel.getGlobalChannelId());
        assertEquals("9001", channel.getGlobalGameId());
        assertEquals("example_channel", channel.getGlobalChannelName());
        assertEquals("3.3.20", channel.getSdkVersionName());

        LegacyGameInfo legacy = new LegacyGameInfo();
        legacy.init(app);
        assertEquals("7001", legacy.getGameId());
        assertEquals("1601", legacy.getServerId());
        assertEquals("40", legacy.getChannelId());
    }

    /** Every screen the SDK starts is declared (a device refuses to start an undeclared one). */
    @Test
    public void declaresTheScreensTheSdkStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> screen : new Class<?>[]{com.obratix.android.uo.view.BSGameProtocolH5Activity.class,
                com.obratix.android.uo.push.UOPushAuthActivity.class, com.obratix.android.activity.TouristActivity.class,
                com.obratix.android.dc.activity.BSGameAntiIndulegnceActivity.class, com.base.commonRisk.RiskActivity.class,
                com.base.qrcodeimpl.zxing.CaptureActivity.class, com.gs.cloudstorage.GSCloudArchiveActivity.class,
                com.calvalio.webcontainer.outer.WebContainerActivity.class}) {
            // getActivityInfo throws NameNotFoundException for a component absent from the
            // manifest, which fails the test without any assert.
            app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0);
        }
        // The data upload service is checked the same way, with getServiceInfo.
        app.getPackageManager().getServiceInfo(new ComponentName(app, com.obratix.android.dc.service.DcUpService.class), 0);
    }

    @Test
    public void parentPackageWithoutAssetFallsBackToMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        // The flag is written into the package info that Robolectric hands out, so both init calls
        // below see it in the application meta-data.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ONE_IS_PARENT_PACKAGE", "1");
        LegacyGameInfo legacy = new LegacyGameInfo();
        legacy.init(app);
        // With the flag set and no asset to read, both readers still return the meta-data values.
        assertEquals("7001", legacy.getGameId());
        ChannelInfo channel = new ChannelInfo();
        channel.init(app);
        assertEquals("1040", channel.getGlobalChannelId());
    }
}
