/*
 * A Lottie view with two ways of showing progress: in mode 1 it draws its own stroke arc on top of
 * whatever the Lottie base draws, and in modes 2 and 3 it plays a bundled Lottie file in a
 * reversing endless loop. The mode 1 paint, bounds and arc animator are created by init on first
 * use, and each mode 1 entry point checks mPaint first to trigger it. setAnimValue maps a pull
 * fraction to a single frame, and startLoading runs the animation continuously. cancelAnimation
 * and isAnimating cover both the Lottie animation and the arc animator.
 */
package com.norveza.ui.pullrefresh;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.airbnb.lottie.LottieAnimationView;
import com.bravadex.android.utils.DisplayUtils;

public class HeaderLoadingAnimView extends LottieAnimationView {

    private int strokeWidth;

    public HeaderLoadingAnimView(Context context) {
        super(context);
    }

    public HeaderLoadingAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderLoadingAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Paint mPaint;
    private RectF arcBounds;
    private int startAngle = -90;
    private int sweepAngle = 1;
    private boolean rotating = false;
    /**
     * Counts from 0 to 720 in one cycle: the first 360 grow the arc and the next 360 shrink it.
     */
    private ValueAnimator animator = ObjectAnimator.ofInt(0, 2 * 360);
    private int loadingMode = 1;

    private void init() {
        strokeWidth = DisplayUtils.dip2px(getContext(), 2);
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#23B383"));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        arcBounds = new RectF();
        // Insets the arc by half the stroke, using integer division, so the stroke stays inside
        // the view; right and bottom depend on the size and are set in onDraw.
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;

        animator.setDuration(1_200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (rotating) {
                    // Adds 4 degrees of whole-view rotation per frame, but only while startLoading
                    // is running; setAnimValue turns this off.
                    setRotation((getRotation() + 4) % 360);
                }
                int value = (Integer) animation.getAnimatedValue();
                if (value < 360) {
                    // Growth phase: the start stays at the top (-90) and the sweep is value + 1,
                    // for example 181 at value 180.
                    sweepAngle = (value + 1) % 360;
                } else if (value <= 2 * 360) {
                    // Shrink phase: the head (start + sweep) stays at 270, the top, while the tail
                    // advances. For example, value 540 gives start 90 and sweep 180. The cycle
                    // ends with start 270, the same point as -90, so the next growth phase needs
                    // no reset.
                    startAngle = (value - 360 - 90) % 360;
                    sweepAngle = 2 * 360 - value;
                } else {
                    startAngle = -90;
                    sweepAngle = 0;
                }
                invalidate();
            }
        });
    }

    public void startLoading() {
        if (loadingMode == 1) {
            if (mPaint == null) {
                init();
            }
            rotating = true;
            animator.start();
        } else {
            playAnimation();
        }
    }

    /**
     * Creates the mode 1 paint if needed, even in the other modes, so the color is kept if mode 1
     * is selected later.
     */
    public void setColor(int color) {
        if (mPaint == null) {
            init();
        }
        mPaint.setColor(color);
    }

    public void setAnimValue(float value) {
        if (loadingMode == 1) {
            if (mPaint == null) {
                init();
            }
            rotating = false;
            setRotation(0);
            // The fraction is mapped onto the first half of the 1200 ms cycle: 1.0 becomes 600 ms.
            // The interpolator is symmetric, so that lands on value 360, a full circle. Seeking
            // fires the update listener even though the animator is not running.
            long percent = (long) (value / 2 * 1200);
            animator.setCurrentPlayTime(percent);
        } else {
            setProgress(value);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loadingMode == 1) {
            if (mPaint == null) {
                init();
            }
            // Right and bottom are recomputed on every draw, so the arc follows size changes.
            arcBounds.right = getWidth() - strokeWidth / 2;
            arcBounds.bottom = getHeight() - strokeWidth / 2;
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, mPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loadingMode == 1) {
            // Stops the endless arc animator when the view leaves the window.
            animator.cancel();
        }
    }

    /**
     * Also counts mode 1's arc animator, which Lottie does not see.
     */
    @Override
    public boolean isAnimating() {
        return super.isAnimating() || animator.isRunning();
    }

    @Override
    public void cancelAnimation() {
        super.cancelAnimation();
        animator.cancel();
    }

    /**
     * 设置加载动画模式
     *
     * @param loadingMode 动画模式：1 绘制圆弧，2、3 播放 Lottie 动画
     */
    public void setLoadingMode(int loadingMode) {
        this.loadingMode = loadingMode;

        switch (loadingMode) {
            case 1:
                if (mPaint == null) {
                    init();
                }
                break;
            case 2:
                setAnimation("loading/header.json");
                // REVERSE makes the loop play forward and then backward instead of jumping back to
                // the first frame.
                setRepeatMode(ValueAnimator.REVERSE);
                setRepeatCount(ValueAnimator.INFINITE);
                break;
            case 3:
                setAnimation("loading/footer.json");
                setRepeatMode(ValueAnimator.REVERSE);
                setRepeatCount(ValueAnimator.INFINITE);
                break;
        }

    }

}
