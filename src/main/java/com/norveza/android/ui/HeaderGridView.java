package com.norveza.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.GridView;

/**
 * 可带头部的GridView。头部View放在FixedViewContainer里，按容器类型可认出列表中的头部。
 */
public class HeaderGridView extends GridView {

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 包住一个头部（或尾部）View的容器
     */
    public static class FixedViewContainer extends FrameLayout {
        public FixedViewContainer(Context context) {
            super(context);
        }
    }
}
