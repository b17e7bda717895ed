/*
 * Overlay that inflates the progress layout, keeps its progress bar, and starts hidden. Callers
 * set the progress against getMax and call show to make it visible and raise it above its
 * siblings.
 */
package com.norveza.controller.ad.common.view.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.norveza.controller.ad.common.R;

public class CommonProgressView extends FrameLayout{

    private ProgressBar progressBar;

    public CommonProgressView(final Context context) {
        super(context);
        init(context);
    }

    public CommonProgressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonProgressView(final Context context, final AttributeSet attrs,
                             final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // the lookup below searches inside this view.
        View contentView = inflater.inflate(R.layout.view_progress, this);
        // The layout must contain R.id.progressbar, or this field stays null and setProgress and
        // getMax throw NullPointerException.
        progressBar = contentView.findViewById(R.id.progressbar);
        setVisibility(View.GONE);
    }

    /**
     * ProgressBar clamps the value to 0..max, so with a max of 100, setProgress(150) shows a full
     * bar.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public int getMax() {
        return progressBar.getMax();
    }

    public void show(){
        setVisibility(View.VISIBLE);
        bringToFront();
    }
}
