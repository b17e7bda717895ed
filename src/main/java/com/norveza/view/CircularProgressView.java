/*
 * Draws a filled circle centred in the view, a full background ring just outside it, and a
 * progress arc on that ring that starts at twelve o'clock and sweeps clockwise in proportion to
 * mProgress / maxProgress. Sizes and colours are read once from XML attributes in the constructor
 * before the paints are built from them. setProgress stores the value and requests a redraw, and
 * the colour setters update the paints directly.
 */
package com.norveza.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norveza.controller.listen_book.R;

/**
 * 圆形进度条
 */
public class CircularProgressView extends View {

    private float radius = 30;
    private float strokeWidth = 2;
    /**
     * radius + strokeWidth / 2 places the stroke's inner edge on the circle's edge: with radius 30
     * and stroke 2 it is 31, so the ring covers 30 to 32.
     */
    private float arcRadius;

    private Paint circlePaint;
    private Paint bgPaint;
    private Paint ringPaint;

    private int centerX, centerY;
    private int mProgress;
    /**
     * Fixed at 100, so progress 25 sweeps 90 degrees; values over 100 sweep past a full ring.
     */
    private int maxProgress = 100;
    private int circleColor;
    private int ringColor;
    private int ringBgColor;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularProgressView, 0, 0);
        radius = typedArray.getDimension(R.styleable.CircularProgressView_radius, 30.0F);
        strokeWidth = typedArray.getDimension(R.styleable.CircularProgressView_strokeWidth, 2.0F);
        circleColor = typedArray.getColor(R.styleable.CircularProgressView_circleColor, Color.WHITE);
        ringColor = typedArray.getColor(R.styleable.CircularProgressView_ringColor, Color.WHITE);
        ringBgColor = typedArray.getColor(R.styleable.CircularProgressView_ringBgColor, Color.WHITE);
        // arcRadius is computed after both dimensions have been read, so it uses the XML values
        // rather than the field defaults.
        typedArray.recycle();
        arcRadius = radius + strokeWidth / 2;
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.FILL);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(ringBgColor);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(strokeWidth);
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed on each draw so it follows size changes; integer division truncates, so a
        // width of 101 gives a centre of 50.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        RectF bgRect = new RectF();
        bgRect.left = centerX - arcRadius;
        bgRect.top = centerY - arcRadius;
        // left plus twice arcRadius equals centerX + arcRadius: with a centre of 50 and arcRadius
        // 31, the box spans 19 to 81.
        bgRect.right = centerX - arcRadius + arcRadius * 2;
        bgRect.bottom = centerY - arcRadius + arcRadius * 2;
        // Drawn before the progress arc, so the arc paints over it.
        canvas.drawArc(bgRect, 0, 360, false, bgPaint);
        // Zero or negative progress draws only the circle and the background ring.
        if (mProgress > 0) {
            RectF rect = new RectF();
            rect.left = centerX - arcRadius;
            rect.top = centerY - arcRadius;
            rect.right = centerX - arcRadius + arcRadius * 2;
            rect.bottom = centerY - arcRadius + arcRadius * 2;
            // Canvas angles start at three o'clock and run clockwise, so -90 starts the sweep at
            // the top.
            canvas.drawArc(rect, -90, ((float) mProgress / maxProgress) * 360, false, ringPaint);
        }
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        // postInvalidate can be called from a non-UI thread; the value is not clamped.
        postInvalidate();
    }

    /**
     * No invalidate is requested here, so the new colour appears on the next redraw, for example
     * after setProgress.
     */
    public void setRingColor(int color) {
        this.ringColor = color;
        if (ringPaint != null) {
            ringPaint.setColor(color);
        }
    }

    public void setRingBgColor(int color) {
        this.ringBgColor = color;
        if (bgPaint != null) {
            bgPaint.setColor(color);
        }
    }
}
