/*
 * Single-method interface returning a View through getSlideBackContentView.
 */
package com.bravadex.android.slide;

import android.view.View;

public interface SlideContentProvider {

    public View getSlideBackContentView();
}
