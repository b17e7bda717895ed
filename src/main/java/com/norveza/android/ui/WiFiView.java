/*
 * Draws a Wi-Fi icon: a filled dot at the bottom center with three concentric 90-degree arcs above
 * it. A ValueAnimator sweeps progress from 0 to 8 and back, redrawing on each frame. drawWifi
 * paints each part in a highlight color while progress lies inside that part's range, and in a
 * base color otherwise. onLayout supplies the center and height, and colors are fetched on every
 * draw, so a theme update only needs a redraw.
 */
package com.norveza.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.controller.ui.R;
import com.norveza.support.global.app.AppContextHolder;

public class WiFiView extends View implements ISkinView {

    private Paint mPaint;
    private RectF arcRect;
    private ValueAnimator animator;
    private float progress = 0.0f;
    /**
     * Computed once when the class loads, from AppContextHolder.getApplication(), so the
     * application must be available before this class is first used.
     */
    private static final int DOT_RADIUS = DisplayUtils.dip2px(AppContextHolder.getApplication(), 6);
    private static final int STROKE_WIDTH = DisplayUtils.dip2px(AppContextHolder.getApplication(), 8);
    private float centerX;
    private float centerY;
    private float height;
    /**
     * Set by startAnimation and cleared by stopAnimation or, for a finite repeat count, by a
     * delayed task; while set, a second start is ignored.
     */
    private boolean running = false;

    public WiFiView(Context context) {
        super(context);
        init();
    }

    public WiFiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WiFiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        SkinThemeManager.getInstance().attachObserver(this);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        animator = ValueAnimator.ofFloat(0, 8.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                postInvalidate();
                progress = (float) valueAnimator.getAnimatedValue();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.REVERSE);
        // -1 is ValueAnimator.INFINITE, so by default the sweep runs 0 to 8 and back until
        // stopAnimation is called.
        animator.setRepeatCount(-1);
        animator.setDuration(900);
        arcRect = new RectF();
        resetProgress();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWifi(canvas);
    }

    public void startAnimation() {
        if (running) {
            return;
        }
        running = true;
        animator.start();
        // A finite count clears running after (count + 1) times 900ms, matching the duration. With
        // INFINITE, running stays set until stopAnimation.
        int circleCount = animator.getRepeatCount();
        // 有限循环
        if (circleCount != ValueAnimator.INFINITE) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    running = false;
                }
            },(long) ((circleCount + 1) * 9.0f * 100));
        }
    }

    public void stopAnimation() {
        if (running){
            animator.cancel();
            // Progress 0 lies outside every part's range, so the redraw shows every part in the
            // base color.
            progress = 0.0f;
            postInvalidate();
            running = false;
        }
    }

    private void resetProgress() {
        progress = 0.0f;
        postInvalidate();
    }

    private void drawWifi(Canvas canvas) {
        setColorForRange(0, 8.0f);
        mPaint.setStrokeWidth(DOT_RADIUS);
        mPaint.setStyle(Paint.Style.FILL);
        // Centered one radius above the bottom, so the dot rests on the bottom edge.
        canvas.drawCircle(centerX, centerY - DOT_RADIUS, DOT_RADIUS, mPaint);
        //radius  (height - dotYPoint - strokecWidth/2) 计算画圆的范围
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        for (int i = 0; i < 3; i++) {
            // Arc i is lit for progress in (i + 1, 7 - i): the inner arc for (1, 7), the middle
            // arc for (2, 6) and the outer arc for (3, 5), while the dot uses (0, 8). As progress
            // rises, the dot lights first and then the arcs outward; the outer arc goes dark
            // first.
            setColorForRange(0 + i + 1, 8.0f - i - 1);
            // Radii are thirds of the height minus the dot radius and half a stroke. Example:
            // height 100, dot 18, stroke 24 give a base of 70 and radii of about 23, 47 and 70, so
            // the outer stroke just reaches the top edge.
            drawArc(canvas, (height - DOT_RADIUS - STROKE_WIDTH / 2.0f) * (i + 1) / 3, centerX, centerY - DOT_RADIUS, false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerX = (right - left) / 2.0f;
        // Bottom edge in local coordinates; the dot and arcs are drawn upward from it.
        centerY = bottom - top;
        height = centerY;
    }

    private void setColorForRange(float begin, float end) {
        if (progress > begin && progress < end) {
            mPaint.setColor(SkinResourceUtils.getColor(R.color.c9_1));
        } else {
            mPaint.setColor(SkinResourceUtils.getColor(R.color.c4));
        }
    }

    private void drawArc(Canvas canvas, float radius, float x, float y, boolean use) {
        arcRect.left = x - radius;
        arcRect.top = y - radius;
        arcRect.right = x + radius;
        arcRect.bottom = y + radius;
        canvas.drawArc(arcRect, 225.0f, 90.0f, use, mPaint);
    }

    @Override
    public void onThemeUpdate() {
        invalidate();
    }

    public void setRepeatMode(int mode) {
        if (animator != null) {
            animator.setRepeatMode(mode);
        }
    }

    /**
     * Also read by startAnimation to decide whether, and after how long, running is cleared.
     */
    public void setRepeatCount(int count) {
        if (animator != null) {
            animator.setRepeatCount(count);
        }
    }

}
