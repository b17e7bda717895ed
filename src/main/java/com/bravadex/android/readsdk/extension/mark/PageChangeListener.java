package com.bravadex.android.readsdk.extension.mark;

/**
 * 页面切换监听
 */
public interface PageChangeListener {
    /**
     * 页面切换调用
     */
    void onPageChanged(int currentPageIndex);
}
