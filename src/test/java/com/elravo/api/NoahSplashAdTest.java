package com.elravo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.alimm.xadsdk.business.common.model.AdInfo;
import com.elravo.adn.alimama.sdk.splash.SplashAdListener2;
import com.elravo.adn.alimama.sdk.topview.TopVideoAdView;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.itac.InteractAdManager;
import com.elravo.sdk.itac.SDKInteractActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.NorvezaServer;

/**
 * A splash request through the mediation SDK: the slot's config comes from the server, the fetch
 * runs the sources the program creates, and the result reaches the media's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class NoahSplashAdTest {

    private final List<String> events = new ArrayList<>();
    private final InteractAd.AdListener interactListener = new InteractAd.AdListener() {
        public void onAdShown() { events.add("shown"); }
        public void onAdShownError() { events.add("error"); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdClosed() { events.add("closed"); }
    };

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

    @Test
    public void topVideoReportsFinishOnceWhenCountdownAndVideoHaveBothEnded() {
        String url = "http://127.0.0.1/topview.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AdInfo adInfo = new AdInfo() {
            @Override public int getDuration() { return 1; }
            @Override public String getAssetUrl() { return url; }
        };
        TopVideoAdView view = new TopVideoAdView(RuntimeEnvironment.getApplication());
        view.setRenderCallback((SplashAdListener2) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SplashAdListener2.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
        view.setAdInfo(adInfo);
        view.start();
        view.surfaceCreated(((SurfaceView) view.findViewById(com.elravo.adn.alimama.R.id.mm_topview_ad_video)).getHolder());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // countdown over, video still playing
        assertEquals(0, Collections.frequency(events, "onAdFinished"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // video completed
        assertEquals(1, Collections.frequency(events, "onAdFinished"));
    }

    @Test
    public void interactAdIsNotOpenedWhenTheUserHasNoDrawsLeft() throws Exception {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.userId = "no-draws-left";
        for (int i = 0; i < 3; i++) {
            InteractAdManager.requestScore("noah_interact", requestInfo, NoahAdContext.getAdContext(), (ok, score) -> events.add("score"));
        }
        for (int i = 0; i < 200 && events.size() < 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        events.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InteractAd.showInteractAd(activity, "noah_interact", requestInfo, interactListener);
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("[error]", events.toString());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void interactAdOpensAfterASlotWhoseConfigHadNoPage() throws Exception {
        NoahAdContext.getAdContext().getConfig().putJson(null, new JSONObject("{\"slot_configs\":[{\"slot_key\":"
                + "\"noah_interact_nopage\",\"sdk_configs\":{\"hc_itact_activity\":\"{\\\"act_id\\\":\\\"1\\\",\\\"page_url\\\":\\\"\\\"}\"}}]}"));
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.userId = "draws-left";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InteractAd.showInteractAd(activity, "noah_interact_nopage", requestInfo, interactListener);
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("[error]", events.toString());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        // The next show, on a slot with a page, opens the page; closing it ends the show.
        events.clear();
        InteractAd.showInteractAd(activity, "noah_interact", requestInfo, interactListener);
        for (int i = 0; i < 200 && events.isEmpty() && Shadows.shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("[]", events.toString());
        assertEquals(SDKInteractActivity.class.getName(), page.getComponent().getClassName());
        Robolectric.buildActivity(SDKInteractActivity.class, page).setup().pause().stop().destroy();
        assertEquals("[closed]", events.toString());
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
