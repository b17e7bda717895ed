/*
 * Keeps the last text set from outside and, on each measure pass, shows a copy shortened by
 * TextUtils.ellipsize to the spec width minus compound padding, then caps the view at that width.
 * setText records the full text unless the mEllipsizing flag marks the call as coming from
 * onMeasure itself, so the shortened copy never replaces the original. getText returns an empty
 * string instead of null.
 */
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
    /**
     * Text most recently set from outside; every ellipsize pass starts from it.
     */
    private CharSequence mFullText;
    /**
     * True only while onMeasure sets the shortened text, so setText leaves mFullText alone.
     */
    private boolean mEllipsizing;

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
        if (!mEllipsizing) {
            mFullText = text;
        }
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 先Ellipsize处理
        CharSequence src = mFullText != null ? mFullText : getText();
        int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // Skipped for empty text or a spec of size 0, such as an UNSPECIFIED spec with no size,
        // leaving the text as it is.
        if (!TextUtils.isEmpty(src) && maxWidth != 0) {
            try {
                // The shortened text is shown while the full text is kept, so a later, wider
                // measure pass starts again from the full text.
                int availWidth = maxWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
                // Uses the view's paint and ellipsize mode; text that already fits in availWidth
                // comes back unchanged.
                CharSequence shown = TextUtils.ellipsize(src, getPaint(), availWidth,
                        getEllipsize());
                // Set only when it changes, so a measure pass does not request another layout.
                if (!TextUtils.equals(shown, getText())) {
                    mEllipsizing = true;
                    try {
                        setText(shown);
                    } finally {
                        // Reset in finally so a throwing setText cannot stop later outside calls
                        // from being recorded as the full text.
                        mEllipsizing = false;
                    }
                }
                // 然后强制设定为maxWidth
                setMaxWidth(maxWidth);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public CharSequence getText() {
        CharSequence text = super.getText();
        if (text == null) {
            text = "";
        }
        return text;
    }
}
