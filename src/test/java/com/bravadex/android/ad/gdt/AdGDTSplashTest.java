package com.bravadex.android.ad.gdt;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.bravadex.android.ad.data.AdExtraConfig;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.listener.SplashRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** A splash through the GDT source: loaded, shown in the container, counted down to its time-over. */
@RunWith(RobolectricTestRunner.class)
public class AdGDTSplashTest {

    private final SplashRecorder recorder = new SplashRecorder();
    private final List<String> events = recorder.events;

    @Test
    public void splashLoadsShowsAndEndsWhenItsTimeIsOver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AdGDTSDK().init(activity, new AdExtraConfig.Builder().appId("1101").appName("Norveza").build());
        SlotInfo slot = new SlotInfo.Builder().codeId("splash-slot").build();
        AdGDTController controller = new AdGDTController();

        controller.loadSplashAd(activity, slot, recorder);
        ShadowLooper.idleMainLooper();
        FrameLayout container = new FrameLayout(activity);
        controller.showLoadedSplash(recorder.loaded, container);
        assertEquals(1, container.getChildCount());
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals("[load, show, timeover]", events.toString());
        assertEquals(0, container.getChildCount());
    }
}
