package com.bravadex.android.scroll;

import android.view.View;
import android.view.ViewGroup;

/**
 * 回到顶部：让视图树中每个开启了回到顶部的 ScrollToTopCapable 滚到顶部。
 */
public class ScrollUtils {

    public static void scrollToTop(View root) {
        if (root == null) {
            return;
        }
        if (root instanceof ScrollToTopCapable) {
            ScrollToTopCapable capable = (ScrollToTopCapable) root;
            if (capable.isScrollToTopEnabled()) {
                capable.scrollToTop();
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                scrollToTop(group.getChildAt(i));
            }
        }
    }
}
