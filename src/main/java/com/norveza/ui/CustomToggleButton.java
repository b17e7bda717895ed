/*
 * A switch-style view that paints a rounded background, colored by the checked state, and a round
 * knob at its left or right end. The state is read from attributes at construction and changes
 * only through setChecked, which repaints and notifies the listener. Clicks pass an optional
 * interceptor that can swallow them before normal click handling.
 */
package com.norveza.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norveza.controller.main.R;

public class CustomToggleButton extends View {

    private boolean checked;
    private int uncheckedBgColor;
    private int checkedBgColor;
    private float bgCornerRadius;
    private int buttonColor;
    private float buttonMargin;

    private Paint bgPaint;
    private RectF bgRect;
    private Paint buttonPaint;

    private ClickInterceptor clickInterceptor;
    private OnCheckedChangeListener checkedChangeListener;

    public CustomToggleButton(Context context) {
        this(context, null);
    }

    public CustomToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Each attribute falls back to a color resource or a dp size converted to pixels, so the
        // view draws without any custom attributes.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomToggleButton);
        checked = ta.getBoolean(R.styleable.CustomToggleButton_ctb_checked, false);
        uncheckedBgColor = ta.getColor(R.styleable.CustomToggleButton_ctb_unchecked_bg_color, getResources().getColor(R.color.c4));
        checkedBgColor = ta.getColor(R.styleable.CustomToggleButton_ctb_checked_bg_color, getResources().getColor(R.color.c9_1));
        bgCornerRadius = ta.getDimension(R.styleable.CustomToggleButton_ctb_bg_corner_radius, dp2px(15));
        buttonColor = ta.getColor(R.styleable.CustomToggleButton_ctb_button_color, getResources().getColor(R.color.c5_1));
        buttonMargin = ta.getDimension(R.styleable.CustomToggleButton_ctb_button_margin, dp2px(1.5f));
        ta.recycle();

        bgPaint = new Paint();
        bgPaint.setColor(checked ? checkedBgColor : uncheckedBgColor);
        bgRect = new RectF(0, 0, 0, 0);

        buttonPaint = new Paint();
        buttonPaint.setColor(buttonColor);
    }

    /**
     * 点击拦截监听
     */
    public void setButtonClickListener(ClickInterceptor interceptor){
        clickInterceptor = interceptor;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * 设置状态
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        bgPaint.setColor(checked ? checkedBgColor : uncheckedBgColor);
        invalidate();
        if (checkedChangeListener != null) {
            // The listener is called on every call, even when the state did not change.
            checkedChangeListener.onCheckedChanged(this, checked);
        }
    }

    /**
     * 设置状态变化监听器
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Any requested padding is replaced by zero, since onDraw fills the whole view and ignores
        // padding.
        super.setPadding(0, 0, 0, 0);
    }

    /**
     * The background setters are swallowed so the rounded background drawn in onDraw stays the
     * only background.
     */
    @Override
    public void setBackgroundColor(int color) {
    }

    @Override
    public void setBackgroundResource(int resid) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultWidth = dp2px(45);  // 默认宽度
        int defaultHeight = dp2px(24); // 默认高度
        // For wrap_content the default 45 by 24 dp applies, which is 90 by 48 pixels at density 2;
        // an exact spec overrides it.
        int width = resolveSize(defaultWidth, widthMeasureSpec);
        int height = resolveSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制背景
        bgRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(bgRect, bgCornerRadius, bgCornerRadius, bgPaint);

        // 绘制按钮
        float radius = (Math.min(getWidth(), getHeight()) - buttonMargin * 2) / 2;
        // The knob diameter is the shorter side minus both margins: 90 by 48 pixels with a 3-pixel
        // margin give radius 21, centered 24 from the top.
        if (checked) {
            // When checked, the knob center sits radius plus margin in from the right edge, here x
            // = 90 - 24 = 66; unchecked uses the same offset from the left, x = 24.
            canvas.drawCircle(getWidth() - (buttonMargin + radius), buttonMargin + radius, radius, buttonPaint);
        } else {
            canvas.drawCircle(buttonMargin + radius, buttonMargin + radius, radius, buttonPaint);
        }
    }

    @Override
    public boolean performClick() {
        // 先检查是否需要拦截点击
        if (clickInterceptor != null && clickInterceptor.intercept()) {
            // An intercepted click reports as handled without running super.performClick, so no
            // click listener fires.
            return true;
        }
        return super.performClick();
    }

    private int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, so 1.5 dp at density 2 becomes 3.
        return Math.round(dpValue * scale);
    }

    /**
     * 状态变化监听器
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CustomToggleButton buttonView, boolean isChecked);
    }

    /**
     * 点击拦截器
     */
    public interface ClickInterceptor {
        /**
         * 是否拦截点击
         * @return true 拦截点击，false 不拦截
         */
        boolean intercept();
    }
}
