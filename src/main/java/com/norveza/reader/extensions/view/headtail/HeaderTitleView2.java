/*
 * A TextView set up at construction with 12sp text in skin colour C3. Later skin changes reach it
 * only through updateParams, which reapplies C3 and ignores the params.
 */
package com.norveza.reader.extensions.view.headtail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bravadex.android.readsdk.api.ReaderParams;
import com.norveza.y4.skin.ReaderSkinResources;

/**
 * 展示标题
 *
 */

public class HeaderTitleView2 extends TextView {

    public HeaderTitleView2(Context context) {
        this(context, null);
    }

    public HeaderTitleView2(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public HeaderTitleView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setTextSize(float) uses sp units, so the title scales with the system font size.
        setTextSize(12);
        setTextColor(ReaderSkinResources.getColorC3());
    }

    public void updateParams(ReaderParams readerParams) {
        setTextColor(ReaderSkinResources.getColorC3());
    }

}
