package com.norveza.android.ui.pullrefresh;

import android.view.View;

/**
 * 下拉刷新容器里WebView滚动位置变化的回调。
 */
public interface WebViewScrollListener {
    void onScrollChanged(View view, int left, int top, int oldLeft, int oldTop);
}
