package com.norveza.android.ui.gallery;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 日期等选择器用的滚轮：一列可上下滚动、停下时选中中间一项的SqGallery。
 */
public class WheelView extends SqGallery {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
