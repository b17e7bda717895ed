package com.norveza.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可收起的竖向面板：子视图自上而下排列，收起与展开由 setVisibility 控制
 */
public class CollapsiblePanel extends LinearLayout {

    public CollapsiblePanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CollapsiblePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
