package com.norveza.browser.listener;

import android.view.View;

/**
 * Old and new origins give the delta, e.g. scrollY 300 after oldScrollY 200 means 100 pixels down.
 */
public interface ScrollListener {
    /**
     * Called when the scroll position of a view changes.
     *
     * @param v          The view whose scroll position has changed.
     * @param scrollX    Current horizontal scroll origin.
     * @param scrollY    Current vertical scroll origin.
     * @param oldScrollX Previous horizontal scroll origin.
     * @param oldScrollY Previous vertical scroll origin.
     */
    void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);

}
