package com.norveza.android.ui.state;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 放置状态页面视图的容器，{@link StateManager}把各状态的根视图加在它的根布局上。
 */
public interface StateContainer {
    FrameLayout getStateRootView();

    default FrameLayout getContainerView() {
        return getStateRootView();
    }

    default void addView(View view, ViewGroup.LayoutParams params) {
        getStateRootView().addView(view, params);
    }

    default void removeView(View view) {
        getStateRootView().removeView(view);
    }
}
