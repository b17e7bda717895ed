/*
 * Draws text with an outline by keeping a private second TextView whose paint strokes the glyphs
 * 4px wide in white, and painting it just before this view's own text. Padding, layout params,
 * text, measuring and layout are forwarded so the two copies line up; gravity is copied only once,
 * at construction.
 */
package com.norveza.debug;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.controller.container.R;

/**
 * 描边文字控件
 */
public class StrokeTextView extends TextView {
    private TextView strokeView = null;

    public StrokeTextView(Context context) {
        super(context);
        strokeView = new TextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeView = new TextView(context, attrs);
        init();

    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeView = new TextView(context, attrs, defStyle);
        init();
    }

    public void init() {
        TextPaint tp = strokeView.getPaint();
        tp.setStrokeWidth(4);
        tp.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(getResources().getColor(R.color.common_white));
        strokeView.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        strokeView.setPadding(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence textString1 = this.getText();
        CharSequence textString2 = strokeView.getText();
        // Text is mirrored here rather than in setText, so the outline catches up on the next
        // measure pass; postInvalidate asks for a redraw with the new copy.
        if (textString2 == null || !textString2.equals(textString1)) {
            strokeView.setText(this.getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured with the same specs as this view so both copies get the same size.
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Outline first, then the normal text on top, so the stroke shows only around the letters'
        // edges.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }

}
