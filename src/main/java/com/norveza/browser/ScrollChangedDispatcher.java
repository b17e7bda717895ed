/*
 * Sends each scroll change to every registered ScrollListener in the order they were added. It is
 * itself a ScrollListener, so it can be installed as the single listener.
 */
package com.norveza.browser;

import android.view.View;

import com.norveza.browser.listener.ScrollListener;

import java.util.ArrayList;

class ScrollChangedDispatcher implements ScrollListener {

    private final ArrayList<ScrollListener> scrollListeners = new ArrayList<ScrollListener>();

    void addScrollChangedListener(ScrollListener listener) {
        // The contains check stops a listener from being added twice, so each listener gets one
        // call per scroll.
        if (!scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    void removeScrollChangedListener(ScrollListener listener) {
        scrollListeners.remove(listener);
    }

    @Override
    public void onScrollChanged(View view, int l, int t, int oldl, int oldt) {
        final ArrayList<ScrollListener> list = scrollListeners;
        for (int i = 0; i < list.size(); ++i) {
            final ScrollListener listener = list.get(i);
            // A null passed once to addScrollChangedListener stays in the list, and this check
            // skips it.
            if (listener != null) {
                listener.onScrollChanged(view, l, t, oldl, oldt);
            }
        }
    }
}
