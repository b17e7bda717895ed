/*
 * WebView whose scroll-to-top request, when enabled, moves the page to the top with a fling, first
 * jumping closer when the page is scrolled far down. Both constructors read the starting flag from
 * ScrollSettings.
 */
package com.bravadex.android.scroll.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import com.bravadex.android.scroll.ScrollToTopCapable;
import com.bravadex.android.scroll.ScrollSettings;

/**
 * <p>
 * WebView enhancement for scroll to top.
 * </p>
 */
public class ScrollToTopWebView extends WebView implements ScrollToTopCapable {

    private boolean mIsScrollToTopEnabled = true;

    public ScrollToTopWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollToTopWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setScrollToTopEnabled(ScrollSettings.isScrollToTopEnabled());
    }

    @Override
    public void scrollToTop() {
        if (isScrollToTopEnabled()) {
            int scrollY = getScrollY();
            int height = getHeight();
            if (scrollY == 0) {
                // already at the top
                return;
            }

            // Example: with a height of 800 and a scrollY of 5000, the view jumps to 1600 first,
            // so the fling only covers two screens.
            if (scrollY > height * 2) {
                scrollTo(0, height * 2);
            }
            // A large negative vertical velocity flings the content upward toward the top.
            flingScroll(0, -10000);
        }
    }

    @Override
    public boolean isScrollToTopEnabled() {
        return mIsScrollToTopEnabled;
    }

    public void setScrollToTopEnabled(boolean enabled) {
        mIsScrollToTopEnabled = enabled;
    }

}
