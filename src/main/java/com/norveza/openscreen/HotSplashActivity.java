/*
 * Hot-start splash screen that plays the splash data cached under splash_data and closes itself
 * when the ad is over. onCreate checks the launch type, builds a SplashPageView, hooks the
 * listener below into it and starts the splash. Every ad-ending callback of that listener calls
 * finish, which also drops the cached data so the same data is not shown twice. The view follows
 * the activity through onResume and onDestroy, and the back key is ignored so the splash cannot be
 * left early.
 */
package com.norveza.openscreen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norveza.ad.splash.SplashData;
import com.norveza.android.AppConfig;
import com.norveza.base.common.log.Logger;
import com.norveza.cache.DataCache;
import com.norveza.security.SecurityHelper;
import com.norveza.service.external.ExternalServiceLauncher;

/**
 * 热启动闪屏页
 */
public class HotSplashActivity extends BaseSplashActivity {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private SplashPageView splashPageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlideable(false);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String launchType = intent.getStringExtra("launch_type");
            // Only the hot and unlock launch types are shown; any other value, including a missing
            // extra, closes the activity at once.
            if (!TextUtils.equals(launchType, "hot") && !TextUtils.equals(launchType, "unlock")) {
                finish();
            } else {
                SplashData splashData = (SplashData) DataCache.getData("splash_data");
                if (splashData == null) {
                    finish();
                    return;
                }
                // Any Throwable thrown while building or starting the view, errors included, is
                // caught here; gc is requested and the activity closes.
                try {
                    splashPageView = new SplashPageView(this, true);
                    splashPageView.setSplashAdListener(splashAdListener);
                    if (DEBUG) {
                        Logger.d("HotSplashActivity", "onCreate:splashAdData=" + splashData);
                    }
                    setContentView(splashPageView);
                    splashPageView.startSplash(splashData);
                } catch (Throwable throwable) {
                    if (DEBUG) {
                        throwable.printStackTrace();
                    }
                    System.gc();
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (splashPageView != null) {
            splashPageView.onResume();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every exit path, so the cached splash data is removed after super.finish whether
        // the ad ended, was skipped, was clicked or failed to build.
        DataCache.removeData("splash_data");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashPageView != null) {
            splashPageView.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        //关闭返回键
        return;
    }

    private DefaultSplashAdListener splashAdListener = new DefaultSplashAdListener() {
        @Override
        public void onAdClick(SplashData splashAdData) {
            // Only countdown ads jump: the stored URL is decrypted, and the activity closes here
            // only when the decrypted URL is non-empty and has been opened.
            super.onAdClick(splashAdData);
            if (splashAdData.isCountDownAd()) {
                String jumpUrl = splashAdData.getJumpUrl();
                if (!TextUtils.isEmpty(jumpUrl)) {
                    jumpUrl = SecurityHelper.decrypt(jumpUrl);
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        ExternalServiceLauncher.openScheme(HotSplashActivity.this, jumpUrl);
                        HotSplashActivity.this.finish();
                    }
                }
            }
        }

        @Override
        public void onAdSkipped(SplashData splashAdData) {
            super.onAdSkipped(splashAdData);
            HotSplashActivity.this.finish();
        }

        @Override
        public void onAdShowEnd(SplashData splashAdData, boolean isNormalEnd, int resourceType, int errorCode) {
            super.onAdShowEnd(splashAdData, isNormalEnd, resourceType, errorCode);
            HotSplashActivity.this.finish();
        }

        @Override
        public void onNotSupportAd() {
            super.onNotSupportAd();
            HotSplashActivity.this.finish();
        }
    };

}
