/*
 * Shared frame for the splash image and video views. It holds the ad data and listener and owns a
 * CountDownTimer that the constructor builds from a duration in seconds. Subclasses add the
 * optional skip button and click handling, then start the timer; each tick rewrites the skip
 * label, and the finish reports onAdTimeOver. disableAllAreaClickable picks one of two click
 * modes: when true, a bottom banner is the click target; when false, the whole view is. Both modes
 * end in onAreaClick.
 */
package com.norveza.controller.ad.common.view.splash;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.controller.ad.common.R;
import com.norveza.controller.ad.common.api.AdRequest;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.utils.DisplayUtils;
import com.norveza.controller.ad.common.view.AdClickHandler;

public class SplashBaseView extends FrameLayout {

    /**
     * 广告时长 单位秒
     */
    private int duration;
    protected SplashListener listener;
    protected Button skipButton;
    protected AdInfo2 adData;
    protected Context mContext;
    protected String skipText;
    protected CountDownTimer mCountDownTimer;
    // Set by skip; a countdown started after it (the delayed start) no longer times out.
    private boolean skipped;

    protected AdRequest adInfo;

    /**
     * 是否禁止整个广告区域可点击
     */
    private boolean disableAllAreaClickable;

    /**
     * 是否开启倒计时
     */
    private boolean countdownEnabled;

    public SplashBaseView(Context context, int duration, SplashListener listener,
                          AdRequest adInfo, AdInfo2 adData, String skipText, boolean disableAllAreaClickable, boolean countdownEnabled) {
        super(context);
        mContext = context;
        this.duration = duration;
        this.listener = listener;
        this.adData = adData;
        this.adInfo = adInfo;
        this.skipText = skipText;
        this.disableAllAreaClickable = disableAllAreaClickable;
        this.countdownEnabled = countdownEnabled;
        // The timer is only built here, not started. A view whose subclass never starts it never
        // reaches onFinish, so it never sends onAdTimeOver.
        createCountDownTimer(this.duration);
    }

    /**
     * 点击全区域跳转
     */
    protected void setupBannerClick() {
        // The banner exists only when whole-area clicks are disabled. setupAreaClick handles the
        // opposite case, and each subclass calls both, so one click path ends up installed.
        if (!disableAllAreaClickable) {
            return;
        }
        createClickBanner();
        clickBanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAreaClick();
            }
        });
    }

    private LinearLayout clickBanner;

    /**
     * Builds a 52dp-tall pill holding the hint text and a 16dp arrow. It sits centered at the
     * bottom with 27dp side margins and a 26dp bottom margin, and the click listener is set on the
     * pill itself.
     */
    private void createClickBanner() {
        //点击跳转提示
        clickBanner = new LinearLayout(mContext);
        clickBanner.setBackgroundResource(R.drawable.shape_common_splash_click_banner);
        clickBanner.setPadding(DisplayUtils.dip2px(mContext, 20), 0, DisplayUtils.dip2px(mContext, 14), 0);
        clickBanner.setOrientation(LinearLayout.HORIZONTAL);
        clickBanner.setGravity(Gravity.CENTER_VERTICAL);

        TextView bannerText = new TextView(mContext);
        bannerText.setGravity(Gravity.CENTER);
        bannerText.setTextColor(0xffffffff);
        bannerText.setSingleLine();
        bannerText.setPadding(0, 0, 0, DisplayUtils.dip2px(mContext, 1));
        bannerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        bannerText.setText("点击跳转详情页或第三方应用");
        FrameLayout.LayoutParams infoVP =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        clickBanner.addView(bannerText, infoVP);

        View arrow = new View(mContext);
        arrow.setBackgroundResource(R.drawable.config_forward_arrow);
        int dim16 = DisplayUtils.dip2px(mContext, 16);
        FrameLayout.LayoutParams arrowVP = new FrameLayout.LayoutParams(dim16, dim16);
        clickBanner.addView(arrow, arrowVP);

        FrameLayout.LayoutParams bannerVP =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(mContext, 52));
        bannerVP.leftMargin = DisplayUtils.dip2px(mContext, 27);
        bannerVP.rightMargin = DisplayUtils.dip2px(mContext, 27);
        bannerVP.gravity = Gravity.BOTTOM | Gravity.CENTER;
        bannerVP.bottomMargin = DisplayUtils.dip2px(mContext, 26);
        addView(clickBanner, bannerVP);
    }

    private void createCountDownTimer(int duration) {
        // Total time is duration seconds in milliseconds, ticking every 100 ms; for example,
        // duration 5 gives 5000 ms.
        mCountDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down and never shown below 1: 3450 ms left reads 3,
                // and 800 ms left reads 1 rather than 0.
                int timeInSec = (int) millisUntilFinished / 1000;
                if (timeInSec < 1) {
                    timeInSec = 1;
                }
                updateSkipText(timeInSec);
            }

            @Override
            public void onFinish() {
                // onAdTimeOver is sent from here, once the full duration has run out, unless skip
                // was tapped.
                updateSkipText(1);
                if (listener != null && !skipped) {
                    listener.onAdTimeOver();
                }
            }
        };
    }

    /**
     * Does nothing when the countdown is disabled. Otherwise the timer starts after delay
     * milliseconds, queued on this view.
     */
    public void startCountDownDelayed(long delay) {
        if (!countdownEnabled) {
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mCountDownTimer.start();
            }
        }, delay);
    }

    private void updateSkipText(int secondsInFuture) {
        // With no skip button, as when the countdown is disabled, tick updates change nothing.
        if (skipButton != null) {
            // The label is the skip text, a space, the seconds and "s"; 3 seconds gives the skip
            // text followed by " 3s".
            String skipTextStr = skipText + " " + secondsInFuture + "s";
            skipButton.setText(skipTextStr);
        }
    }

    /**
     * Created only when the countdown is enabled, at the top right, 32dp from the top and 14dp
     * from the right. Its label is set to the full duration so it reads correctly before the first
     * tick.
     */
    protected void createSkipButton() {
        if (!countdownEnabled) {
            return;
        }
        skipButton = new Button(mContext);
        skipButton.setMinimumHeight(0);
        skipButton.setMinimumWidth(0);
        skipButton.setMinWidth(0);
        skipButton.setMinHeight(0);
        skipButton.setBackgroundResource(R.drawable.shape_common_splash_skip);
        FrameLayout.LayoutParams vp =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        vp.topMargin = DisplayUtils.dip2px(mContext, 32);
        vp.rightMargin = DisplayUtils.dip2px(mContext, 14);
        vp.gravity = Gravity.TOP | Gravity.RIGHT;
        skipButton.setTextSize(16);
        skipButton.setTextColor(0xffffffff);
        skipButton.setPadding(DisplayUtils.dip2px(mContext, 12), DisplayUtils.dip2px(mContext, 4),
                DisplayUtils.dip2px(mContext, 12), DisplayUtils.dip2px(mContext, 4));
        addView(skipButton, vp);
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                skipped = true;
                // Cancelling stops the ticks, so the label freezes at its last value; the listener
                // hears onSplashSkip instead of onAdTimeOver.
                mCountDownTimer.cancel();
                if (listener != null) {
                    listener.onSplashSkip();
                }
            }
        });
        updateSkipText(duration);
    }

    protected void setupAreaClick() {
        if (disableAllAreaClickable) {
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAreaClick();
            }
        });
    }

    /**
     * The listener is told first. The click goes to AdClickHandler only when the view was built
     * with an Activity context; with any other context the listener still hears the click but
     * nothing is opened.
     */
    private void onAreaClick() {
        if (listener != null) {
            listener.onSplashClick();
        }
        if (mContext instanceof Activity) {
            AdClickHandler.handleClick((Activity) mContext, adInfo, adData, null);
        }
    }

}
