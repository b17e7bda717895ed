/*
 * Tests whether a point lies inside a view's window-space bounds, so x and y must be window
 * coordinates too. Rect.contains includes the left and top edges but not the right and bottom,
 * e.g. a 100-wide view at x=10 covers x 10 to 109.
 */
package com.bravadex.android.utils;

import android.graphics.Rect;
import android.view.View;

public final class ViewHitTester {

    public static boolean isPointInView(View v, int x, int y) {
        if (v == null) return false;
        int location[] = new int[2];
        v.getLocationInWindow(location);
        int left = location[0], top = location[1], right = left + v.getWidth(), bottom = top + v.getHeight();
        Rect rect = new Rect(left, top, right, bottom);

        return rect.contains(x, y);
    }
}
