/*
 * Draws a filled center dot inside a background ring, with a progress arc over that ring. Sizes
 * and colors come from layout attributes in the constructor, and the paints are built from them
 * once. setProgress triggers a redraw in which the arc sweeps clockwise from twelve o'clock in
 * proportion to progress over maxProgress.
 */
package com.norveza.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norveza.controller.ui.R;

/**
 * 圆形进度条
 */

public class CircularProgressView extends View {

    // 内圆属性
    private int circleColor;
    private Paint circlePaint;
    private float radius;

    // 外环属性
    private int ringColor;
    private Paint ringPaint;
    // 底环属性
    private int ringBgColor;
    private Paint ringBgPaint;
    private float strokeWidth; // 圆环宽度
    private float arcRadius;

    // 中心点
    private int centerX;
    private int centerY;

    private int mProgress;
    // 最大进度
    private int maxProgress = 100;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read first because initPaints copies the colors and stroke width into
        // the paints.
        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularProgressView, 0, 0);
        // getDimension returns pixels; the fallbacks 30 and 2 are also used as raw pixels.
        radius = a.getDimension(R.styleable.CircularProgressView_radius, 30);
        strokeWidth = a.getDimension(R.styleable.CircularProgressView_strokeWidth, 2);

        circleColor = a.getColor(R.styleable.CircularProgressView_circleColor, Color.WHITE);
        ringColor = a.getColor(R.styleable.CircularProgressView_ringColor, Color.WHITE);
        ringBgColor = a.getColor(R.styleable.CircularProgressView_ringBgColor, Color.WHITE);
        // Centering the stroke half a width outside radius makes the ring start exactly at the
        // dot's edge: radius 30 and stroke 2 give 31, so the stroke covers 30 to 32.
        arcRadius = radius + (strokeWidth / 2);
        a.recycle();
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.FILL);

        ringBgPaint = new Paint();
        ringBgPaint.setAntiAlias(true);
        ringBgPaint.setColor(ringBgColor);
        ringBgPaint.setStyle(Paint.Style.STROKE);
        ringBgPaint.setStrokeWidth(strokeWidth);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed on every draw, so the center follows size changes.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // 画中间圆点
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        // 进度圆环的位置，起始位置
        RectF oval = new RectF();
        oval.left = centerX - arcRadius;
        oval.top = centerY - arcRadius;
        oval.right = arcRadius * 2 + oval.left;
        oval.bottom = arcRadius * 2 + oval.top;

        canvas.drawArc(oval, 0, 360, false, ringBgPaint);
        if (mProgress > 0) {
            RectF ov = new RectF();
            ov.left = centerX - arcRadius;
            ov.top = centerY - arcRadius;
            ov.right = arcRadius * 2 + ov.left;
            ov.bottom = arcRadius * 2 + ov.top;
            // Starts at -90 degrees, the top, and sweeps progress/maxProgress of a full turn: 25
            // of 100 gives 90 degrees, a quarter ring. Values above maxProgress sweep past 360.
            canvas.drawArc(ov, -90f, (mProgress * 1f / maxProgress) * 360f, false, ringPaint);
        }
    }

    public void setProgress(int progress) {
        mProgress = progress;
        // postInvalidate lets callers update progress from a non-UI thread.
        postInvalidate();
    }

    public void setRingColor(int color) {
        // Only the paint changes here; the new color appears at the next redraw.
        ringColor = color;
        if (ringPaint != null) {
            ringPaint.setColor(ringColor);
        }
    }

    public void setRingBgColor(int color) {
        ringBgColor = color;
        if (ringBgPaint != null) {
            ringBgPaint.setColor(ringBgColor);
        }
    }
}
