package com.norveza.ad.splash;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.norveza.ad.business.bean.AdInfoResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A network splash (GDT source) through the app's splash manager: the screen's listener hears the
 * request, the loaded ad, its exposure and, when its time is over, the close of a started ad (code 10).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashManagerTest {

    private final List<String> events = new ArrayList<>();

    @Test
    public void networkSplashReportsItsStepsToTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AdInfoResult result = new AdInfoResult();
        result.setAdSource(5);
        result.setResourceId(692);
        result.setThirdAdCode("gdt-splash");

        new SplashManager(new Recorder()).show(activity, 1, container, SplashAdData.create(1, result));
        ShadowLooper.idleMainLooper();
        assertEquals("[request, loaded, expo]", events.toString());

        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("[request, loaded, expo, closed:true/10]", events.toString());
    }

    private class Recorder implements SplashEventListener {
        @Override
        public void onRequestSucc(SplashAdData adData) {
            events.add("request");
        }

        @Override
        public void onRequestSuccAdExist(SplashAdData adData) {
            events.add("loaded");
        }

        @Override
        public void onCacheShow(SplashAdData adData) {
            events.add("cache");
        }

        @Override
        public void onLoadStart() {
        }

        @Override
        public void onSplashClosed(SplashAdData adData, boolean isStarted, int errorCode, int closeType) {
            events.add("closed:" + isStarted + "/" + errorCode);
        }

        @Override
        public void onNoAd() {
            events.add("noad");
        }

        @Override
        public void onCallbackFail(SplashAdData adData, int errorCode, String reason) {
            events.add("fail:" + errorCode);
        }

        @Override
        public void onSkipClick(SplashAdData adData) {
            events.add("skip");
        }

        @Override
        public void onInteractClick(SplashAdData adData) {
        }

        @Override
        public void onInteractExpo(SplashAdData adData) {
        }

        @Override
        public void onExpo(SplashAdData adData) {
            events.add("expo");
        }

        @Override
        public void onClick(SplashAdData adData) {
            events.add("click");
        }
    }
}
