package com.norveza.browser;

import android.view.View;

/**
 * Told of each scroll of the web page.
 */
public interface IScrollChangedListener {
    void onScrollChanged(View view, int left, int top, int oldLeft, int oldTop);
}
