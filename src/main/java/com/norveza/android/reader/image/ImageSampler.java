/*
 * Static helpers for choosing a power-of-two decode sample size and for the large-image threshold
 * that ImageRequest uses.
 */
package com.norveza.android.reader.image;

import android.graphics.BitmapFactory;

/**
 * 图片采样算法
 */
public class ImageSampler {

    /**
     * 主要功能：采样计算，运用Options中的 outHeight 和 outWidth 计算获得采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始的 图宽、图高
        int height = options != null ? options.outHeight : 0;
        int width = options != null ? options.outWidth : 0;
        // 采样 1 ：不改变原图
        int sampleSize = 1;

        // Null options or a non-positive target leave the sample size at 1.
        if ((reqWidth > 0 && reqHeight > 0) && (height > reqHeight || width > reqWidth)) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Image 2000x1000 with target 200x100 gives halves 1000x500, so the size goes 1, 2, 4,
            // 8 and stops there, since 500/8 = 62 is not above 100.
            while ((halfHeight / sampleSize) > reqHeight && (halfWidth / sampleSize) > reqWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * 宽或高超过500即视为大图
     */
    public static boolean isLargeImage(int width, int height) {
        return width > 500 || height > 500;
    }
}
