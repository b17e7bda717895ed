/*
 * The RelativeLayout counterpart of the rounded LinearLayout: corner settings go to a
 * RoundCornerHelper built with this view as host, and drawing is routed through it.
 */
package com.norveza.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 支持圆角的RelativeLayout
 */
public class RoundedRelativeLayout extends RelativeLayout implements RoundCornerHelper.RoundCornerHost {

    /**
     * Created before the constructor bodies run, so the helper exists for any setter call.
     */
    private RoundCornerHelper roundHelper = new RoundCornerHelper(this);

    public RoundedRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置圆角大小
     */
    public void setRadius(int radius) {
        setRadii(radius, radius, radius, radius);
    }

    /**
     * 设置圆角大小
     */
    public void setRadius(float radius) {
        // Adds 0.5 before truncating, so 2.5 rounds to 3; negative values truncate toward zero
        // instead, so -2.7 gives -2.
        setRadius((int) (radius + 0.5));
    }

    /**
     * 分别设置四个圆角的大小
     */
    public void setRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        roundHelper.setRadius(topLeft, topRight, bottomRight, bottomLeft);
    }

    /**
     * 设置是否允许圆角
     */
    public void setRadiusEnable(boolean enable) {
        roundHelper.setRadiusEnable(enable);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Child drawing happens only through drawContent, which calls the RelativeLayout's own
        // dispatchDraw.
        roundHelper.dispatchDraw(canvas);
    }

    @Override
    public void onRadiusChanged() {
        // Redraws when told the radius changed, so the new corners appear.
        invalidate();
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public ViewGroup asViewGroup() {
        return this;
    }

    @Override
    public View getHostView() {
        return asViewGroup();
    }

}
