/*
 * Draws a circular loading indicator made of a background disc, an inner disc and a pie sector.
 * When showInnerRing is false, a smaller disc is painted over the sector's middle, so only a
 * ring-shaped band of progress shows.
 */
package com.norveza.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norveza.controller.ui.R;

/**
 * 加载indicator的样式控件
 *
 */
public class LoadingSectorCircleView extends View {

    private Paint outerPaint; //画笔
    private Paint innerPaint; //画笔
    private Paint progressPaint; //画笔

    /**
     * Angles are in degrees; -90 is the top, and positive sweeps run clockwise.
     */
    private float startAngle = -90;//起始位置
    private float sweepAngle = 0; //扫过角度

    private int ringWidth = 0;

    private boolean showInnerRing = false;  //是否显示内环

    public LoadingSectorCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingSectorCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        outerPaint = new Paint();
        outerPaint.setAntiAlias(true);
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setColor(getResources().getColor(R.color.fill_loading_back_ground));

        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setColor(getResources().getColor(R.color.fill_loading_back_ground));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(getResources().getColor(R.color.fill_loading_progress));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All positions use the measured width for both axes, so the view is drawn as a square of
        // that width; integer division makes a width of 41 give center 20.
        super.onDraw(canvas);


        //背景圆
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2,
                getMeasuredWidth() / 2, outerPaint);
        //中间小圆
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2,
                getMeasuredWidth() / 2 - ringWidth / 2, innerPaint);

        //扇形
        RectF oval = new RectF(ringWidth, ringWidth, getMeasuredWidth() - ringWidth,
                getMeasuredWidth() - ringWidth);    // 扇形绘制的圆心范围
        // The sector's bounding box is inset by ringWidth on each side: width 100 and ringWidth 10
        // give a sector of radius 40.
        canvas.drawArc(oval, startAngle, sweepAngle, true, progressPaint);

        // With the same numbers the covering disc has radius 100/2 - 20 = 30, leaving a visible
        // band from 30 to 40.
        if (!showInnerRing) {
            //中间小圆
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2,
                    getMeasuredWidth() / 2 - ringWidth * 2, innerPaint);

        }
    }

}
