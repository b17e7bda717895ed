/*
 * Implements the reader SDK's image-loading hook on top of the shared image loader. loadLocalImage
 * decodes a page resource sized to its on-page bounds, preferring the local file over the online
 * URL, and answers from the memory cache when it can. loadPathImage answers with a file path in
 * the loader's disk cache, downloading first when the file is absent. Both finish by calling
 * either onImageLoaded or onImageFailed on the SDK callback.
 */
package com.norveza.android.reader.image;

import android.graphics.Rect;
import android.text.TextUtils;

import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.readsdk.bean.PageContent;
import com.bravadex.android.readsdk.extension.image.ImageLoadCallback;
import com.bravadex.android.readsdk.extension.image.ImageLoader;
import com.bravadex.android.readsdk.extension.image.ImageResult;

import java.io.File;

/**
 * 阅读器图片读取
 */
public class ReaderImageLoader implements ImageLoader {

    @Override
    public void loadLocalImage(PageContent.ResourceInfo resource, final ImageLoadCallback callback) {
        // 采用缓存或者重新解析的方式获取到 Drawable 或者 Bitmap 实例
        String path = resource.getImagePath();
        // A missing or non-existent local path switches to the online URL; failure comes only when
        // that is empty as well.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            path = resource.getOnlineUrl();
        }
        if (TextUtils.isEmpty(path)) {
            callback.onImageFailed();
            return;
        }
        final Rect rect = resource.getBounds();
        // Null or empty bounds fail, since the bounds give the target size for both the request
        // and the cache lookup.
        if (null == rect || rect.isEmpty()) {
            callback.onImageFailed();
            return;
        }

        // A large rectangle such as 1080x600 is requested at 540x300, as ImageRequest halves it.
        final ImageRequest request = new ImageRequest(path, rect.width(), rect.height());
        final ImageLoadResult result = com.bravadex.android.core.imageloader.api.ImageLoader.getInstance().getCachedResult(request, false);
        // A cache hit needs both drawable and bitmap and reports loaded true without data, while
        // the fresh-load branch sets data to the URL and does not set loaded.
        if (result != null && result.drawable != null && result.bitmap != null) {
            ImageResult toResult = new ImageResult();
            toResult.bitmap = result.bitmap;
            toResult.loaded = true;
            toResult.drawable = result.drawable;
            callback.onImageLoaded(toResult);
        } else {
            com.bravadex.android.core.imageloader.api.ImageLoader.getInstance().load(request, new OnLoadImageListener() {
                @Override
                public void onLoadImage(Object source, ImageLoadResult loadResult) {
                    if (loadResult == null || loadResult.drawable == null) {
                        callback.onImageFailed();
                        return;
                    }
                    ImageResult toResult = new ImageResult();
                    toResult.bitmap = loadResult.bitmap;
                    toResult.data = request.getUrl();
                    toResult.drawable = loadResult.drawable;
                    callback.onImageLoaded(toResult);
                }
            });
        }
    }

    @Override
    public void loadPathImage(String imagePath, final ImageLoadCallback callback) {
        // 返回图片下载后的本地存储路径
        File path = com.bravadex.android.core.imageloader.api.ImageLoader.getInstance().getDiskCacheFile(imagePath);
        if (path != null && path.exists()) {
            ImageResult result = new ImageResult();
            // A disk hit reports only the path and loaded true, with no bitmap or drawable.
            result.path = path.getAbsolutePath();
            result.loaded = true;
            callback.onImageLoaded(result);
        } else {
            com.bravadex.android.core.imageloader.api.ImageLoader.getInstance().load(imagePath,  new OnLoadImageListener() {
                @Override
                public void onLoadImage(Object source, ImageLoadResult loadResult) {
                    // Needs bitmap and data, because data is the key for finding the cached file;
                    // if no file exists on disk the load fails even though a bitmap arrived.
                    if (loadResult == null || loadResult.bitmap == null || loadResult.data == null) {
                        callback.onImageFailed();
                        return;
                    }
                    File path = com.bravadex.android.core.imageloader.api.ImageLoader.getInstance().getDiskCacheFile(loadResult.data);
                    if (path != null && path.exists()) {
                        ImageResult result = new ImageResult();
                        result.bitmap = loadResult.bitmap;
                        result.data = loadResult.data;
                        result.drawable = loadResult.drawable;
                        result.path = path.getAbsolutePath();
                        callback.onImageLoaded(result);
                    } else {
                        callback.onImageFailed();
                    }
                }
            });
        }
    }
}
