package com.bravadex.android.ad.gdt;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bravadex.android.ad.data.AdExtraConfig;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.data.SplashAd;
import com.bravadex.android.ad.listener.SimpleAdSplashListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A splash through the GDT source: loaded, shown in the container, counted down to its time-over. */
@RunWith(RobolectricTestRunner.class)
public class AdGDTSplashTest {

    private final List<String> events = new ArrayList<>();
    private SplashAd loaded;

    @Test
    public void splashLoadsShowsAndEndsWhenItsTimeIsOver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AdGDTSDK().init(activity, new AdExtraConfig.Builder().appId("1101").appName("Norveza").build());
        SlotInfo slot = new SlotInfo.Builder().codeId("splash-slot").build();
        AdGDTController controller = new AdGDTController();

        controller.loadSplashAd(activity, slot, new Recorder());
        ShadowLooper.idleMainLooper();
        FrameLayout container = new FrameLayout(activity);
        controller.showLoadedSplash(loaded, container);
        assertEquals(1, container.getChildCount());
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals("[load, show, timeover]", events.toString());
        assertEquals(0, container.getChildCount());
    }

    private class Recorder extends SimpleAdSplashListener {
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
            events.add("error:" + message);
        }
    }
}
