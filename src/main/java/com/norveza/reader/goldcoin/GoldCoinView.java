package com.norveza.reader.goldcoin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 阅读页右上角的金币挂件：金色圆，外圈画任务进度；任务完成时在圆里显示奖励；暂停（菜单打开、听书）时变灰。
 */
public class GoldCoinView extends View {

    /** GoldCoinTaskStateResponse 的状态：1 为任务完成 */
    private static final int STATE_DONE = 1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress;
    private String mText = "";
    private boolean mIsPause;

    public GoldCoinView(Context context) {
        this(context, null);
    }

    public GoldCoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentDescription("gold coin");
    }

    /**
     * @param status    任务状态
     * @param progress  0..1 的进度
     * @param taskPrize 任务完成时显示的奖励
     */
    public void setProgress(int status, float progress, String taskPrize) {
        mIsPause = false;
        mProgress = Math.max(0f, Math.min(1f, progress));
        mText = status == STATE_DONE && taskPrize != null ? taskPrize : "";
        invalidate();
    }

    public void setIsPause() {
        mIsPause = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = getWidth() / 10f;
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mIsPause ? Color.rgb(0xBD, 0xBD, 0xBD) : Color.rgb(0xF5, 0xA6, 0x23));
        canvas.drawOval(mRect, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.rgb(0xE5, 0x53, 0x3D));
        canvas.drawArc(mRect, -90, 360 * mProgress, false, mPaint);
        if (mText.length() > 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize(getHeight() / 4f);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mText, getWidth() / 2f, getHeight() / 2f - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }
}
