/*
 * A full-size overlay that inflates view_loading into itself and starts hidden. show puts it on
 * top of its siblings, and dismiss hides it again.
 */
package com.norveza.controller.ad.huichuan.view.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norveza.controller.ad.huichuan.R;

/**
 * 加载数据统一loadingView
 */
public class HCLoadingView extends FrameLayout {

    public HCLoadingView(Context context) {
        super(context);
        init(context);
    }

    public HCLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HCLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_loading, this);

        // A parent that adds this view with its own params replaces these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    public void setBackgourndColor(int color) {
        // The argument is a color resource id, not a color value, and it is resolved through the
        // resources.
        setBackgroundColor(getResources().getColor(color));
    }

    public void show() {
        setVisibility(VISIBLE);
        // Moving the view to the top of its parent's drawing order lets it cover siblings that
        // were added after it.
        bringToFront();
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
