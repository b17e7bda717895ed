/*
 * Keeps the full text that callers set and, on every measure, ellipsizes it to the available
 * width. This lets single-line text shorten correctly again after the width changes. setText
 * records the full text, and onMeasure swaps a shortened copy into the view before the normal
 * measurement.
 */
package com.norveza.controller.ad.huichuan.view.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行ellipsize问题修复
 */
public class HCFixedEllipsizeTextView extends TextView {
    private static final String TAG = "FixedEllipsizeTextView";
    private CharSequence mOriginalText;

    public HCFixedEllipsizeTextView(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HCFixedEllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HCFixedEllipsizeTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The super.setText call in onMeasure bypasses this override, so the shortened copy never
        // replaces the stored original.
        mOriginalText = text;
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Falls back to the current text when setText has not stored one yet.
        CharSequence text = mOriginalText != null ? mOriginalText : getText();
        int width = MeasureSpec.getSize(widthSpec);
        // A zero width is skipped. Otherwise the text is fitted to the width minus the compound
        // paddings: for example, 300 minus 20 and 20 gives 280 pixels.
        if (!TextUtils.isEmpty(text) && width != 0) {
            try {
                text = TextUtils.ellipsize(text, getPaint(),
                        width - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                        getEllipsize());
                // The shortened copy is shown, but the full text is kept for later measures, so
                // getText returns the ellipsized text afterwards.
                if (!TextUtils.equals(text, super.getText())) {
                    super.setText(text, BufferType.NORMAL);
                }
                setMaxWidth(width);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Callers get an empty string instead of null.
     */
    @Override
    public CharSequence getText() {
        CharSequence text = super.getText();
        return text == null ? "" : text;
    }

}
