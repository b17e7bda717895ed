/*
 * A wrapper, hidden by default, around the ProgressBar with id progressbar that is inflated from
 * view_progress. Callers set progress against getMax and toggle visibility with show and dismiss.
 */
package com.norveza.controller.ad.huichuan.view.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.norveza.controller.ad.huichuan.R;

/**
 * 进度条view
 */
public class HCProgressView extends FrameLayout {

    private ProgressBar mProgressBar;

    public HCProgressView(Context context) {
        super(context);
        init(context);
    }

    public HCProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HCProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout here. The layout must contain that
        // id, or setProgress and getMax fail.
        mProgressBar = LayoutInflater.from(context).inflate(R.layout.view_progress, this).findViewById(R.id.progressbar);
        setVisibility(GONE);
    }

    public void setProgress(int progress) {
        // ProgressBar clamps the value to the range 0 to getMax.
        mProgressBar.setProgress(progress);
    }

    public int getMax() {
        return mProgressBar.getMax();
    }

    public void show() {
        setVisibility(VISIBLE);
        // Raises this view above its siblings in the parent so the bar is not covered.
        bringToFront();
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
