/*
 * A footer loading indicator that holds at most one child: a HeaderLoadingAnimView for modes 1 to
 * 3, or, in mode 4, an indeterminate ProgressBar with a custom drawable. setLoadingMode rebuilds
 * that child, and startRefreshing and clearAnimation act on whichever child the current mode
 * selects. Every constructor starts in mode 4.
 */
package com.norveza.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.controller.ui.R;
import com.norveza.support.global.AppLog;

public class FooterLoadingView extends FrameLayout {
    public FooterLoadingView(Context context) {
        this(context, null);
    }

    public FooterLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLoadingMode(4);
    }

    public FooterLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLoadingMode(4);
    }

    /**
     * Field initializers run after the super call but before the rest of each constructor body, so
     * this default of 4 is assigned before the setLoadingMode call there and does not overwrite
     * it.
     */
    private HeaderLoadingAnimView headerAnimView;
    private ProgressBar progressBar;
    private int loadingMode = 4;

    /**
     * 开始动画
     */
    public void startRefreshing() {
        AppLog.debug("FooterLoadingView", "onRefreshing");
        // In mode 4 the progress bar is only made visible; an indeterminate bar animates by itself
        // while shown.
        if (loadingMode != 4) {
            if (headerAnimView != null) {
                headerAnimView.setVisibility(View.VISIBLE);
                // Only modes 2 and 3 are rewound to progress 0 and started through playAnimation(); mode 1 is
                // only made visible.
                if (loadingMode == 3
                    || loadingMode == 2) {
                    headerAnimView.setProgress(0);
                    headerAnimView.playAnimation();
                }
            }
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void clearAnimation() {
        AppLog.debug("FooterLoadingView", "clearAnimation");
        // Clears the animation of the child that matches the current mode, not of the footer view
        // itself.
        if (loadingMode != 4) {
            if (headerAnimView != null) {
                headerAnimView.clearAnimation();
            }
        } else {
            if (progressBar != null) {
                progressBar.clearAnimation();
            }
        }
    }

    /**
     * 设置加载动画模式
     *
     * @param loadingMode 动画模式：1、2、3 使用动画视图，4 使用进度条
     */
    public void setLoadingMode(int loadingMode) {
        AppLog.debug("FooterLoadingView", "setLoadingMode loadingMode=" + loadingMode);
        this.loadingMode = loadingMode;
        // The previous child is detached, but the field for the other kind of child keeps its old
        // object; the methods above choose a child by mode, not by which field is non-null.
        removeAllViews();
        int size = CommonUtils.dip2px(getContext(), 25);
        View view = null;
        // A mode outside 1 to 4 leaves view null, so the footer ends up with no child.
        switch (loadingMode) {

            case 1:
                headerAnimView = new HeaderLoadingAnimView(getContext());
                view = headerAnimView;
                ((HeaderLoadingAnimView) view).setLoadingMode(1);
                break;
            case 2:
                headerAnimView = new HeaderLoadingAnimView(getContext());
                view = headerAnimView;
                ((HeaderLoadingAnimView) view).setLoadingMode(2);
                break;
            case 3:
                headerAnimView = new HeaderLoadingAnimView(getContext());
                view = headerAnimView;
                ((HeaderLoadingAnimView) view).setLoadingMode(3);
                break;
            case 4:
                progressBar = new ProgressBar(getContext());
                progressBar.setIndeterminateDrawable(getContext().getResources().getDrawable(R.anim.anim_loading_progressbar));
                view = progressBar;
                // The progress bar gets 28dp in place of the 25dp used for the animation view, for
                // both width and height.
                size = CommonUtils.dip2px(getContext(), 28);
                break;
        }

        if (view != null) {
            // No gravity is given, so the child sits at the top-left of the footer.
            FrameLayout.LayoutParams layoutParams = new LayoutParams(size, size);
            addView(view, layoutParams);
        }

    }

}
