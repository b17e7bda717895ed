/*
 * Reader time text at 12sp in skin colour C3. It replaces TimeView's 12/24-hour logic with
 * DateFormatUtils FORMAT_11, so the system time-format setting has no effect here.
 */
package com.norveza.reader.extensions.view.headtail;

import android.content.Context;
import android.util.AttributeSet;

import com.bravadex.android.utils.DateFormatUtils;
import com.norveza.y4.skin.ReaderSkinResources;

/**
 * 时间view。
 */
public class ReadTimeView extends TimeView {

    public ReadTimeView(Context context) {
        this(context, null);
    }

    public ReadTimeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public ReadTimeView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setTextSize(12);
        setTextColor(ReaderSkinResources.getColorC3());
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // Requests a redraw after the parent has set the new text on each tick.
        invalidate();
    }

    @Override
    public String getTimeString() {
        return DateFormatUtils.formatCurrentTime(
                DateFormatUtils.DateFormatType.FORMAT_11);
    }
}
