/*
 * A scroll view that reports every scroll position change to at most one listener, passing itself
 * together with the new and old horizontal and vertical offsets. Registering a new listener
 * replaces the previous one, and passing null stops the reports.
 */
package com.norveza.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bravadex.android.scroll.ui.ScrollToTopScrollView;

public class NorvezaScrollView extends ScrollToTopScrollView {

    /**
     * Scroll change listener
     */
    public interface OnScrollChangedListener {
        void onScrollChanged2(NorvezaScrollView view, int l, int t, int oldl, int oldt);
    }

    /**
     * A single listener; null means scroll changes are not reported.
     */
    private OnScrollChangedListener scrollChangedListener = null;

    public NorvezaScrollView(Context context) {
        super(context);
    }

    public NorvezaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NorvezaScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The parent class handles the change first, and the listener is called only afterwards.
        super.onScrollChanged(l, t, oldl, oldt);
        if(null != scrollChangedListener) {
            scrollChangedListener.onScrollChanged2(this, l, t, oldl, oldt);
        }
    }
}
