/*
 * Decides whether an ad view counts as viewable by running checks in a fixed order: screen on,
 * view shown, size large enough for the ad style, and visible share of its area at least a given
 * percent. getVisibilityCode returns 0 when all checks pass, or 1 to 4 for the first one that
 * fails; isVisible turns that into a boolean and treats any thrown error as not visible.
 */
package com.norveza.controller.ad.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.View;

import com.norveza.controller.ad.common.utils.DisplayUtils;

public class VisibilityChecker {
    
    public static boolean isVisible(View videoPlayerView, int minimumViewableRate, int adStyle) {
        try {
            // A null view throws inside getVisibilityCode when its context is read, and the catch
            // turns that into false.
            return getVisibilityCode(videoPlayerView, minimumViewableRate, adStyle) == 0;
        } catch (Throwable e) {
            return false;
        }
    }
    
    private static int getVisibilityCode(View videoPlayerView, int minimumViewableRate, int adStyle) {
        if (!isScreenOn(videoPlayerView.getContext())) {
            return 1;
        }
        if (!isShown(videoPlayerView)) {
            return 2;
        }
        if (!isSizeEnough(videoPlayerView, adStyle)) {
            return 3;
        }
        if (!isAreaVisibleEnough(videoPlayerView, minimumViewableRate)) {
            return 4;
        }
        return 0;
    }
    
    private static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isScreenOn();
    }
    
    private static boolean isShown(View videoPlayerView) {
        return videoPlayerView != null && videoPlayerView.isShown();
    }
    
    private static boolean isSizeEnough(View videoPlayerView, int adStyle) {
        int minWidth = getMinWidth(videoPlayerView, adStyle);
        int minHeight = getMinHeight(videoPlayerView, adStyle);
        return videoPlayerView.getWidth() >= minWidth && videoPlayerView.getHeight() >= minHeight;
    }
    
    private static int getMinWidth(View videoPlayerView, int adStyle) {
        // Style 3 requires 70% of the window width and half the window height, so a 1080×1920
        // window needs at least 756×960 pixels; every other style needs only 20×20.
        if (adStyle == 3) {
            Context context = videoPlayerView.getContext();
            int screenWidth = DisplayUtils.getWindowWidth(context.getApplicationContext());
            return (int)(0.7 * screenWidth);
        }
        return 20;
    }
    
    private static int getMinHeight(View videoPlayerView, int adStyle) {
        if (adStyle == 3) {
            Context context = videoPlayerView.getContext();
            int screenHeight = DisplayUtils.getWindowHeight(context.getApplicationContext());
            return screenHeight / 2;
        }
        return 20;
    }
    
    private static boolean isAreaVisibleEnough(View videoPlayerView, int minimumViewableRate) {
        // A view that is detached or not VISIBLE fails at once, and a false result from
        // getGlobalVisibleRect means no part of it is on screen.
        if (videoPlayerView == null || videoPlayerView.getVisibility() != View.VISIBLE || videoPlayerView.getParent() == null) {
            return false;
        }

        Rect displayRect = new Rect();
        if (!videoPlayerView.getGlobalVisibleRect(displayRect)) {
            return false; // Not visible on the screen
        }

        // Long arithmetic keeps the pixel-area products from overflowing int.
        long displaySize = (long)displayRect.height() * displayRect.width();
        long totalSize = (long)videoPlayerView.getHeight() * videoPlayerView.getWidth();
        // With rate 50 and a 1000×500 view, the total is 500000, so at least 250000 pixels must be
        // visible; a zero-size view never passes.
        return totalSize > 0 && displaySize >= minimumViewableRate * totalSize / 100;
    }

    
}
