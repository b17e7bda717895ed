package com.bravadex.android.core.imageloader.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * 一次图片加载的结果。
 */
public class ImageLoadResult {
    /** 加载键 */
    public Object data;
    public Bitmap bitmap;
    public Drawable drawable;
    public boolean succeed;
    /** 图片在磁盘缓存文件中，可直接从文件读取 */
    public boolean useCachedFile;
}
