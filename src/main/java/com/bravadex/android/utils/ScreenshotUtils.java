/*
 * Captures a view, or a window's decor view, into a Bitmap through the view's drawing cache. The
 * result is null for null input, when no cache bitmap is produced, or when any throwable is
 * caught.
 */
package com.bravadex.android.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

public class ScreenshotUtils {
    /**
     * 截取当前Window屏幕
     */
    @Nullable
    public static Bitmap captureWindow(Window window) {
        if (window == null) {
            return null;
        }
        return captureView(window.getDecorView());
    }

    /**
     * 截取View中的内容
     */
    @Nullable
    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        try {
            // The drawing cache is enabled and built on demand, then read back as the capture.
            view.requestLayout();
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();

            Bitmap bitmap = view.getDrawingCache();
            if (bitmap != null) {
                // A copy is made because the cache bitmap belongs to the view and is released by
                // destroyDrawingCache below.
                bitmap = Bitmap.createBitmap(bitmap);
            }

            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
            return bitmap;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }
}
