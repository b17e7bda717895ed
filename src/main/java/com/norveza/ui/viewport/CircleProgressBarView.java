/*
 * Draws a circular progress ring. A full circle in a skin colour forms the track, then an arc
 * starting at 12 o'clock covers progress/maxProgress of 360 degrees. The arc uses the error colour
 * or the normal colour depending on errorState. Colours are looked up through SkinResourceUtils on
 * every draw. setProgress and setErrorState call invalidate, but setMaxProgress does not, so a new
 * maximum appears only at the next redraw.
 */
package com.norveza.ui.viewport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.controller.main.R;

public class CircleProgressBarView extends View {
    /**
     * Two dp in pixels, computed once when the class loads, using the application context.
     */
    private static final int defaultStrokeWidth = DisplayUtils.dip2px(
            NorvezaApplication.getContext(), 2.0F);
    Paint mPaint;

    private boolean errorState = false;
    private int maxProgress = 100;
    private int progress = 0;
    private int strokeWidth = defaultStrokeWidth;
    RectF arcRect = new RectF();

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int vWidth = getWidth();
        int vHeight = getHeight();
        // The smaller side is used so the ring stays circular and sits at the top-left; for
        // example a 100x60 view draws inside a 60x60 box.
        if (vWidth != vHeight) {
            int min = Math.min(vWidth, vHeight);
            vWidth = min;
            vHeight = min;
        }

        // 画笔颜色
        mPaint.setAntiAlias(true);
        int drawColor = SkinResourceUtils.getColor(R.color.c5_2);
        mPaint.setColor(drawColor);
        canvas.drawColor(Color.TRANSPARENT);

        mPaint.setStrokeWidth(strokeWidth); // 设置画笔粗细
        mPaint.setStyle(Paint.Style.STROKE); // 画筆样式为只有边框

        // 圆弧矩形
        arcRect.left = strokeWidth / 2 + 1;
        // Insets of half the stroke plus one pixel keep the stroke inside the view. With
        // strokeWidth 6 and a 60px box: left and top are 3+1=4, right and bottom are 60-3-1=56.
        // Integer division applies, so a stroke of 5 gives an inset of 3.
        arcRect.top = strokeWidth / 2 + 1;
        arcRect.right = vWidth - strokeWidth / 2 - 1;
        arcRect.bottom = vHeight - strokeWidth / 2 - 1;
        canvas.drawArc(arcRect, -90, 360, false, mPaint); // 完整进度

        // The progress arc turns to the error colour while errorState is true.
        drawColor = SkinResourceUtils.getColor(errorState ? R.color.c10_1 : R.color.c9_1);
        mPaint.setColor(drawColor);
        // The float cast avoids integer division. For example, progress 25 of max 100 gives a
        // sweep of 0.25*360 = 90 degrees. The sweep is not clamped to the 0..max range.
        canvas.drawArc(arcRect, -90, (float) progress / maxProgress * 360,
                false, mPaint);
    }

    /**
     * Has no effect.
     */
    @Deprecated
    public void setPaintBgColor(int color) {
    }

    /**
     * Has no effect.
     */
    @Deprecated
    public void setPaintColor(int color) {
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int max) {
        // No invalidate here; the new maximum is used at the next draw.
        this.maxProgress = max;
    }

    public void setProgress(int value) {
        this.progress = value;
        invalidate();
    }

    public void setProgressBySize(int value) {
        // Skips invalidate when the value has not changed.
        if (value != progress) {
            setProgress(value);
        }
    }

    public void setErrorState(boolean error) {
        errorState = error;
        invalidate();
    }
}
