/*
 * Shows text in three single-row TextViews side by side: a prefix, a middle part and a suffix.
 * When the three together are wider than the available width, only the middle one shrinks, with an
 * end ellipsis, so the prefix and suffix stay whole. onMeasure measures each text with its own
 * paint and caps the middle view's maximum width.
 */
package com.norveza.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 从中间截断显示文本
 */
public class TruncateAtCenterTextView extends LinearLayout{

    private TextView prefixView;
    private TextView truncatedView;
    private TextView suffixView;

    public TruncateAtCenterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TruncateAtCenterTextView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.setOrientation(HORIZONTAL);
        prefixView = new TextView(context);
        truncatedView = new TextView(context);
        suffixView = new TextView(context);

        // Only the middle view is limited to one line and ellipsized at its end; the other two
        // keep default settings.
        truncatedView.setMaxLines(1);
        truncatedView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams lp = generateDefaultLayoutParams();
        addView(prefixView, lp);
        addView(truncatedView, lp);
        addView(suffixView,lp);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the size from the incoming width spec whatever its mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        String prefix = (String) prefixView.getText();
        String truncatedStr = (String) truncatedView.getText();
        String suffix = (String) suffixView.getText();
        float prefixWidth = 0;
        float truncatedWidth = 0;
        float suffixWidth = 0;
        if(!TextUtils.isEmpty(prefix)){
            prefixWidth = prefixView.getPaint().measureText(prefix);
        }
        if(!TextUtils.isEmpty(truncatedStr)){
            truncatedWidth = truncatedView.getPaint().measureText(truncatedStr);
        }
        if(!TextUtils.isEmpty(suffix)){
            suffixWidth = suffixView.getPaint().measureText(suffix);
        }
        //等宽情况下无需截断
        float spaceWidth = 0;
        // Example: a width of 300 with prefix 80, middle 200 and suffix 60 is exceeded by 40, so
        // the middle view's maximum becomes 160. When everything fits, the maximum is the middle
        // text's full width.
        if(prefixWidth + truncatedWidth + suffixWidth>width){
            spaceWidth = prefixWidth + truncatedWidth +suffixWidth - width;
        }
        if(spaceWidth>0){
            truncatedWidth -= spaceWidth;
        }
        truncatedView.setMaxWidth((int) truncatedWidth);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
