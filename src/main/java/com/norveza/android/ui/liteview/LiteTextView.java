/*
 * Draws text inside a lightweight view through a TextPaint and a lazily built Layout. Changes to
 * text, size, typeface, boldness or view size drop the layout, and it is rebuilt from the padded
 * width on the next draw or height query. Line limits and alignment are read only at that rebuild.
 * The paint color is resolved from a ColorStateList against the host's drawable state on color
 * changes, attachment and state refresh.
 */
package com.norveza.android.ui.liteview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

public class LiteTextView extends LiteView {

    private CharSequence mText;
    /**
     * Null marks the layout as stale or the text as empty.
     */
    private Layout layout;

    private final TextPaint mTextPaint = new TextPaint();

    private ColorStateList textColors;
    private int currentColor;

    private boolean singleLine = true;

    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private int maxLines = Integer.MAX_VALUE;

    public LiteTextView(Context context) {
        super(context);

        // Defaults are 12 dip, black and anti-aliased drawing.
        setTextSize(12);
        setTextColor(Color.BLACK);
        mTextPaint.setAntiAlias(true);
    }

    public void setText(CharSequence text) {
        if (!TextUtils.equals(mText, text)) {
            mText = text;
            invalidateLayout();
            invalidate();
        }
    }

    public void setBold(boolean bold) {
        mTextPaint.setFakeBoldText(bold);
        invalidateLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
        invalidateLayout();
        invalidate();
    }

    public void setSingleLine(boolean singleLine) {
        // Like setMaxLines and setAlignment, this does not drop the current layout, so it shows
        // only after the next rebuild.
        this.singleLine = singleLine;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setTextResource(int resId) {
        setText(getResources().getText(resId));
    }

    public CharSequence getText() {
        return mText;
    }

    public void setTextColor(int color) {
        textColors = ColorStateList.valueOf(color);
        updateTextColor();
    }

    public void setTextColor(ColorStateList colors) {
        textColors = colors;
        updateTextColor();
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setTextSize(int unit, float size) {
        Context c = getContext();
        Resources r;

        // Without a context, the system resources' display metrics convert the size.
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }

        setRawTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        updateTextColor();
    }

    private void setRawTextSize(float size) {
        // Near-equal sizes are ignored so the layout is not rebuilt needlessly.
        if (Math.abs(mTextPaint.getTextSize() - size) < 0.0000001) {
            return;
        }

        mTextPaint.setTextSize(size);
        invalidateLayout();
        invalidate();
    }

    private void updateTextColor() {
        final View host = getHost();
        // Without a host there is no drawable state to resolve against, so the color stays as it
        // is until attachment.
        if (host == null) {
            return;
        }

        final ColorStateList textColor = textColors;
        // A state that matches no entry resolves to 0. The paint is updated and redrawn only when
        // the color actually differs.
        final int color = textColor.getColorForState(host.getDrawableState(), 0);
        boolean changed = false;

        if (color != currentColor) {
            currentColor = color;
            changed = true;
        }

        if (changed) {
            mTextPaint.setColor(currentColor);
            invalidate();
        }
    }

    @Override
    public void refreshState(View host) {
        super.refreshState(host);

        final ColorStateList colors = textColors;
        // Only a stateful list can change color with the host state.
        if (colors != null && colors.isStateful()) {
            updateTextColor();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width drives wrapping and ellipsizing, so a changed size needs a new layout.
        if (changed) {
            invalidateLayout();
            invalidate();
        }
    }

    public int measureTextWidth() {
        if (!TextUtils.isEmpty(mText)) {
            // Width of the text on one line, truncated to an int, with no padding added.
            return (int) mTextPaint.measureText(mText.toString());
        }
        return 0;
    }

    @Override
    public int getMeasuredWidth() {
        return measureTextWidth();
    }

    @Override
    public int getMeasuredHeight() {
        // Empty text builds no layout, so the height is then 0.
        if (layout == null) {
            buildLayout();
        }
        return layout != null ? layout.getHeight() : 0;
    }

    private void invalidateLayout() {
        layout = null;
    }

    private void buildLayout() {
        if (TextUtils.isEmpty(mText)) {
            return;
        }

        final int contentWidth = getWidth() - mPaddingLeft - mPaddingRight;
        CharSequence src = mText;
        int maxLines = this.maxLines;
        // Single-line mode overrides maxLines with 1 and first ellipsizes the text at its end to
        // the content width.
        if (singleLine) {
            maxLines = 1;
            src = TextUtils.ellipsize(src, mTextPaint, contentWidth, TextUtils.TruncateAt.END);
        }

        layout = TextLayoutBuilder.create(src, 0, src.length(), mTextPaint, contentWidth,
                alignment, 1, 1, false, TextUtils.TruncateAt.END, contentWidth, maxLines);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (TextUtils.isEmpty(mText)) {
            return;
        }

        if (layout == null) {
            buildLayout();
        }

        // Starts from the first line's top, which TOP gravity keeps unchanged.
        int offsetY = layout.getLineTop(0);

        final int contentHeight = getHeight() - mPaddingBottom - mPaddingTop;
        final int gravity = getGravity();

        // Only CENTER, BOTTOM and TOP keep the first line's offset; anything else starts at 0.
        if (gravity == Gravity.CENTER) {
            // For example, a content height of 100 and a layout height of 40 add 30, while taller
            // text adds 0 and stays top-aligned.
            offsetY += Math.max(0, (contentHeight - layout.getHeight()) / 2);
        } else if (gravity == Gravity.BOTTOM) {
            offsetY += Math.max(0, contentHeight - layout.getHeight());
        } else if (gravity != Gravity.TOP) {
            offsetY = 0;
        }

        canvas.save();
        // Draws inside the padding, shifted down by the gravity offset.
        canvas.translate(mPaddingLeft, mPaddingTop + offsetY);
        layout.draw(canvas, null, null, 0);
        canvas.restore();
    }

    @Override
    public String toString() {
        return "text: " + mText + ", " + super.toString();
    }

}
