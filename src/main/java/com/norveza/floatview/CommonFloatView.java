/*
 * A vertical LinearLayout that keeps its children pinned to the bottom-left corner.
 */
package com.norveza.floatview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 浮标最外层容器，上下堆叠
 */

public class CommonFloatView extends LinearLayout {

    public CommonFloatView(Context context) {
        super(context);
        initView();
    }

    public CommonFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommonFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.LEFT);
    }

    public void addViewAtTop(View view) {
        // Index 0 places the view above every existing child. With views A and B present, adding C
        // gives the order C, A, B from top to bottom.
        addView(view, 0);
    }
}
