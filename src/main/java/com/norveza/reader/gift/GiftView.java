/*
 * Gift button container that inflates its layout, holds the ring progress child and can pulse by
 * scaling itself. Setting progress and hiding both cancel any running pulse. A pulse starts only
 * while the view is visible, so showView must come before startPulseAnimation for the pulse to
 * run.
 */
package com.norveza.reader.gift;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.norveza.controller.main.R;

/**
 * 礼包
 *
 */
public class GiftView extends FrameLayout {

    private final GiftProgressView progressView;
    private AnimatorSet animatorSet;

    public GiftView(Context context) {
        this(context, null);
    }

    public GiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_reader_gift, this);
        // The inflated layout must contain a GiftProgressView with id progress_view, because every
        // progress update goes through it.
        progressView = findViewById(R.id.progress_view);
    }

    public void setProgress(float progress) {
        progressView.setProgress(progress);
        stopPulseAnimation();
    }

    /**
     * 脉冲动画
     */
    public void startPulseAnimation() {
        // Cancels the previous set first, so at most one pulse runs at a time.
        stopPulseAnimation();
        if (getVisibility() != VISIBLE) {
            return;
        }
        // Each animator scales from 1 to 0.9 and back without end; with the 300 ms duration and
        // linear timing, one shrink takes 300 ms and a full in-and-out cycle takes 600 ms.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", 1, 0.9f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", 1, 0.9f);
        scaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnim.setRepeatMode(ValueAnimator.REVERSE);
        scaleYAnim.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnim.setRepeatMode(ValueAnimator.REVERSE);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnim, scaleYAnim);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    /**
     * 停止动画
     */
    public void stopPulseAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    public void showView() {
        setVisibility(VISIBLE);
    }

    /**
     * Also stops the pulse, since the infinite animation would otherwise keep running on a gone
     * view.
     */
    public void hideGift() {
        setVisibility(GONE);
        stopPulseAnimation();
    }
}
