package com.norveza.android.ui.liteview;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * 创建可限制最大行数并省略结尾的StaticLayout
 */
public class TextLayoutBuilder {

    public static StaticLayout create(CharSequence source, int start, int end, TextPaint paint,
            int width, Layout.Alignment align, float spacingMult, float spacingAdd,
            boolean includePad, TextUtils.TruncateAt ellipsize, int ellipsizedWidth, int maxLines) {
        return StaticLayout.Builder.obtain(source, start, end, paint, Math.max(width, 0))
                .setAlignment(align)
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(includePad)
                .setEllipsize(ellipsize)
                .setEllipsizedWidth(Math.max(ellipsizedWidth, 0))
                .setMaxLines(maxLines)
                .build();
    }
}
