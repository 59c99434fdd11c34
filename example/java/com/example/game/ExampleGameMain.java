package com.example.game;

import android.app.Activity;

import com.jalnovel.android.baselib.model.JalnoVelError;
import com.jalnovel.android.main.shell.JalnoVel;
import com.jalnovel.android.main.shell.callback.InitListener;
import com.jalnovel.android.main.shell.model.ChannelInfo;
import com.jalnovel.android.main.shell.model.LegacyGameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the example game under Robolectric and calls the SDK's facades as a game does, printing what
 * each callback receives. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class)
public class ExampleGameMain {

    static void print(String call, Object result) {
        System.out.println("[example] " + call + " -> " + result);
    }

    @Test
    public void play() {
        Activity activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        JalnoVel sdk = JalnoVel.getInstance();

        sdk.init(activity, new InitListener() {
            @Override
            public void onSuccess() {
                print("init", "onSuccess");
            }

            @Override
            public void onFailed(JalnoVelError error) {
                print("init", "onFailed " + error);
            }
        });
        ShadowLooper.idleMainLooper();

        ChannelInfo channel = sdk.getChannelInfo();
        print("getChannelInfo", "globalChannelId=" + channel.getGlobalChannelId() + " globalGameId=" + channel.getGlobalGameId()
                + " areaId=" + channel.getAreaId() + " brandId=" + channel.getBrandId()
                + " channelName=" + channel.getGlobalChannelName() + " sdkVersion=" + channel.getSdkVersionName());
        LegacyGameInfo legacy = sdk.getLegacyGameInfo(activity);
        print("getLegacyGameInfo", "gameId=" + legacy.getGameId() + " merchantId=" + legacy.getMerchantId()
                + " serverId=" + legacy.getServerId() + " serverName=" + legacy.getServerName() + " channelId=" + legacy.getChannelId());
    }
}
