/*
 * Decodes image bytes into an RGB_565 bitmap, optionally subsampled by a power of two to fit a
 * requested size. Empty input, a decoding error or an out-of-memory error returns null.
 */
package com.norveza.controller.ad.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {
    public static Bitmap decodeByteArray(byte[] content) {
        return decodeSampled(content, -1, -1);
    }

    public static Bitmap decodeSampled(byte[] content, int reqWidth, int reqHeight) {

        if (content == null || content.length == 0) {
            return null;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass reads the image size without allocating pixels. It is skipped
            // when either requested dimension is not positive, as with decodeByteArray's -1, -1.
            if (reqWidth > 0 && reqHeight > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(content, 0, content.length, options);

                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            }

            options.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel and drops alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            int offset = 0;
            return BitmapFactory.decodeByteArray(content, offset, content.length, options);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的宽度
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        // Example: a 2000x1000 image requested at 400x200 gives ratios 500 and 1000. The loop
        // doubles to 2 (500≥200, 1000≥400), then to 4 (250≥200, 500≥400), and stops at 125<200,
        // returning 4 for a 500x250 result that still covers the request.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            while ((heightRatio / inSampleSize) >= reqHeight && (widthRatio / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
