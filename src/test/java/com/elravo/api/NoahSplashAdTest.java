package com.elravo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.elravo.sdk.business.config.server.ServerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import server.NorvezaServer;

/**
 * A splash request through the mediation SDK: the slot's config comes from the server, the fetch
 * runs the sources the program creates, and the result reaches the media's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class NoahSplashAdTest {

    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        NorvezaServer.startShared();
        Application app = RuntimeEnvironment.getApplication();
        NoahSdk.init(app, new NoahSdkConfig.Builder().setAppKey("test-key").setUseHttps(false).build(),
                GlobalConfig.newBuilder().build());
        assertTrue(NoahSdk.waitForInitFinish());
    }

    private void requestSplash(String slotKey) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.sdkTaskTimeOut = 3000;
        SplashAd.getAd(activity, new FrameLayout(activity), slotKey, requestInfo, new Recorder());
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void slotConfigIsFetchedAndAFetchWithNoSourceEndsInError() throws Exception {
        requestSplash("noah_splash");

        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("error:"));
        ServerConfig config = NoahAdContext.getAdContext().getConfig();
        assertTrue(config.isKeyEnabled("noah_splash"));
        assertEquals(5, config.getIntByName("noah_splash"));
        assertEquals(1, config.getJsonArray("noah_splash").length());
    }

    @Test
    public void unknownSlotHasNoConfigAndFails() throws Exception {
        requestSplash("no_such_slot");

        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("error:"));
        assertFalse(NoahAdContext.getAdContext().getConfig().isKeyEnabled("no_such_slot"));
    }

    private class Recorder implements SplashAd.InteractionSplashAdListener {
        @Override
        public void onAdLoaded(SplashAd ad) {
            events.add("loaded");
        }

        @Override
        public void onAdError(AdError error) {
            events.add("error:" + error.getErrorCode());
        }

        @Override
        public void onAdShown(SplashAd ad) {
            events.add("shown");
        }

        @Override
        public void onAdClicked(SplashAd ad) {
            events.add("clicked");
        }

        @Override
        public void onAdSkip(SplashAd ad) {
            events.add("skip");
        }

        @Override
        public void onAdTimeOver(SplashAd ad) {
            events.add("timeover");
        }

        @Override
        public void onAdJumpUrl(SplashAd ad, String jumpUrl) {
            events.add("jump");
        }

        @Override
        public void onAdInteractionStart(SplashAd ad, IInteractionInfo interactionInfo) {
            events.add("interaction");
        }

        @Override
        public void onAdInteractionClick(SplashAd ad, IInteractionInfo interactionInfo) {
            events.add("interaction-click");
        }

        @Override
        public void onAdInteractionEnd(SplashAd ad) {
            events.add("interaction-end");
        }
    }
}
