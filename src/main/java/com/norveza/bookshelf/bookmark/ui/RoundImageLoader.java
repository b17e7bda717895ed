/*
 * Loads images through the base loader and turns each decoded bitmap into a rounded, cropped copy.
 * openStream looks the image up in the disk cache under the token's string form, and downloads and
 * caches it on a miss. decodeStream then decodes that stream and applies the corner radius and the
 * four crop fractions given at construction. Any exception during decoding yields an empty result
 * rather than propagating.
 */
package com.norveza.bookshelf.bookmark.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bravadex.android.core.imageloader.UrlProvider;
import com.bravadex.android.core.imageloader.loader.BaseImageLoader;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.utils.BitmapUtils;
import com.norveza.support.global.AppLog;

import java.io.InputStream;

/**
 * 支持特殊处理后返回的图片包含加圆角处理流程的 ImageLoader 类。
 */
public class RoundImageLoader extends BaseImageLoader {

    /**
     * 图片圆角
     */
    private float radius;

    /**
     * Crop values are fractions. decodeStream multiplies all four by the bitmap height, including
     * left and right.
     */
    private float cropTop;

    private float cropRight;

    private float cropBottom;

    private float cropLeft;

    public RoundImageLoader(Context context, float radius, float top, float right, float bottom, float left) {
        super(context);
        this.radius = radius;
        this.cropTop = top;
        this.cropRight = right;
        this.cropBottom = bottom;
        this.cropLeft = left;
    }

    @Override
    protected ImageLoadResult decodeStream(Object token, InputStream is, BitmapFactory.Options options, Runnable cancelCheck) {

        ImageLoadResult result;
        try {
            // A failed base decode is returned unchanged, and no rounding is attempted.
            result = super.decodeStream(token, is, options, cancelCheck);
            if (!result.succeed) {
                return result;
            }

            if (result.bitmap != null) {
                float height = result.bitmap.getHeight();
                // Example: with a height of 400 and cropTop 0.1, 40 pixels are passed as the top
                // crop.
                float top = height * this.cropTop;
                float right = height * this.cropRight;
                float bottom = height * this.cropBottom;
                float left = height * this.cropLeft;
                // The output is ARGB_8888, so the rounded corners stay transparent.
                Bitmap bitmap = BitmapUtils.createRoundCornerBitmap(result.bitmap, radius, top, right, bottom, left, Bitmap.Config.ARGB_8888);
                // If rounding yields null, the original decoded bitmap is kept.
                if (bitmap != null) {
                    result.bitmap = bitmap;
                }
            }
            return result;
        } catch (Exception e) {
            // 处理失败时返回空结果
        }

        // Reached only after an exception, so the caller gets a fresh default result.
        return new ImageLoadResult();
    }

    @Override
    public InputStream openStream(Object token) {
        // 缓存键是 token 的字符串形式，判空只看 url
        String key = String.valueOf(token);
        // For a RoundImageUrl the key is the url with "_round" appended, while the emptiness check
        // uses getUrl.
        String url = key;
        if (token instanceof UrlProvider) {
            url = ((UrlProvider) token).getUrl();
        }
        // An empty url returns null before the disk cache is touched.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        AppLog.i("RoundImageLoad", "download " + key);
        InputStream is = diskCache.get(key);

        if (is == null) {
            // Cache miss: the base loader opens the stream.
            AppLog.i("RoundImageLoad", "download1 " + key);
            is = super.openStream(token);

            // A downloaded stream is stored first, and the caller then reads the cached copy
            // instead of the stream that was just opened.
            if (is != null) {
                diskCache.put(key, is);
                is = diskCache.get(key);
            }
        }
        // Can be null when neither the cache nor the base loader produced a stream.
        return is;
    }
}
