package com.bravadex.android.ad.gdt;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.bravadex.android.ad.data.AdExtraConfig;
import com.bravadex.android.ad.data.FeedAd;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.export.INativeAd;
import com.bravadex.android.ad.listener.SimpleAdFeedListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A feed ad through the GDT source: loaded with its text, exposed once bound, clicked when tapped. */
@RunWith(RobolectricTestRunner.class)
public class AdGDTFeedTest {

    private final List<String> events = new ArrayList<>();
    private FeedAd loaded;

    @Test
    public void feedAdLoadsIsShownWhenBoundAndClicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AdGDTSDK().init(activity, new AdExtraConfig.Builder().appId("1101").appName("Norveza").build());
        SlotInfo slot = new SlotInfo.Builder().codeId("feed-slot").build();
        AdGDTController controller = new AdGDTController();
        SimpleAdFeedListener listener = new SimpleAdFeedListener() {
            @Override
            public void onResult(INativeAd data) {
                loaded = (FeedAd) data;
                events.add("load");
            }

            @Override
            public void onError(int errorCode, String message) {
                events.add("error:" + message);
            }

            @Override
            public void onAdShow(View view, INativeAd data) {
                events.add("show");
            }

            @Override
            public void onAdClicked(View view, INativeAd data) {
                events.add("click");
            }
        };

        controller.loadFeedAd(activity, slot, listener, "f1");
        ShadowLooper.idleMainLooper();
        NativeAdContainer container = new NativeAdContainer(activity);
        View adView = new View(activity);
        controller.showFeedAd(activity, container, adView, listener, "f1");
        ShadowLooper.idleMainLooper();
        adView.performClick();

        assertEquals("[load, show, click]", events.toString());
        assertEquals("AD", loaded.getTitle());
    }
}
