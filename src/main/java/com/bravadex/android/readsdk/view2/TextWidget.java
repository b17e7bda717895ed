/*
 * Lays out and draws a CharSequence with its own TextPaint. Setters that change wrapping clear the
 * cached Layout through invalidateLayout, and getLayout rebuilds it on demand through
 * StaticLayoutHelper when onDraw, getMeasuredHeight or getLineCount asks for it. The text color is
 * a ColorStateList resolved against the widget state on attach and on every draw. setAlignment and
 * setSingleLine do not clear the cache, so their values apply only when the layout is next
 * rebuilt.
 */
package com.bravadex.android.readsdk.view2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * 文本组件
 */
public class TextWidget extends ColorBlock {

    /**
     * getTextPaint returns this paint itself, so changes made through it do not clear the cached
     * layout.
     */
    private final TextPaint mTextPaint = new TextPaint();
    private boolean singleLine = true;
    private CharSequence mText;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    /**
     * A null value means the layout must be rebuilt on the next call to getLayout.
     */
    private Layout layout;

    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * Used only when singleLine is false; since singleLine starts as true, the limit has no effect
     * until setSingleLine(false).
     */
    private int maxLines = Integer.MAX_VALUE;

    private ColorStateList textColors;
    /**
     * Starts at 0. setTextColor also writes the paint directly, so a color that resolves to 0
     * still reaches the paint even though updateTextColor sees no change.
     */
    private int currentColor;

    public TextWidget(Context context) {
        super(context);

        // 12 is taken in dip, e.g. 24 px at a display density of 2.0.
        setTextSize(12);
        setTextColor(Color.BLACK);
        setFakeBold(false);

        mTextPaint.setAntiAlias(true);
    }

    public TextPaint getTextPaint() {
        return mTextPaint;
    }


    /**
     * TextUtils.equals compares the characters, so passing equal text in a new object neither
     * rebuilds the layout nor redraws.
     */
    public void setText(CharSequence charSequence) {
        if (!TextUtils.equals(this.mText, charSequence)) {
            mText = charSequence;
            invalidateLayout();
            invalidate();
        }
    }


    public void setFakeBold(boolean fakeBold) {
        mTextPaint.setFakeBoldText(fakeBold);
    }


    public void setStrikeThrough(boolean enabled) {
        // setFlags replaces every paint flag, so a fake-bold setting made earlier is cleared and
        // has to be applied again after this call.
        mTextPaint.setFlags((enabled ? Paint.STRIKE_THRU_TEXT_FLAG : 0) | Paint.ANTI_ALIAS_FLAG);
    }


    public void setLetterSpacing(float letterSpacing) {
        // Letter spacing is set only on API 21 and later; on older versions the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTextPaint.setLetterSpacing(letterSpacing);
        }
    }


    public void setTypeface(Typeface typeface) {
        // A null typeface keeps the current one.
        if (typeface != null) {
            mTextPaint.setTypeface(typeface);
        }
    }


    public void setLineSpacing(float lineSpacingExtra, float lineSpacingMultiplier) {
        // Float.compare is used so that NaN values compare consistently. Only the layout is
        // cleared; this does not redraw.
        if (Float.compare(this.lineSpacingExtra, lineSpacingExtra) != 0
                || Float.compare(this.lineSpacingMultiplier, lineSpacingMultiplier) != 0) {
            this.lineSpacingExtra = lineSpacingExtra;
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            invalidateLayout();
        }
    }


    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }


    /**
     * This is 0 when the text is empty, because getLayout then builds no layout.
     */
    @Override
    public int getMeasuredHeight() {
        Layout layout = getLayout();
        if (layout != null) {
            return layout.getHeight();
        }
        return 0;
    }


    public int getLineCount() {
        Layout layout = getLayout();
        if (layout != null) {
            return layout.getLineCount();
        }
        return 0;
    }


    public int getMaxLines() {
        return maxLines;
    }


    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        invalidateLayout();
    }


    public CharSequence getText() {
        return mText;
    }


    public void setTextColor(int textColor) {
        mTextPaint.setColor(textColor);
        textColors = ColorStateList.valueOf(textColor);
        updateTextColor(this.getState());
    }


    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }


    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }


    /**
     * Falls back to the system resources when there is no context, so the density is that of the
     * system display metrics.
     */
    public void setTextSize(int unit, float size) {
        Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }

        float rawScaledSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        setRawTextSize(rawScaledSize);
        invalidateLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTextColor(getState());
    }

    private void setRawTextSize(float size) {
        // Skips sizes within a tiny tolerance of the current one, which avoids a redraw.
        if (Math.abs(mTextPaint.getTextSize() - size) < 0.0000001) {
            return;
        }
        mTextPaint.setTextSize(size);
        invalidate();
    }

    /**
     * A state the ColorStateList does not match resolves to 0.
     */
    private void updateTextColor(int[] stateSet) {
        boolean changed = false;
        final int color = textColors.getColorForState(stateSet, 0);
        if (color != currentColor) {
            currentColor = color;
            changed = true;
        }
        if (changed) {
            mTextPaint.setColor(currentColor);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A changed frame changes the available width, so the wrapped layout has to be rebuilt.
        if (changed) {
            invalidateLayout();
            invalidate();
        }
    }


    @Override
    public int getMeasuredWidth() {
        return measureTextWidth();
    }


    public int measureTextWidth() {
        if (mText == null) {
            return 0;
        }

        String text = mText.toString();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        // Multi-line text is measured as its widest newline-separated line, e.g. "ab\ncdef"
        // measures as "cdef". Wrapping is not taken into account.
        if (singleLine || maxLines <= 1) {
            int textLength = (int) mTextPaint.measureText(text);
            return textLength;
        } else {
            String[] splitText = text.split("\n");
            float width = 0;
            for (String s : splitText) {
                width = Math.max(width, mTextPaint.measureText(s));
            }
            return (int) width;
        }
    }

    /**
     * Synchronized with getLayout so that a rebuild and a reset cannot interleave.
     */
    private synchronized void invalidateLayout() {
        layout = null;
    }

    /**
     * The width comes from the frame minus the horizontal padding; when that is 0 or less, the
     * unwrapped text width is used instead. In single-line mode the text is first ellipsized to
     * that width and limited to 1 line, so a string too long for the width ends in an ellipsis.
     */
    public synchronized Layout getLayout() {
        if (layout == null) {
            if (!TextUtils.isEmpty(mText)) {
                int availableWidth = getWidth() - mPaddingLeft - mPaddingRight;
                if (availableWidth <= 0) {
                    availableWidth = getMeasuredWidth();
                    if (availableWidth < 0) {
                        return layout;
                    }
                }

                int ellipsisWidth = availableWidth;
                CharSequence layoutText = mText;
                int lines = maxLines;
                if (singleLine) {
                    lines = 1;
                    layoutText = TextUtils.ellipsize(mText, mTextPaint, ellipsisWidth, TextUtils
                            .TruncateAt.END);
                }

                layout = StaticLayoutHelper.createLayout(
                        layoutText,
                        0,
                        layoutText.length(),
                        mTextPaint,
                        availableWidth,
                        alignment,
                        lineSpacingMultiplier,
                        lineSpacingExtra,
                        false,
                        TextUtils.TruncateAt.END,
                        ellipsisWidth,
                        lines);
            }
        }
        return layout;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(mText)) {
            return;
        }

        updateTextColor(getState());
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }

        // Normally 0 for the first line of a layout.
        int top = layout.getLineTop(0);
        int verticalOffset = 0;
        int height = getHeight() - mPaddingBottom - mPaddingTop;
        final int grav = getGravity();
        // Gravity is compared by exact value, so a combined gravity such as TOP|LEFT falls to the
        // default case: it is drawn at y 0 and ignores the top padding.
        switch (grav) {
            case Gravity.TOP:
                verticalOffset = mPaddingTop;
                break;
            case Gravity.CENTER:
                // For example, a height of 100 with a layout of 40 gives an offset of 30 below the
                // top padding. A taller layout clamps to 0 and overflows at the bottom.
                verticalOffset = mPaddingTop + Math.max(0, (height - layout.getHeight()) / 2);
                break;
            // For example, a height of 100 with a layout of 40 puts the text 60 below the top
            // padding.
            case Gravity.BOTTOM:
                verticalOffset = mPaddingTop + Math.max(0, height - layout.getHeight());
                break;
            default:
                top = 0;
                break;
        }

        top += verticalOffset;
        canvas.save();
        // Only the left padding is applied horizontally; the alignment inside the layout width
        // positions each line.
        canvas.translate(mPaddingLeft, top);
        layout.draw(canvas, null, null, 0);
        canvas.restore();
    }


    @Override
    public String toString() {
        return "text: " + mText + ", " + super.toString();
    }
}
