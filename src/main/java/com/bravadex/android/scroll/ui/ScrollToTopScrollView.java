/*
 * ScrollView whose scroll-to-top request animates back to the top-left corner unless the flag is
 * off. Each constructor sets the flag from ScrollSettings after the superclass is built.
 */
package com.bravadex.android.scroll.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import com.bravadex.android.scroll.ScrollToTopCapable;
import com.bravadex.android.scroll.ScrollSettings;

/**
 * <p>
 * ScrollView enhancement for scroll to top.
 * </p>
 */
public class ScrollToTopScrollView extends ScrollView implements
        ScrollToTopCapable {

    /**
     * Starts true, but every constructor replaces it through init.
     */
    private boolean mIsScrollToTopEnabled = true;

    public ScrollToTopScrollView(Context context) {
        super(context);
        init(context);
    }

    public ScrollToTopScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollToTopScrollView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setScrollToTopEnabled(ScrollSettings.isScrollToTopEnabled());
    }

    @Override
    public void scrollToTop() {
        if (isScrollToTopEnabled()) {
            // smoothScrollTo animates instead of jumping; a view already at the top does not move.
            smoothScrollTo(0, 0);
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
