/*
 * Full-screen view that plays one splash ad: either a countdown image set on its own ImageView, or
 * another ad that SplashAdManager.show receives splashContainer for. setSplashAdListener must run
 * before startSplash, because startSplash hands the wrapped listener to the manager it creates.
 * Three CountDownTimers guard the manager path: one until the ad loads, one until a view is
 * actually filled after loading, and an overall cap. The wrapped listener starts and cancels them
 * as callbacks arrive, and each timer that fires reports a failed show end and tracks an error.
 * The host must forward onResume and onDestroy.
 */
package com.norveza.openscreen;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravadex.android.readsdk.util.DisplayUtils;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.talent.baseact.systembar.SystemBarHelper;
import com.norveza.ad.splash.SplashAdListener;
import com.norveza.ad.splash.SplashAdManager;
import com.norveza.ad.splash.SplashData;
import com.norveza.ad.splash.view.SplashCountDownView;
import com.norveza.android.AppConfig;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.android.utils.StringUtils;
import com.norveza.base.common.log.Logger;
import com.norveza.base.model.properties.ConfigPro;
import com.norveza.controller.main.R;

public class SplashPageView extends RelativeLayout {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private Context mContext;
    private FrameLayout splashContainer;
    private ImageView splashImage;
    private ImageView splashLogo;
    /**
     * Holds the wrapper built in setSplashAdListener, not the caller's listener; the manager, the
     * countdown view and the timers all report through it.
     */
    private SplashAdListener splashAdListener;
    private SplashCountDownView countDownView;
    /**
     * Each timer field is null when no timer is held: the cancel methods null it, so the next
     * start builds a fresh timer and reads its timeout from config again.
     */
    private CountDownTimer thirdAdTimer;
    private CountDownTimer loadedAdErrorTimer;
    private CountDownTimer overallTimer;
    private SplashAdManager splashAdManager;
    /**
     * Ad code recorded by onAdRequest and sent with every timer error; it stays null until that
     * callback arrives.
     */
    private String thirdAdCode;
    /**
     * Launch type of the current splash data, set in startSplash; it chooses between the hot and
     * cold timeout keys and gives the tracking position id.
     */
    private int launchType;

    public SplashPageView(Context context) {
        this(context, true);
    }

    /**
     * The one-argument constructor lands here with true. The attribute constructor then inflates
     * the layout, and only after that is the loading drawable set as the image background.
     */
    public SplashPageView(Context context, boolean isLoading) {
        this(context, null);
        if (isLoading) {
            splashImage.setBackgroundResource(R.drawable.img_loading);
        }
    }

    public SplashPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflation must come before the findViewById calls below, which look up children of
        // layout_loading.
        inflate(context, R.layout.layout_loading, this);
        setBackgroundColor(Color.WHITE);
        splashContainer = findViewById(R.id.splash_container);
        splashImage = findViewById(R.id.loading_splash);
        splashLogo = findViewById(R.id.splash_logo_layout);
        splashLogo.setImageResource(R.drawable.icon_splash);
        applyNightModeMask();
    }

    private void applyNightModeMask() {
        boolean nightMode = SkinSettingManager.getInstance().isNightMode();
        // This is only called from the constructor, so the mask color reflects the night-mode
        // setting at the time the view was created.
        findViewById(R.id.splash_mask_view).setBackgroundColor(nightMode ?
                mContext.getResources().getColor(R.color.c_nightlayer_final) :
                mContext.getResources().getColor(R.color.c_nightlayer_vary));
    }

    public void setSplashAdListener(SplashAdListener splashAdListener) {
        // Wraps the caller's listener. Each override first forwards the callback through super,
        // which reaches the caller, and then adjusts this view's timers. For example,
        // HotSplashActivity has already called finish before the timers are cancelled on a show
        // end.
        this.splashAdListener = new DelegatingSplashAdListener(splashAdListener) {
            @Override
            public void onShowAd(SplashData splashAdData) {
                super.onShowAd(splashAdData);
                // When the manager asks for an ad to be shown, the request is routed back into
                // showAd with the data it passes.
                showAd(splashAdData);
            }

            @Override
            public void onAdShown(SplashData splashAdData) {
                super.onAdShown(splashAdData);
                //3方广告展示后取消定时器
                cancelLoadedAdErrorTimer();
            }

            @Override
            public void onAdLoad(SplashData splashAdData) {
                super.onAdLoad(splashAdData);
                // A load hands over from the first guard to the second: the poll timer stops and
                // the fill timer starts, while the overall timer keeps running.
                setHotSplashShown(splashAdData);
                updateLogoVisibility(splashAdData);
                cancelThirdAdTimer();
                //3方广告成功拉取后，启动定时器
                startLoadedAdErrorTimer(splashAdData);
            }

            @Override
            public void onAdShowEnd(SplashData splashAdData, boolean isNormalEnd, int resourceType, int errorCode) {
                super.onAdShowEnd(splashAdData, isNormalEnd, resourceType, errorCode);
                cancelLoadedAdErrorTimer();
                //展示结束后取消整体定时器
                cancelOverallTimer();
            }

            @Override
            public void onAdSkipped(SplashData splashAdData) {
                super.onAdSkipped(splashAdData);
                //跳过后取消定时器
                cancelLoadedAdErrorTimer();
                cancelOverallTimer();
            }

            @Override
            public void onAdClick(SplashData splashAdData) {
                super.onAdClick(splashAdData);
                cancelLoadedAdErrorTimer();
            }

            @Override
            public void onAdError(SplashData splashAdData, int code, String msg) {
                super.onAdError(splashAdData, code, msg);
                //取消定时器
                cancelLoadedAdErrorTimer();
                cancelOverallTimer();
            }

            @Override
            public void onAdRequest(SplashData splashAdData) {
                super.onAdRequest(splashAdData);
                if (splashAdData != null) {
                    // Kept for error tracking; a request with null data keeps the previous code.
                    thirdAdCode = splashAdData.getThirdAdCode();
                }
            }

        };
    }

    /**
     * Needs non-null splash data. The manager is created only on the first call, with whatever
     * listener is set at that moment.
     */
    public void startSplash(SplashData splashAdData) {
        launchType = splashAdData.getLaunchType();
        if (splashAdManager == null) {
            splashAdManager = new SplashAdManager(splashAdListener);
        }
        if (DEBUG) {
            Logger.d("SplashPageView", "start show splash:data=" + splashAdData);
        }
        showAd(splashAdData);
    }

    public void onResume() {
        if (splashAdManager != null) {
            splashAdManager.onResume();
        }
    }

    public void onDestroy() {
        if (splashAdManager != null) {
            splashAdManager.onDestroy();
        }
        // All three timers are cancelled so none of them can fire onFinish and call the listener
        // after the view is destroyed.
        cancelThirdAdTimer();
        cancelLoadedAdErrorTimer();
        cancelOverallTimer();
    }

    protected SplashAdManager getSplashAdManager() {
        return splashAdManager;
    }

    private void showAd(SplashData splashAdData) {
        // Countdown ads are drawn here and timed by SplashCountDownView; every other ad goes to
        // SplashAdManager under the poll and overall timers.
        if (splashAdData.isCountDownAd()) {
            showSplashImage(splashAdData);
            if (countDownView == null) {
                // Looked up only once and given the wrapped listener, so its callbacks pass
                // through the same timer handling.
                countDownView = (SplashCountDownView) findViewById(R.id.splash_countdown);
                countDownView.setSplashAdListener(splashAdListener);
            }
            int statusBarHeight = 0;
            if (SystemBarHelper.isImmersiveStatusBar(getContext())) {
                statusBarHeight = StringUtils.getStatusBarHeight(getContext());
            }
            RelativeLayout.LayoutParams lp = (LayoutParams) countDownView.getLayoutParams();
            // The top margin is 11 dp in pixels, plus the status bar height when the bar is
            // immersive. For example, if 11 dp converts to 33 px and the bar is 72 px, the margin
            // is 105 px; without an immersive bar it is just 33 px.
            lp.topMargin = DisplayUtils.dip2px(getContext(), 11.0F) + statusBarHeight;
            countDownView.setSplashData(splashAdData);
            countDownView.setVisibility(View.VISIBLE);
            countDownView.startCountDown();
        } else {
            //自定义时长（定时器）
            startThirdAdTimer(splashAdData);
            startOverallTimer(splashAdData);
            splashAdManager.show(getContext(), splashContainer, splashAdData);
        }
    }

    /**
     * 更新logo可见性
     */
    private void updateLogoVisibility(SplashData splashAdData) {
        if (splashAdData.isLogoHidden()) {
            splashLogo.setVisibility(View.GONE);
        } else {
            splashLogo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 3方广告成功拉取后，要在规定时间内填充真实广告
     */
    private void startLoadedAdErrorTimer(final SplashData splashAdData) {
        // If a fill timer already exists, the existing one is started again rather than rebuilt,
        // so its timeout is read only when it is first created.
        if (loadedAdErrorTimer == null) {
            //规定时间内至少需要有1个view对象展示您的广告
            int timeout = ConfigPro.getInt("splashLoadedADErrorTimeout", 4);
            loadedAdErrorTimer = new CountDownTimer(timeout * 1000, 1000) {
                @Override
                public void onTick(long time) {

                }

                @Override
                public void onFinish() {
                    // Any child in splashContainer counts as a filled ad, so the timer then ends
                    // without reporting anything.
                    if (splashContainer != null && splashContainer.getChildCount() > 0) {
                        return;
                    }
                    if (splashAdListener != null) {
                        //3方广告回调
                        splashAdListener.onAdShowEnd(null, false, 7, 0);
                        //取消3方广告轮训定时器
                        cancelThirdAdTimer();
                        //取消整体超时轮训定时器
                        cancelOverallTimer();
                    }
                    // Error tracking runs even when no listener is set; null splash data is
                    // tracked with empty ext data.
                    String extData = splashAdData != null ? splashAdData.getExtData() : "";
                    SplashTracker.trackSplashError(SplashAdManager.toPositionId(launchType), thirdAdCode, extData,
                            5, "三方广告未真实填充");
                }
            };
        }
        loadedAdErrorTimer.start();

    }

    /**
     * 定时器-闪屏页显示的最长时间已达，取消展示
     */
    private void startOverallTimer(final SplashData splashAdData) {
        if (overallTimer == null) {
            // The base timeout uses the hot key when the network is connected and launchType is
            // not 1, otherwise the cold key. The overall allowance is added on top: with the
            // values given here that is 5 + 10 = 15 s or 3 + 10 = 13 s.
            int timeout = NetworkUtils.isNetworkConnected() && 1 != launchType ?
                    ConfigPro.getInt("hotSplashADTimeout", 5) : ConfigPro.getInt("coldSplashADTimeout", 3);
            timeout += ConfigPro.getInt("splashOverallTimeout", 10);
            overallTimer = new CountDownTimer(timeout * 1000, 1000) {
                @Override
                public void onTick(long time) {

                }

                @Override
                public void onFinish() {
                    // Ending here also cancels the other two timers and calls cancel on the
                    // manager, so neither of those timers can report a second show end.
                    if (splashAdListener != null) {
                        //3方广告回调
                        splashAdListener.onAdShowEnd(null, false, 8, 0);
                        //取消轮训定时器
                        cancelThirdAdTimer();
                        cancelLoadedAdErrorTimer();
                    }
                    //取消下载
                    if (splashAdManager != null) {
                        splashAdManager.cancel();
                    }
                    String extData = splashAdData != null ? splashAdData.getExtData() : "";
                    SplashTracker.trackSplashError(SplashAdManager.toPositionId(launchType), thirdAdCode, extData,
                            6, "闪屏最长等待时间已达");
                }
            };
        }
        overallTimer.start();
    }

    /**
     * Does nothing when no fill timer exists, so the wrapper's callbacks can call it repeatedly.
     */
    public void cancelLoadedAdErrorTimer() {
        if (loadedAdErrorTimer != null) {
            loadedAdErrorTimer.cancel();
            loadedAdErrorTimer = null;
        }
    }

    public void cancelOverallTimer() {
        if (overallTimer != null) {
            overallTimer.cancel();
            overallTimer = null;
        }
    }


    /**
     * 定时器-3方脚本在规定的时间内未进行轮询
     */
    private void startThirdAdTimer(final SplashData splashAdData) {
        // Uses the same hot-or-cold timeout as the overall timer but without the added allowance.
        // With the values given here it fires first, for example after 5 s against 15 s, unless
        // onAdLoad cancels it.
        if (thirdAdTimer == null) {
            int timeout = NetworkUtils.isNetworkConnected() && 1 != launchType ?
                    ConfigPro.getInt("hotSplashADTimeout", 5) : ConfigPro.getInt("coldSplashADTimeout", 3);
            thirdAdTimer = new CountDownTimer(timeout * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (DEBUG) {
                        Logger.d("SplashPageView", "startThirdAdCountDown:onFinish:launchType=" + launchType);
                    }
                    // With no listener set, nothing is told that the show ended; only the manager
                    // cancel and the error tracking still run.
                    if (splashAdListener != null) {
                        //3方广告回调
                        splashAdListener.onAdShowEnd(null, false, 6, 0);
                        //取消整体超时轮训定时器
                        cancelOverallTimer();
                        //取消规定时间内填充广告定时器
                        cancelLoadedAdErrorTimer();
                    }
                    //取消下载
                    if (splashAdManager != null) {
                        splashAdManager.cancel();
                    }
                    String extData = splashAdData != null ? splashAdData.getExtData() : "";
                    SplashTracker.trackSplashError(SplashAdManager.toPositionId(launchType), thirdAdCode, extData,
                            4, "三方广告轮训超时");
                }
            };
        }
        thirdAdTimer.start();
    }

    public void cancelThirdAdTimer() {
        if (thirdAdTimer != null) {
            thirdAdTimer.cancel();
            thirdAdTimer = null;
        }
    }

    /**
     * 展示闪屏图片
     */
    private void showSplashImage(final SplashData splashAdData) {
        // Records the hot or cold splash as shown before drawing, just as onAdLoad does for
        // manager-driven ads.
        setHotSplashShown(splashAdData);
        splashImage.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        ((LayoutParams) splashImage.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.splash_logo_layout);
        splashImage.setImageDrawable(splashAdData.getDrawable());
        int clickType = splashAdData.getClickType();
        String clickUrl = splashAdData.getClickUrl();
        // A click listener is set only when the click type is not -1 and the click URL is
        // non-empty; otherwise no click listener is set here.
        if (clickType != -1 && !TextUtils.isEmpty(clickUrl)) {
            setSplashClickJump(splashAdData);
        }
        if (splashAdListener != null) {
            // Reported through the wrapper, which forwards the callback and cancels any fill
            // timer.
            splashAdListener.onAdShown(splashAdData);
        }
    }

    private void setHotSplashShown(SplashData splashAdData) {
        // Data that is neither hot nor cold records nothing.
        if (splashAdData.isHotSplash()) {
            HotSplashRecorder.record();
        } else if (splashAdData.isColdSplash()) {
            ColdSplashRecorder.record();
        }
    }

    /**
     * 设置点击跳转
     */
    private void setSplashClickJump(final SplashData splashAdData) {
        splashImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is stopped before the click is reported, so it is halted before
                // the listener runs; in HotSplashActivity that listener does the jump and finish.
                if (countDownView != null) {
                    countDownView.cancelCountDown();
                }
                if (splashAdListener != null) {
                    splashAdListener.onAdClick(splashAdData);
                }
            }
        });
    }

    /**
     * Forwards every SplashAdListener callback to the given delegate, skipping it when the
     * delegate is null and logging each call in debug builds. It is the base class of the wrapper
     * built in setSplashAdListener.
     */
    private static class DelegatingSplashAdListener implements SplashAdListener {
        private SplashAdListener delegate;

        DelegatingSplashAdListener(SplashAdListener splashAdListener) {
            this.delegate = splashAdListener;
        }

        @Override
        public void onShowLoading() {
            if (DEBUG) {
                Logger.d("SplashPageView", "SimpleSqSplashAdListener onShowLoading");
            }
            if (delegate != null) {
                delegate.onShowLoading();
            }
        }

        @Override
        public void onAdRequest(SplashData splashData) {
            if (DEBUG) {
                Logger.d("SplashPageView", "SimpleSqSplashAdListener onAdRequest");
            }
            if (delegate != null) {
                delegate.onAdRequest(splashData);
            }
        }

        @Override
        public void onAdLoad(SplashData splashData) {
            if (DEBUG) {
                Logger.d("SplashPageView", "SimpleSqSplashAdListener onAdLoad");
            }
            if (delegate != null) {
                delegate.onAdLoad(splashData);
            }
        }

        @Override
        public void onShowAd(SplashData splashAdData) {
            if (DEBUG) {
                Logger.d("SplashPageView", "SimpleSqSplashAdListener onShowAd " + splashAdData);
            }
            if (delegate != null) {
                delegate.onShowAd(splashAdData);
            }
        }

        @Override
        public void onAdShown(SplashData splashAdData) {
            if (DEBUG) {
                Logger.d("SplashPageView", "SimpleSqSplashAdListener onAdShown " + splashAdData);
            }
            if (delegate != null) {
                delegate.onAdShown(splashAdData);
            }
        }

        @Override
        public void onAdClick(SplashData splashAdData) {
            if (DEBUG) {
                Logger.d("SplashPageView", "SimpleSqSplashAdListener onAdShown " + splashAdData);
            }
            if (delegate != null) {
                delegate.onAdClick(splashAdData);
            }
        }

        @Override
        public void onAdSkipped(SplashData splashAdData) {
            if (DEBUG) {
                Logger.d("SplashPageView", "SimpleSqSplashAdListener onAdSkipped " + splashAdData);
            }
            if (delegate != null) {
                delegate.onAdSkipped(splashAdData);
            }
        }

        @Override
        public void onAdShowEnd(SplashData splashAdData, boolean isNormalEnd, int resourceType, int errorCode) {
            if (DEBUG) {
                Logger.d("SplashPageView", "SimpleSqSplashAdListener onAdShowEnd isNormalEnd: " + isNormalEnd
                        + ", resource: " + resourceType + ", errorCode: " + errorCode);
            }
            if (delegate != null) {
                delegate.onAdShowEnd(splashAdData, isNormalEnd, resourceType, errorCode);
            }
        }

        @Override
        public void onAdError(SplashData splashData, int code, String msg) {
            if (DEBUG) {
                Logger.d("SplashPageView", "SimpleSqSplashAdListener onAdError " + splashData + ", code: " + code + ", msg: " + msg);
            }
            if (delegate != null) {
                delegate.onAdError(splashData, code, msg);
            }
        }

        @Override
        public void onNotSupportAd() {
            if (DEBUG) {
                Logger.d("SplashPageView", "SimpleSqSplashAdListener notSupportAd");
            }
            if (delegate != null) {
                delegate.onNotSupportAd();
            }
        }
    }

}
