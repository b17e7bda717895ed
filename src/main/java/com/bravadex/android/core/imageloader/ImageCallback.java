package com.bravadex.android.core.imageloader;

import android.graphics.drawable.Drawable;

import com.bravadex.android.core.imageloader.model.ImageLoadResult;

/**
 * 一次图片加载的显示选项与结果回调（在主线程回调）。
 */
public interface ImageCallback {

    void setPlaceholder(Drawable drawable);

    Drawable getPlaceholder();

    boolean isSupportGif();

    void onImageLoaded(ImageLoadResult result);
}
