/*
 * Handle for a shown top-view ad, covering its window bounds, display and removal.
 */
package com.norveza.ad.topview;

import android.graphics.Rect;

public interface TopViewAd {

    Rect getBounds();

    void detach();

    boolean show();
}
