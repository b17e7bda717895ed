/*
 * Draws a mask over the children of a max-height linear layout while night mode is set, as a
 * rounded or plain rectangle filling the view.
 */
package com.norveza.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.norveza.controller.ad.common.view.ui.dialog.CommonMaxHeightLinearLayout;

/**
 * 夜间遮罩最大高度线性布局
 */
public class NightMaskMaxHeightLinearLayout extends CommonMaxHeightLinearLayout {

    // 是否为夜间模式
    private boolean isNightMode;

    // 遮罩画笔
    private final Paint maskPaint;

    // 圆角弧度
    private int cornerRadius;

    public NightMaskMaxHeightLinearLayout(Context context) {
        this(context, null);
    }

    public NightMaskMaxHeightLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Starts with a fixed default mask color, which setNightMask replaces.
     */
    public NightMaskMaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.parseColor("#80000000"));
    }

    /**
     * 设置夜间遮罩信息
     *
     * @param isNightMode 是否为夜间模式
     * @param maskColor   遮罩色
     * @param corner      圆角弧度
     */
    public void setNightMask(boolean isNightMode, int maskColor, int corner) {
        // Stores all three values and invalidates so the next draw uses them; the color is kept
        // even when night mode is off, but is only drawn when it is on.
        this.isNightMode = isNightMode;
        this.cornerRadius = corner;
        maskPaint.setColor(maskColor);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the mask on top of them; a radius of zero or less gives
        // a plain rectangle, a positive one rounds all four corners with the same x and y radius.
        super.dispatchDraw(canvas);
        if (isNightMode) {
            if (cornerRadius > 0) {
                canvas.drawRoundRect(0, 0, getWidth(), getHeight(),
                        cornerRadius, cornerRadius, maskPaint);
            } else {
                canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            }
        }
    }
}
