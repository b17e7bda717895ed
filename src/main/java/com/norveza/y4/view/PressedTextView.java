package com.norveza.y4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 按下时变暗的文字按钮（字体列表的下载按钮）
 */
public class PressedTextView extends TextView {

    public PressedTextView(Context context) {
        super(context);
    }

    public PressedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.6f : 1f);
    }
}
