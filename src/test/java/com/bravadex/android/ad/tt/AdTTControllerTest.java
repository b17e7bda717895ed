package com.bravadex.android.ad.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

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

/** A splash request through the Pangolin source: its SDK has no ad, and the listener hears so. */
@RunWith(RobolectricTestRunner.class)
public class AdTTControllerTest {

    @Test
    public void splashWithNoFillReachesTheListenersError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AdTTSDK().init(activity, new AdExtraConfig.Builder().appId("5001").appName("Norveza").build());
        SlotInfo slot = new SlotInfo.Builder().codeId("887001").setImgWidth(1080).setImgHeight(1920).build();
        final List<String> events = new ArrayList<>();
        final SplashAd[] loaded = new SplashAd[1];

        new AdTTController().loadSplashAd(activity, slot, new SimpleAdSplashListener() {
            @Override
            public void onAdLoad(SplashAd ad) {
                loaded[0] = ad;
            }

            @Override
            public void onError(int code, String message) {
                events.add("error:" + message);
            }
        });
        ShadowLooper.idleMainLooper();

        assertNull(loaded[0]);
        assertEquals(1, events.size());
        assertEquals("error:no fill", events.get(0));
    }
}
