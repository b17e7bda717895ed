/*
 * An SDK time view that formats the current time with DateFormatUtils FORMAT_11 instead of its
 * default format, and recolours its text with skin colour C3 whenever updateParams is called.
 */
package com.norveza.reader.extensions.view.headtail;

import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.view.status.TimeView2;
import com.bravadex.android.utils.DateFormatUtils;
import com.norveza.y4.skin.ReaderSkinResources;

public class HeadTailTimeItem extends TimeView2 {

    public void updateParams(ReaderParams params) {
        setTextColor(ReaderSkinResources.getColorC3());
    }

    @Override
    public String getTimeString() {
        return DateFormatUtils.formatCurrentTime(DateFormatUtils.DateFormatType.FORMAT_11);
    }
}
