/*
 * Base layout for top-view ads: it inflates a shared layout with a close button and countdown
 * text, runs a countdown, and turns touches, close clicks and timer expiry into SplashAdListener2
 * callbacks. Callers set the render callback, then call setAdInfo, which sizes and builds the
 * timer, and then call start. start calls loadContent, which subclasses override to show their
 * asset; once it is visible they call notifyStarted, which starts the timer and reports
 * onAdStarted. release, run on detach or directly, cancels the timer once and hands cleanup to
 * onRelease, and subclasses can override isFinished to add their own finish condition.
 */
package com.elravo.adn.alimama.sdk.topview;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alimm.xadsdk.base.model.LandingInfo;
import com.alimm.xadsdk.business.common.model.AdInfo;
import com.elravo.adn.alimama.R;
import com.elravo.adn.alimama.sdk.splash.SplashAdListener2;

import java.util.List;

public abstract class BaseTopView extends RelativeLayout {
    private static final String TAG = "BaseTopView";

    /**
     * Codes 1 through 7 are passed by subclasses to onAdShowError, each with the constant's name
     * as its message.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_RS_INVALID = 1;
    public static final int ERROR_NO_IMAGE_CACHE = 2;
    public static final int ERROR_DECODE_BITMAP = 3;
    public static final int ERROR_NO_VIDEO_CACHE = 4;
    public static final int ERROR_PLAY_VIDEO = 5;
    public static final int ERROR_PLAY_VIDEO_EXCEPTION = 6;
    public static final int ERROR_SHOW_VIDEO_EXCEPTION = 7;
    public static final int ERROR_UNKNOWN = -1;

    private CountDownTimer countDownTimer;
    /**
     * A 300 ms tick makes the rounded seconds change close to each whole-second boundary.
     */
    private static final int TICK_INTERVAL_MS = 300;
    private int remainingSeconds;
    private TextView countdownView;

    /**
     * Static, so the setting applies to every instance; when false the close button is hidden and
     * notifyStarted never starts the countdown, so no timer-driven finish happens.
     */
    public static boolean closeEnabled = true;
    /**
     * Seconds to use when the ad's duration is 0.
     */
    public static int defaultDuration = 6;
    private int totalDuration;

    protected AdInfo adInfo;
    protected SplashAdListener2 renderCallback;
    protected boolean finished = false;
    /**
     * Makes the first touch the only one ever reported as a click.
     */
    private boolean touched = false;
    private boolean timerStarted = false;
    protected boolean released = false;
    protected long startTime;

    public BaseTopView(Context context) {
        this(context, null);
    }

    public BaseTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews runs inside this constructor, before subclass field initializers, so a subclass
     * field assigned in initViews must have no initializer or the initializer overwrites it.
     */
    public BaseTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.mm_layout_topview_ad, this);
        initViews();
    }

    protected void initViews() {
        View closeView = findViewById(R.id.mm_topview_ad_close);
        // The button is hidden, but its listener is still attached.
        if (!closeEnabled) {
            closeView.setVisibility(View.GONE);
        }
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClose(adInfo);
            }
        });
        countdownView = (TextView) findViewById(R.id.mm_topview_countdown);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    public void setRenderCallback(SplashAdListener2 callback) {
        renderCallback = callback;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
        // Example: a duration of 0 gives 6 s, so the timer runs 6,000 ms with a tick every 300 ms.
        totalDuration = (adInfo.getDuration() != 0) ? adInfo.getDuration() : defaultDuration;
        remainingSeconds = totalDuration;
        updateCountdown(totalDuration);
        countDownTimer = new CountDownTimer(totalDuration * 1000, TICK_INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 5,700 ms left rounds to 6; 400 ms rounds to 0 and is raised to 1, so
                // the display never shows 0 before onFinish.
                remainingSeconds = Math.round(millisUntilFinished / 1000f);
                remainingSeconds = remainingSeconds < 1 ? 1 : remainingSeconds;
                updateCountdown(remainingSeconds);
            }
            @Override
            public void onFinish() {
                handleFinish(BaseTopView.this.adInfo);
            }
        };
        initTouchListener();
    }

    private void initTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is consumed by returning true, but only the first is passed to
                // handleClick.
                if (!touched) {
                    touched = true;
                    handleClick(adInfo);
                }
                return true;
            }
        });
    }

    public void close() {
        handleClose(adInfo);
    }

    public void start() {
        loadContent();
    }

    public void stop() {
        cancelCountdown();
    }

    public void release() {
        // The flag turns repeat calls, such as a detach after an explicit release, into no-ops.
        if (!released) {
            released = true;
            cancelCountdown();
            onRelease();
        }
    }

    private void handleClick(AdInfo adInfo) {
        // A touch on an ad without a landing URL is consumed and reported nowhere; the countdown
        // keeps running and touched still blocks later touches.
        if (hasLandingPage()) {
            stop();
            renderCallback.onAdClicked(getContext(), this, adInfo, SystemClock.elapsedRealtime() - startTime);
        }
    }

    private boolean hasLandingPage() {
        if(adInfo == null) {
            return false;
        }
        List<LandingInfo> infos = adInfo.getLandingInfoList();
        for (LandingInfo info : infos) {
            if (info != null && !TextUtils.isEmpty(info.getUrl())) {
                return true;
            }
        }
        return false;
    }

    private void handleClose(AdInfo adInfo) {
        // stop cancels the countdown (and in subclasses can also pause media) before onAdClosed
        // reports the elapsed milliseconds.
        stop();
        renderCallback.onAdClosed(adInfo, SystemClock.elapsedRealtime() - startTime);
    }

    private void handleFinish(AdInfo adInfo) {
        finished = true;
        // The base check is finished alone; overrides can hold the report back until their own
        // condition is also met.
        if (isFinished()) {
            renderCallback.onAdFinished(adInfo, SystemClock.elapsedRealtime() - startTime);
        }
    }

    protected boolean isFinished() {
        return finished;
    }

    private void updateCountdown(int seconds) {
        if (countdownView != null && seconds > 0) {
            countdownView.setText(String.valueOf(seconds));
        }
    }

    protected void notifyStarted() {
        if (!timerStarted) {
            // The timer starts at most once and never when setAdInfo was not called or the timer
            // was cancelled, but onAdStarted is reported on every call.
            if (countDownTimer != null && closeEnabled) {
                countDownTimer.start();
                timerStarted = true;
            }
        }
        renderCallback.onAdStarted(this, adInfo);
    }

    protected void loadContent() {
    }

    protected void onRelease() {
    }

    protected void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // With the reference nulled, a stopped or released countdown cannot be restarted by
            // notifyStarted.
            countDownTimer = null;
        }
    }
}
