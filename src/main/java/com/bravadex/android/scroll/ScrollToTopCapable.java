/*
 * Contract for views that can jump back to their top when enabled.
 */
package com.bravadex.android.scroll;

public interface ScrollToTopCapable {

    /**
     * 快速返回顶部。
     */
    public void scrollToTop();

    public boolean isScrollToTopEnabled();
}
