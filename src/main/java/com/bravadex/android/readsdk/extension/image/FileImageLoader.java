/*
 * Loads a drawable from the resource's local file path and reports one outcome to the callback:
 * onImageLoaded with the drawable and path, or onImageFailed.
 */
package com.bravadex.android.readsdk.extension.image;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bravadex.android.readsdk.bean.PageContent;

/**
 * 从本地文件路径加载图片
 */
public class FileImageLoader implements ImageLoader {

    @Override
    public void loadLocalImage(final PageContent.ResourceInfo item, final ImageLoadCallback callback) {
        boolean loaded = false;
        String path = item.getImagePath();
        if (!TextUtils.isEmpty(path)) {
            Drawable drawable = BitmapDrawable.createFromPath(path);
            if (drawable != null) {
                ImageResult result = new ImageResult();
                result.drawable = drawable;
                result.path = path;
                result.loaded = true;
                loaded = true;
                callback.onImageLoaded(result);
            }
        }
        // Reached with loaded still false for an empty path or a file that cannot be decoded into
        // a drawable.
        if (!loaded) {
            callback.onImageFailed();
        }
    }

    @Override
    public void loadPathImage(String path, ImageLoadCallback callback) {

    }
}
