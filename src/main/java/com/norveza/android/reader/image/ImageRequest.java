/*
 * Describes one image load for the shared image loader: the URL plus a target size for sampling,
 * halved when the requested size counts as large.
 */
package com.norveza.android.reader.image;

import android.graphics.BitmapFactory;

import com.bravadex.android.core.imageloader.ImageLoadRequest;

/**
 * 图片读取请求
 */
public class ImageRequest extends ImageLoadRequest {

    private final String mUrl;
    private final int mWidth;
    private final int mHeight;

    /**
     * @param reqWidth  need width（原始图片的宽度）
     * @param reqHeight need height（原始图片的高度）
     */
    public ImageRequest(String imgUrl, int reqWidth, int reqHeight) {
        //大图时宽高减半
        if (ImageSampler.isLargeImage(reqWidth, reqHeight)) {
            // 800x400 becomes 400x200, while 500x500 is not large and stays; odd values round
            // down, so 801 becomes 400.
            reqWidth = (int) (reqWidth / 2.0f);
            reqHeight = (int) (reqHeight / 2.0f);
        }
        mWidth = reqWidth;
        mHeight = reqHeight;
        mUrl = imgUrl;
    }

    @Override
    public String toString() {
        return super.toString() + mWidth + "," + mHeight;
    }


    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public int calculateSampleSize(BitmapFactory.Options options) {
        return ImageSampler.calculateInSampleSize(options, mWidth, mHeight);
    }

    /**
     * Repeats the constructor's halving so keys carry the same reduced size as the request.
     */
    public static String buildCacheKey(String imgUrl, int reqWidth, int reqHeight) {
        if (ImageSampler.isLargeImage(reqWidth, reqHeight)) {
            reqWidth = (int) (reqWidth / 2.0f);
            reqHeight = (int) (reqHeight / 2.0f);
        }
        return imgUrl + reqWidth + "," + reqHeight;
    }
}
