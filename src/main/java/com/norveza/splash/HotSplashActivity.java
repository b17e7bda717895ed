/*
 * Splash screen for hot or unlock launches that shows the splash ad data cached under
 * "splash_data" and finishes once the ad is skipped, closed or absent. Any other launch type, a
 * null intent or missing data finishes the activity right away, and every call to finish also
 * removes the cached entry.
 */
package com.norveza.splash;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.norveza.ad.splash.SplashAdData;
import com.norveza.ad.splash.SplashAdRecord;
import com.norveza.ad.splash.SplashEventListener;
import com.norveza.analytics.TrackerIds;
import com.norveza.cache.CacheHelper;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

/**
 * 热启动（hot/unlock）时展示的开屏页
 */
public class HotSplashActivity extends BaseSplashActivity {
    private static final boolean DEBUG = AppConfig.DEBUG;
    // 开屏页view
    private SplashPageView splashPageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlideable(false);
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if (null != intent) {
            final String launchType = intent.getStringExtra("launch_type");
            if (TextUtils.equals(launchType, "hot") || TextUtils.equals(launchType, "unlock")) {
                // A null result, such as when nothing was cached, ends the splash at once.
                SplashAdData splashAdData = (SplashAdData) CacheHelper.getAndRemove("splash_data");
                if (splashAdData == null) {
                    finish();
                    return;
                }
                try {
                    splashPageView = new SplashPageView(HotSplashActivity.this, true);
                    splashPageView.setSplashAdListener(splashAdListener);
                    if (DEBUG) {
                        AppLog.debug("HotSplashActivity", "onCreate:splashAdData=" + splashAdData);
                    }
                    setContentView(splashPageView);
                    splashPageView.showSplash(splashAdData);
                } catch (Throwable throwable) {
                    if (DEBUG) {
                        throwable.printStackTrace();
                    }
                    System.gc();
                    // 出现异常（如OOM）时直接关闭
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 开屏页不处理返回键
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is null when onCreate finished early, so the forwarding is guarded.
        if (splashPageView != null) {
            splashPageView.onResume();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish path, including the skip, close and no-ad callbacks, so the cached
        // data is cleared even when onCreate stopped before reading it.
        CacheHelper.removeObject("splash_data");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashPageView != null) {
            splashPageView.onDestroy();
        }
    }

    /**
     * Extends SplashAdRecord so each callback first runs its base handling and then finishes the
     * activity.
     */
    private SplashEventListener splashAdListener = new SplashAdRecord() {
        @Override
        public void onSkipClick(SplashAdData splashAdData) {
            super.onSkipClick(splashAdData);
            finish();
        }

        @Override
        public void onSplashClosed(SplashAdData splashAdData, boolean isExpired, int source, int splashType) {
            super.onSplashClosed(splashAdData, isExpired, source, splashType);
            // 关闭就回到APP
            finish();
        }

        @Override
        public void onNoAd() {
            super.onNoAd();
            // 直接关闭
            finish();
        }
    };

    @Override
    public Pair<String, String> getPageUTParams() {
        // Page name and tracking id reported for this page's analytics.
        return new Pair<>("page_splash", TrackerIds.SPM_12850617);
    }
}
