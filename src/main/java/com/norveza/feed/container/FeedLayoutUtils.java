/*
 * Supplies shared layout metrics for feed cells, derived from the screen width minus a 20 dp
 * margin on each side. It also provides a pressed-state background, a shared typeface and a 3:4
 * width-to-height rule, with values computed lazily and cached in static fields.
 */
package com.norveza.feed.container;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.ui.FontLoader;
import com.norveza.y4.common.file.ReaderUtils;

public class FeedLayoutUtils {

    private static int horizontalMargin;
    private static int contentWidth;
    private static Typeface typeface;

    public static int getHorizontalMargin() {
        // Zero marks "not computed", so a zero result would be recomputed on each call.
        if (horizontalMargin == 0) {
            horizontalMargin = DisplayUtils.dip2px(AppContextHolder.getApplication(), 20f);
        }
        return horizontalMargin;
    }

    /**
     * For example, a 1080 px screen at 3x density gives a 60 px margin and 960 px of content, so
     * after truncation large is 264, medium 192, small 124 and tiny 115.
     */
    public static int getLargeCellWidth() {
        return (int) (getContentWidth() * 0.275);
    }

    public static int getMediumCellWidth() {
        return (int) (getContentWidth() * 0.200);
    }

    public static int getSmallCellWidth() {
        return (int) (getContentWidth() * 0.130);
    }

    public static int getTinyCellWidth() {
        return (int) (getContentWidth() * 0.120);
    }

    private static int getContentWidth() {
        if (contentWidth == 0) {
            contentWidth = ReaderUtils.getScreenWidth(AppContextHolder.getApplication());
        }
        return contentWidth - getHorizontalMargin() * 2;
    }

    public static Drawable createPressedBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(
                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                new ColorDrawable(Color.parseColor("#15000000")));
        // The empty state set matches every state, so it must come after the pressed entry,
        // because the first matching entry wins.
        stateListDrawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return stateListDrawable;
    }

    public static Typeface getTypeface() {
        if (typeface == null) {
            typeface = FontLoader.getTypeface();
        }
        return typeface;
    }

    /**
     * Height is four thirds of width, truncated; a width of 264 gives 352.
     */
    public static int getAspectHeight(int width) {
        return (int)(width * 4f / 3f);
    }

}
