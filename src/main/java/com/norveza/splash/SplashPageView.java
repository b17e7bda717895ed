/*
 * Full-screen splash page that shows a SplashAdData through a SplashManager inside splashContainer
 * and lays a logo, a source label and an optional mask over it. setSplashAdListener should be
 * called before showSplash, because the manager is built once from whatever wrapped listener is
 * set then. The wrapper forwards each event to the caller's listener and adds page work: logo
 * layout, daily counts and mask binding when an ad exists, and timer cancelling on close or skip.
 * showSplash starts two countdowns beside the load; whichever fires first closes through the
 * listener, cancels the other and the load, and sends a report.
 */
package com.norveza.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.talent.baseact.systembar.CutoutScreenManager;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.ad.splash.SplashAdData;
import com.norveza.ad.splash.SplashEventListener;
import com.norveza.ad.splash.SplashManager;
import com.norveza.controller.main.R;
import com.norveza.support.appconfig.AppConfig;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;

public class SplashPageView extends RelativeLayout {
    private static final boolean DEBUG = com.norveza.support.global.app.AppConfig.DEBUG;
    private final SplashAdMask adMask;
    private final FrameLayout splashContainer;
    private final ImageView splashImage;
    private final ImageView logoLayout;
    private final ImageView logoLayoutCover;
    private final ImageView topLogo;
    private final TextView adSourceName;

    private final Context mContext;
    private SplashManager splashAdManager;
    private SplashEventListener adListener;
    /**
     * Caps the whole wait at the load timeout plus splashOverallTimeout seconds.
     */
    private CountDownTimer overallTimer;
    /**
     * Fires 300 ms after the load timeout unless an ad is reported to exist first.
     */
    private CountDownTimer thirdAdTimer;
    /**
     * Set from the last onRequestSucc and sent with timer reports; null until then.
     */
    private String thirdAdCode;
    /**
     * Copied from the shown ad; value 1 selects the coldSplashADTimeout key.
     */
    private int launchType;

    public SplashPageView(Context context) {
        this(context, true);
    }

    /**
     * Runs the AttributeSet constructor with null attrs, then adds the default loading background
     * when defImage is true.
     */
    public SplashPageView(Context context, boolean defImage) {
        this(context, null);
        if (defImage) {
            splashImage.setBackgroundResource(R.drawable.img_loading);
        }
    }

    public SplashPageView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflates into this view, so the lookups below search the inflated layout.
        inflate(context, R.layout.layout_loading, this);
        setBackgroundColor(Color.WHITE);
        splashContainer = (FrameLayout) findViewById(R.id.splash_container);
        splashImage = (ImageView) findViewById(R.id.loading_splash);
        logoLayout = (ImageView) findViewById(R.id.splash_logo_layout);
        logoLayoutCover = (ImageView) findViewById(R.id.splash_logo_layout_cover);
        topLogo = (ImageView) findViewById(R.id.splash_logo_top);
        adSourceName = (TextView) findViewById(R.id.ad_source_name);
        adMask = (SplashAdMask) findViewById(R.id.splash_ad_mask);
        // Setting even a null listener makes the view clickable, so taps on blank areas stop here
        // instead of reaching views beneath.
        setOnClickListener(null);
        logoLayout.setImageResource(R.drawable.icon_splash);
        logoLayoutCover.setImageResource(R.drawable.icon_splash);

        // Same effect for the cover logo: it swallows taps over the ad image.
        logoLayoutCover.setOnClickListener(null);
        setTheme();
    }

    /**
     * Read once at construction, so a later night-mode change does not recolor this page.
     */
    private void setTheme() {
        boolean nightMode = SkinSettingManager.getInstance().isNightMode();
        View maskView = findViewById(R.id.splash_mask_view);
        maskView.setBackgroundColor(nightMode ? mContext.getResources().getColor(R.color.c_nightlayer_final)
                : mContext.getResources().getColor(R.color.c_nightlayer_vary));
        adSourceName.setTextColor(nightMode ? mContext.getResources().getColor(R.color.ad_source_name_dark)
                : mContext.getResources().getColor(R.color.ad_source_name_light));
        adSourceName.setBackgroundResource(R.drawable.bg_ad_source_name);
    }

    public void setSplashAdListener(SplashEventListener l) {
        // Each override calls super first, so the caller's listener hears every event before the
        // page reacts.
        adListener = new AdListenerDelegate(l) {
            @Override
            public void onCacheShow(SplashAdData adData) {
                super.onCacheShow(adData);
            }

            @Override
            public void onRequestSucc(SplashAdData adData) {
                super.onRequestSucc(adData);
                thirdAdCode = adData.getThirdAdCode();
            }

            @Override
            public void onRequestSuccAdExist(SplashAdData data) {
                // Once an ad exists, the third-party timer stops, while the overall timer keeps
                // running until close or skip.
                super.onRequestSuccAdExist(data);
                setHotSplashShown(data);
                updateLogoViews(data);
                cancelThirdAdTimer();
                bindAdMask(data);
            }

            @Override
            public void onSplashClosed(SplashAdData data, boolean isManual, int errCode, int faceCode) {
                super.onSplashClosed(data, isManual, errCode, faceCode);
                // Both timers stop on any close, including the closes the timers send themselves.
                cancelOverallTimer();
                cancelThirdAdTimer();
            }

            @Override
            public void onSkipClick(SplashAdData data) {
                super.onSkipClick(data);
                // Only the overall timer is cancelled here; the third-party timer is left to
                // onRequestSuccAdExist or onSplashClosed.
                cancelOverallTimer();
            }

            @Override
            public void onClick(SplashAdData data) {
                super.onClick(data);
                SplashPagePrizeHelper.triggerAdClick(data);
            }
        };
    }

    public void showSplash(SplashAdData data) {
        // Must be set before startSplashAd, since both timeout choices read it.
        launchType = data.getLaunchType();
        // Built once and reused, so a listener set after the first showSplash never reaches the
        // manager.
        if (splashAdManager == null) {
            splashAdManager = new SplashManager(adListener);
        }
        if (DEBUG) {
            AppLog.d("SplashPageView", "start show splash:data=" + data);
        }
        startSplashAd(data);
    }

    public void onResume() {
        if (splashAdManager != null) {
            splashAdManager.onResume();
        }
    }

    /**
     * Both timers are cancelled here, so no timeout close fires after teardown.
     */
    public void onDestroy() {
        if (splashAdManager != null) {
            splashAdManager.onDestroy();
        }
        cancelThirdAdTimer();
        cancelOverallTimer();
    }

    protected SplashManager getSplashAdManager() {
        return splashAdManager;
    }

    private void startSplashAd(final SplashAdData data) {
        int timeout;
        // Example: offline or launchType 1 reads coldSplashADTimeout with default 4; otherwise
        // hotSplashADTimeout with default 10.
        if (!NetworkUtils.isNetworkConnected() || 1 == launchType) {
            timeout = AppConfig.getInt("coldSplashADTimeout", 4);
        } else {
            timeout = AppConfig.getInt("hotSplashADTimeout", 10);
        }
        // Example: a 4 s timeout gives 4000 ms, so the third-party timer runs for 4300 ms.
        long timeMs = timeout * 1000L;
        // Both timers start before show, so they still close the page if show never calls back.
        startThirdAdTimer(data, timeMs + 300);
        startOverallTimer(data);
        // The cast needs an Activity context, which SplashAdController supplies.
        splashAdManager.show((Activity) getContext(), timeout, splashContainer, data);
    }

    private void bindAdMask(final SplashAdData data) {
        if (data.isCustomRender()) {
            adMask.setVisibility(View.VISIBLE);

            if (!data.isFill() && data.isBottomLogoWhereonAdImage()) {
                // Example: a reported logo height of 180 px becomes the margin; a height of 0 or
                // less falls back to 102.4 dp in pixels. This applies only to non-fill ads whose
                // logo sits over the image.
                int bottomMargin = data.getBottomLogoHeight() > 0 ? data.getBottomLogoHeight() : DisplayUtils.dip2px(AppContextHolder.getApplication(), 102.4f);
                ((LayoutParams) adMask.getLayoutParams()).bottomMargin = bottomMargin;
            }

            adMask.showAfterDelay(data.getCacheTime(), 0L);
            adMask.setButton(data.getButtonText(), data.isFill());
            adMask.setListener(new SplashAdMask.SplashAdListener2() {

                @Override
                public void onSkip(long cacheTime) {
                    if (DEBUG) {
                        AppLog.d("SplashPageView", "mask view onSkipClick");
                    }
                    if (splashAdManager != null) {
                        // Mask skip is passed to the manager as dismissAd and mask countdown end
                        // as restoreAd, both for this same data.
                        splashAdManager.dismissAd(data);
                    }
                }

                @Override
                public void onTimeout() {
                    if (DEBUG) {
                        AppLog.d("SplashPageView", "mask view onCountDownFinish");
                    }
                    if (splashAdManager != null) {
                        splashAdManager.restoreAd(data);
                    }
                }
            });

        } else {
            adMask.setVisibility(View.GONE);
        }
    }

    private void updateLogoViews(SplashAdData data) {
        // Fill ads cover the screen, so the bottom logo and source label hide and the top logo
        // moves below any cutout.
        if (data.isFill()) {
            logoLayout.setVisibility(View.GONE);
            adSourceName.setVisibility(View.GONE);

            int statusBarH = 0;
            if (CutoutScreenManager.isNeedAdapter(getContext())) {
                statusBarH = CutoutScreenManager.getCutoutSize();
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topLogo.getLayoutParams();
            // Example: at density 2.0 with an 80 px cutout, the top margin is 60 + 80 = 140 px.
            lp.topMargin = DisplayUtils.dip2px(AppContextHolder.getApplication(), 30.0f) + statusBarH;
            topLogo.setVisibility(View.VISIBLE);
        } else {
            // Non-fill ads show either the cover logo over the ad image, sized to the reported
            // height when positive, or the plain bottom logo; both show the source label.
            if (data.isBottomLogoWhereonAdImage()) {
                if (data.getBottomLogoHeight() > 0) {
                    logoLayoutCover.getLayoutParams().height = data.getBottomLogoHeight();
                }
                logoLayoutCover.setVisibility(View.VISIBLE);
                logoLayout.setVisibility(View.GONE);
            } else {
                logoLayout.setVisibility(View.VISIBLE);
                topLogo.setVisibility(View.GONE);
            }
            adSourceName.setVisibility(View.VISIBLE);
            adSourceName.setText(getContext().getResources().getString(R.string.ad_splash_name, data.getDisplayAdSourceName()));
        }
    }

    private void startOverallTimer(final SplashAdData data) {
        // An existing timer is started again rather than rebuilt, so its length and data stay
        // those of the first call until cancelOverallTimer clears it.
        if (overallTimer == null) {
            int timeout;
            if (!NetworkUtils.isNetworkConnected() || 1 == launchType) {
                //假如没网络或者冷启动场景，直接就拿冷启正常配置
                timeout = AppConfig.getInt("coldSplashADTimeout", 4);
            } else {
                //其余场景为暖启或者热启动
                timeout = AppConfig.getInt("hotSplashADTimeout", 10);
            }
            // Example: cold timeout 4 plus default splashOverallTimeout 10 gives 14 s, which is
            // 14000 ms.
            timeout += AppConfig.getInt("splashOverallTimeout", 10);
            overallTimer = new CountDownTimer(timeout * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // When a listener is set, this closes with code 8 (SplashAdController maps it
                    // to ERROR) and cancels the third-party timer so no second close follows. It
                    // then cancels the load and reports.
                    if (adListener != null) {
                        adListener.onSplashClosed(null, false, 8, 0);
                        cancelThirdAdTimer();
                    }
                    if (splashAdManager != null) {
                        splashAdManager.cancel();
                    }
                    String extData = "";
                    if (data != null) {
                        extData = data.getExtData();
                    }
                    SplashReporter.sendReport(SplashAdData.getLaunchTypeName(launchType), thirdAdCode, extData,
                            6, "闪屏最长等待时间已达");
                }
            };
        }
        overallTimer.start();
    }

    public void cancelOverallTimer() {
        if (overallTimer != null) {
            overallTimer.cancel();
            overallTimer = null;
        }
    }

    private void startThirdAdTimer(final SplashAdData data, long time) {
        // Reused like the overall timer: a second call restarts the first timer with its original
        // length and data.
        if (thirdAdTimer == null) {
            thirdAdTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (DEBUG) {
                        AppLog.d("SplashPageView", "startThirdAdCountDown:onFinish:launchType=" + launchType);
                    }
                    // Cleared before the close callback, so the cancelThirdAdTimer reached through
                    // onSplashClosed has nothing to cancel.
                    thirdAdTimer = null;
                    // When a listener is set, this closes with code 6 (SplashAdController maps it
                    // to TIMEOUT) and cancels the overall timer so the splash is not closed twice.
                    if (adListener != null) {
                        adListener.onSplashClosed(null, false, 6, 0);
                        cancelOverallTimer();
                    }
                    if (splashAdManager != null) {
                        splashAdManager.cancel();
                    }
                    String extData = "";
                    if (data != null) {
                        extData = data.getExtData();
                    }
                    SplashReporter.sendReport(SplashAdData.getLaunchTypeName(launchType), thirdAdCode, extData,
                            4, "三方广告轮训超时");
                }
            };
        }
        thirdAdTimer.start();
    }

    /**
     * Does nothing when no timer is running, so repeated calls are harmless.
     */
    public void cancelThirdAdTimer() {
        if (thirdAdTimer != null) {
            thirdAdTimer.cancel();
            thirdAdTimer = null;
        }
    }

    /**
     * Adds one to a daily count for hot or unlock launches; other launch types are not counted.
     */
    private void setHotSplashShown(SplashAdData data) {
        if (data.isHotLaunch()) {
            SplashHelper.incrementDailyShowCount();
        } else if (data.isUnlockLaunch()) {
            UnlockSplashManager.incrementDailyShowCount();
        }
    }

    /**
     * Pass-through to the wrapped listener for every event; the subclass in setSplashAdListener
     * overrides only the events the page reacts to.
     */
    private static class AdListenerDelegate implements SplashEventListener {

        private final SplashEventListener delegate;

        AdListenerDelegate(SplashEventListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onLoadStart() {
            delegate.onLoadStart();
        }

        @Override
        public void onRequestSucc(SplashAdData result) {
            delegate.onRequestSucc(result);
        }

        @Override
        public void onRequestSuccAdExist(SplashAdData result) {
            delegate.onRequestSuccAdExist(result);
        }

        @Override
        public void onCacheShow(SplashAdData result) {
            delegate.onCacheShow(result);
        }

        @Override
        public void onExpo(SplashAdData result) {
            delegate.onExpo(result);
        }

        @Override
        public void onClick(SplashAdData result) {
            delegate.onClick(result);
        }

        @Override
        public void onSkipClick(SplashAdData result) {
            delegate.onSkipClick(result);
        }

        @Override
        public void onInteractClick(SplashAdData result) {
            delegate.onInteractClick(result);
        }

        @Override
        public void onInteractExpo(SplashAdData result) {
            delegate.onInteractExpo(result);
        }

        @Override
        public void onSplashClosed(SplashAdData result, boolean isManual, int errCode, int faceCode) {
            delegate.onSplashClosed(result, isManual, errCode, faceCode);
        }

        @Override
        public void onCallbackFail(SplashAdData result, int errCode, String errMsg) {
            delegate.onCallbackFail(result, errCode, errMsg);
        }

        @Override
        public void onNoAd() {
            delegate.onNoAd();
        }
    }
}
