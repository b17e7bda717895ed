/*
 * Overlay for a splash ad that shows a skip control with a rounded-up seconds countdown and an
 * optional action button. showAfterDelay schedules the countdown on the main handler.
 * SkipCountdown then keeps remainingMillis current, and both the skip click and the listener read
 * it. Touches that start on the button are passed through, while all others are consumed here, and
 * detaching cancels both the pending start and the timer.
 */
package com.norveza.splash;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.controller.main.R;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;

public class SplashAdMask extends RelativeLayout {
    private TextView skipTimeView;
    private View skipView;
    private TextView buttonTextView;
    private Handler handler;
    private LinearLayout buttonLayout;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left. Set by showAfterDelay, then updated on each 100 ms tick.
     */
    private long remainingMillis;
    private SplashAdListener2 listener;
    /**
     * Cancels any earlier timer before creating a new one, so repeated starts never run two
     * countdowns.
     */
    private final Runnable countdownStarter = new Runnable() {
        @Override
        public void run() {
            skipView.setVisibility(VISIBLE);
            skipTimeView.setText(formatSeconds(remainingMillis));
            cancelCountdown();
            countDownTimer = new SkipCountdown(remainingMillis);
            countDownTimer.start();
        }
    };

    public SplashAdMask(Context context) {
        this(context, null);
    }

    public SplashAdMask(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashAdMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        handler = TaskScheduler.getInstance().getMainHandler();
        inflate(getContext(), R.layout.layout_splash_ad_mask, this);
        skipView = findViewById(R.id.skip);
        skipTimeView = findViewById(R.id.skip_time);
        buttonTextView = findViewById(R.id.button_text);
        buttonLayout = findViewById(R.id.button_ll);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSkip(remainingMillis);
                }
            }
        });
        skipView.setVisibility(GONE);
        buttonLayout.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending start and stops the timer, so no listener callback arrives after
        // detach.
        handler.removeCallbacks(countdownStarter);
        cancelCountdown();
    }

    public void setListener(SplashAdListener2 listener) {
        this.listener = listener;
    }

    /**
     * millis is the countdown length and remainingEnterTime is the delay before the countdown
     * appears. A second call replaces a pending start.
     */
    public void showAfterDelay(long millis, long remainingEnterTime) {
        this.remainingMillis = millis;
        handler.removeCallbacks(countdownStarter);
        handler.postDelayed(countdownStarter, remainingEnterTime);
    }

    /**
     * Rounds up to whole seconds: 1001 ms gives 2, 1000 gives 1, and 0 gives 0.
     */
    private String formatSeconds(long millis) {
        long seconds = (millis + 999) / 1000;
        return String.valueOf((int) seconds);
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * The cast needs buttonLayout's parent to supply RelativeLayout params. The margin is 52 dp or
     * 21.5 dp, converted to pixels.
     */
    public void setButton(String text, boolean useBottomMargin) {
        buttonTextView.setText(text);
        LayoutParams lp = (LayoutParams) buttonLayout.getLayoutParams();
        lp.bottomMargin = DisplayUtils.dip2px(AppContextHolder.getApplication(), useBottomMargin ? 52 : 21.5f);
        buttonLayout.setVisibility(VISIBLE);
        buttonLayout.setBackgroundResource(R.drawable.bg_splash_ad_button_backup);
    }

    private boolean touchOnButton = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The decision is made on ACTION_DOWN and kept for the rest of the gesture. The bounds
        // test is strict, so a touch exactly on an edge counts as outside.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            float x = ev.getX();
            float y = ev.getY();
            if (x > buttonLayout.getLeft() && x < buttonLayout.getRight()
                    && y > buttonLayout.getTop() && y < buttonLayout.getBottom()) {
                touchOnButton = true;
            } else {
                touchOnButton = false;
            }
        }

        // Touches that start on the button are left to the views below
        if (touchOnButton) {
            return false;
        } else {
            // Children still receive the event, but it is always reported as consumed.
            super.dispatchTouchEvent(ev);
            return true;
        }
    }

    private class SkipCountdown extends CountDownTimer {
        public SkipCountdown(long millisInFuture) {
            super(millisInFuture, 100);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            remainingMillis = millisUntilFinished;
            skipTimeView.setText(formatSeconds(remainingMillis));
        }

        @Override
        public void onFinish() {
            skipTimeView.setText(formatSeconds(0));
            if (listener != null) {
                listener.onTimeout();
            }
        }
    }

    public interface SplashAdListener2 {
        void onSkip(long remainingMillis);

        void onTimeout();
    }
}
