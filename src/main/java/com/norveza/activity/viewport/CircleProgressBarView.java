/*
 * Draws a circular progress ring. A full background circle is drawn in one skin color, then an arc
 * starting at twelve o'clock covers progress/maxProgress of the turn in a second color, which
 * changes in error state. setProgress and setErrorState invalidate to trigger a redraw, while
 * setMaxProgress does not. The ring is sized to the smaller of width and height so it stays
 * circular, anchored at the top-left corner.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.skin.utils.SkinColorUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.controller.main.R;

/**
 * 进度bar view 代替ProgressBar
 */
public class CircleProgressBarView extends View {

    /**
     * 2 dp converted to pixels once, when the class loads, using the application context.
     */
    private static final int DEFAULT_STROKE_WIDTH = DisplayUtils.dip2px(NorvezaApplication.getContext(), 2);



    //是否为错误状态  默认false
    private boolean errorState = false;

    public static final int MAX_PROGRESS = 100;

    //最大进度  默认100
    private int maxProgress = MAX_PROGRESS;

    //默认0
    private int progress = 0;

    private int strokeWidth = DEFAULT_STROKE_WIDTH;
    RectF progressRect = new RectF();

    Paint mPaint = new Paint();


    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int currentWidth = getWidth();
        int currentHeight = getHeight();

        int viewWidth = currentWidth;
        int viewHeight = currentHeight;
        // A non-square view is drawn in a square of its shorter side, e.g. 120x80 gives an 80x80
        // ring at the left.
        if (currentWidth != currentHeight) {
            // 取宽和高的最小值
            int value = Math.min(currentWidth, currentHeight);
            viewWidth = value;
            viewHeight = value;
        }

        // 消除锯齿
        mPaint.setAntiAlias(true);

        mPaint.setColor(SkinColorUtils.getColor(R.color.c5_2));
        canvas.drawColor(Color.TRANSPARENT);
        mPaint.setStrokeWidth(strokeWidth); //设置圆环的宽度
        mPaint.setStyle(Paint.Style.STROKE);  //设置空心
        // The rectangle is inset by half the stroke plus 1 px, so the stroke is not clipped at the
        // edge. A 6 px stroke on a 100 px square gives 4..96 on both axes, and the halving is
        // integer division.
        progressRect.left = strokeWidth / 2 + 1; //左上角x
        progressRect.top = strokeWidth / 2 + 1; //左上角y
        progressRect.right = viewWidth - strokeWidth / 2 - 1; //右下角x
        progressRect.bottom = viewHeight - strokeWidth / 2 - 1; //右下角y
        // -90 degrees is twelve o'clock, and this full 360-degree arc is the background track.
        canvas.drawArc(progressRect, -90, 360, false, mPaint);
        mPaint.setColor(SkinColorUtils.getColor(errorState?R.color.c10_1:R.color.c9_1));
        // The float cast keeps the fraction from being cut to 0; progress 25 of 100 sweeps 90
        // degrees clockwise.
        canvas.drawArc(progressRect, -90, 360 * ((float) progress / maxProgress), false, mPaint);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    @Deprecated
    public void setPaintColor(int color) {
    }

    @Deprecated
    public void setPaintBgColor(int color) {
    }

    /**
     * No invalidate here, so a new maximum shows only at the next redraw, e.g. after setProgress.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int value) {
        this.progress = value;
        this.invalidate();
    }

    /**
     * Skips the redraw when the value is unchanged.
     */
    public void setProgressBySize(int value) {
        if(value != this.progress){
            setProgress(value);
        }
    }

    public void setErrorState(boolean errorState) {
        this.errorState = errorState;
        this.invalidate();
    }
}
