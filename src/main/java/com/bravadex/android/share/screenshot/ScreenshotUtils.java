/*
 * Package helpers: one crops a bitmap from its top-left corner to the screen's aspect ratio, and
 * the other checks that an intent carries a non-empty path extra.
 */
package com.bravadex.android.share.screenshot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.share.ShareContext;
import com.bravadex.android.utils.DisplayUtils;

class ScreenshotUtils {

    /**
     * 按屏幕宽高比从左上角裁剪图片
     */
    static Bitmap cropToScreen(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        try {
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            float cut_ratio = (float) DisplayUtils.getScreenWidth(
                    ShareContext.getContext()) / DisplayUtils.getScreenHeight(ShareContext.getContext());

            // An exact float comparison, so any small difference leads into the crop computation.
            if (cut_ratio != (float) w / (float) h) {
                int cut_w;
                int cut_h;

                // Example: with a 1080/1920 = 0.5625 screen ratio, a 1920x1080 bitmap gives cut_w
                // 607 and cut_h 1080, and a 1080x2400 bitmap gives cut_h 1920.
                if (w > h) {
                    cut_w = (int) (h * cut_ratio);
                    cut_h = h;
                } else {
                    cut_h = (int) (w / cut_ratio);
                    cut_w = w;
                }
                // The crop is skipped when the target would exceed the source, for example a
                // 1000x500 bitmap with a 2.2 ratio needs cut_w 1100. The bitmap is then returned
                // unchanged.
                if (cut_w <= w && cut_h <= h) {
                    bmp = Bitmap.createBitmap(bmp, 0, 0, cut_w, cut_h, null, false);
                }
            }
            return bmp;
        } catch (OutOfMemoryError e) {
            Log.e("ScreenshotUtils", "剪裁图片失败：" + e.getStackTrace());
            System.gc();
        }
        // Reached only after an OutOfMemoryError, so callers get null.
        return null;
    }

    static boolean isValidIntent(Intent intent) {
        // A missing or empty path extra makes the intent invalid.
        return intent != null && !TextUtils.isEmpty(intent.getStringExtra("path"));
    }
}
