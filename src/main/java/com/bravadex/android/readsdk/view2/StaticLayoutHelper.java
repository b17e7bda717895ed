package com.bravadex.android.readsdk.view2;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * 构建StaticLayout
 */
class StaticLayoutHelper {

    static StaticLayout createLayout(CharSequence text, int start, int end, TextPaint paint, int width,
                                     Layout.Alignment alignment, float spacingMult, float spacingAdd,
                                     boolean includePad, TextUtils.TruncateAt ellipsize, int ellipsizedWidth,
                                     int maxLines) {
        return StaticLayout.Builder.obtain(text, start, end, paint, Math.max(0, width))
                .setAlignment(alignment)
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(includePad)
                .setEllipsize(ellipsize)
                .setEllipsizedWidth(ellipsizedWidth)
                .setMaxLines(maxLines)
                .build();
    }
}
