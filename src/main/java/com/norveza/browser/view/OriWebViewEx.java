/*
 * Extends the WVWebView web view with a scroll-change callback, an exception-tolerant stopLoading,
 * a destroy that first detaches child views, and a scroll-to-top that jumps near the top before
 * flinging the rest of the way. One optional ScrollListener receives every scroll offset change
 * after the superclass has handled it. Scroll-to-top can be switched off through a flag that
 * starts enabled.
 */
package com.norveza.browser.view;

import android.content.Context;
import android.taobao.windvane.webview.WVWebView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.norveza.browser.listener.ScrollListener;

public class OriWebViewEx extends WVWebView {

    // scroll to top
    private boolean mIsScrollToTopEnabled = true;

    public OriWebViewEx(Context context) {
        super(context);
    }

    public OriWebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OriWebViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private ScrollListener webScrollChangedListener;

    public void setWebScrollChangedListener(ScrollListener webScrollChangedListener) {
        this.webScrollChangedListener = webScrollChangedListener;

    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first; the listener is optional, and a null one simply skips the
        // callback.
        super.onScrollChanged(l, t, oldl, oldt);
        if (webScrollChangedListener != null) {
            this.webScrollChangedListener.onScrollChanged(this,l,t,oldl,oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public void stopLoading() {
        try {
            // Any exception from the superclass is printed and swallowed, so callers never see a
            // failure from this call.
            super.stopLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void destroy() {
        // Child views are removed before the superclass tears the web view down.
        this.removeAllViews();
        super.destroy();
    }

    public void scrollToTop() {
        if (!isScrollToTopEnabled()) {
            return;
        }

        final int scrollY = getScrollY();
        if (scrollY == 0) {
            return;
        }
        // jump close to the top first so the fling only covers the last two screens
        final int MIN = getHeight() * 2;
        // Example: a height of 800 gives 1600, so a scrollY of 5000 jumps to 1600 first, while a
        // scrollY of 900 is left as it is and flung directly.
        if (scrollY > MIN) {
            scrollTo(0, MIN);
        }

        // A negative vertical velocity flings upward toward offset 0.
        flingScroll(0, -13000);
    }

    private boolean isScrollToTopEnabled() {
        return mIsScrollToTopEnabled;
    }

    public void setScrollToTopEnabled(boolean isScrollToTop) {
        mIsScrollToTopEnabled = isScrollToTop;
    }
}
