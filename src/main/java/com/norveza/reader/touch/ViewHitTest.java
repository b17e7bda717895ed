package com.norveza.reader.touch;

import android.graphics.Rect;
import android.view.View;

/**
 * Hit testing for views in window coordinates.
 */

public class ViewHitTest {
    /**
     * Returns true if the given pointer coordinates (in window's coordinate system) lie inside the given view.
     */
    public static boolean isPointInView(View view, int x, int y){
        int [] location = new int[2];
        view.getLocationInWindow(location);
        int viewX = location[0];
        int viewY =location[1];
        // Rect.contains counts the left and top edges as inside but the right and bottom edges as
        // outside.
        Rect rect = new Rect(viewX, viewY, viewX + view.getWidth(), viewY +view.getHeight());
        return rect.contains(x, y);
    }



}
