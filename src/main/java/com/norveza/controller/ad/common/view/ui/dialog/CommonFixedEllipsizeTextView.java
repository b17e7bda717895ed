package com.norveza.controller.ad.common.view.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 测量时按可用宽度截断文本并加省略号的TextView
 */
public class CommonFixedEllipsizeTextView extends TextView {
    public CommonFixedEllipsizeTextView(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
    }

    public CommonFixedEllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonFixedEllipsizeTextView(Context context) {
        super(context);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 先Ellipsize处理
        CharSequence src = getText();
        // Only the size is read, not the mode. A width of 0 skips ellipsizing and measures the
        // text unchanged.
        int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        if (!TextUtils.isEmpty(src) && maxWidth != 0) {
            try {
                // The shortened text replaces the stored text. A later, wider measure pass
                // shortens that result again and cannot bring the original back.
                setText(TextUtils.ellipsize(src, getPaint(), maxWidth,
                        getEllipsize()));
                // 然后强制设定为maxWidth
                setMaxWidth(maxWidth);
            } catch (NullPointerException e) {
                // On a null pointer, measuring still goes on with the text as it was.
                e.printStackTrace();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public CharSequence getText() {
        CharSequence text = super.getText();
        // Never returns null. A null text is given as an empty string.
        if (text == null) {
            text = "";
        }
        return text;
    }
}
