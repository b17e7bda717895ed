package com.bravadex.android.ad.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bravadex.android.ad.data.AdExtraConfig;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.data.SplashAd;
import com.bravadex.android.ad.export.INativeAd;
import com.bravadex.android.ad.listener.SimpleAdFeedListener;
import com.bravadex.android.ad.listener.SimpleAdSplashListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.NorvezaServer;

/**
 * The own ad server's splash (source 3): the ad content is fetched for the slot, its image downloaded, the
 * splash shown in the container (its show event reported to the ad server) and counted down; a slot the server has no ad for ends in an error.
 * Its feed ads, shown one after another in the same container, as the reader's banner takes its next ad, each tell their show.
 */
@RunWith(RobolectricTestRunner.class)
public class AdAPISplashTest {

    private final SplashRecorder recorder = new SplashRecorder();
    private final List<String> events = recorder.events;
    private Activity activity;
    private AdAPIController controller;

    @Before
    public void setUp() throws Exception {
        NorvezaServer.startShared();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AdAPISDK().init(activity, new AdExtraConfig.Builder().appId("1101").appName("Norveza").build());
        controller = new AdAPIController();
    }

    @Test
    public void ownSplashLoadsItsImageShowsAndEndsWhenItsTimeIsOver() throws Exception {
        controller.loadSplashAd(activity, new SlotInfo.Builder().codeId("own-splash").build(), recorder);
        waitFor(1);
        assertEquals("[load]", events.toString());

        int shows = reported("show");
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        controller.showLoadedSplash(recorder.loaded, container);
        assertEquals(1, container.getChildCount());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[load, show]", events.toString());
        // the show event, batched by the stat SDK, reaches the ad server's report endpoint
        for (int i = 0; i < 200 && reported("show") == shows; i++) {
            Thread.sleep(50);
        }
        assertEquals(shows + 1, reported("show"));

        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(events.toString(), events.contains("timeover"));
    }

    @Test
    public void slotWithoutAdEndsInError() throws Exception {
        controller.loadSplashAd(activity, new SlotInfo.Builder().codeId("no-such-slot").build(), recorder);
        waitFor(1);
        assertEquals(1, events.size());
        assertTrue(events.toString(), events.get(0).startsWith("error:"));
    }

    @Test
    public void ownFeedAdsShownOneAfterAnotherInOneContainerEachTellTheirShow() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        SimpleAdFeedListener feed = new SimpleAdFeedListener() {
            @Override
            public void onResult(INativeAd data) {
                events.add("load");
            }

            @Override
            public void onAdShow(View view, INativeAd data) {
                events.add("show " + data.getAdUniqueId());
            }
        };
        for (String id : new String[]{"first", "second"}) {
            controller.loadFeedAd(activity, new SlotInfo.Builder().codeId("own-feed").build(), feed, id);
            waitFor(events.size() + 1);
            controller.showFeedAd(activity, container, null, feed, id);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals("[load, show first, load, show second]", events.toString());
    }

    /** How many of the event reports the server holds are of this event for the slot's ad. */
    private static int reported(String event) throws Exception {
        int count = 0;
        JsonObject store = NorvezaServer.startShared().getData().store("adReports");
        synchronized (NorvezaServer.startShared().getData()) {
            for (String user : store.keySet()) {
                for (JsonElement report : store.getAsJsonArray(user)) {
                    for (JsonElement log : JsonParser.parseString(report.getAsJsonObject().get("data").getAsString()).getAsJsonArray()) {
                        JsonObject entry = log.getAsJsonObject();
                        if (event.equals(entry.get("eventType").getAsString()) && "own-splash".equals(entry.get("adCode").getAsString())) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Records, in order, what the splash source tells its listener, and keeps the ad it loaded. */
    private static class SplashRecorder extends SimpleAdSplashListener {

        final List<String> events = new ArrayList<>();
        SplashAd loaded;

        @Override
        public void onAdLoad(SplashAd ad) {
            loaded = ad;
            events.add("load");
        }

        @Override
        public void onAdShow(View view, SplashAd ad) {
            events.add("show");
        }

        @Override
        public void onAdClicked(View view, SplashAd ad) {
            events.add("click");
        }

        @Override
        public void onAdClosed(SplashAd ad) {
            events.add("close");
        }

        @Override
        public void onAdSkipped(SplashAd ad) {
            events.add("skip");
        }

        @Override
        public void onAdTimeOver(SplashAd ad) {
            events.add("timeover");
        }

        @Override
        public void onTimeout() {
            events.add("timeout");
        }

        @Override
        public void onError(int code, String message) {
            events.add("error:" + code + " " + message);
        }
    }
}
