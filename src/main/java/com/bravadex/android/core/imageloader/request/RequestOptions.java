package com.bravadex.android.core.imageloader.request;

import android.graphics.BitmapFactory;

import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.core.imageloader.utils.IoUtils;

import java.io.InputStream;

/**
 * 一次加载如何取得数据（openStream）和如何解码（decodeStream）；子类可改写两者。
 */
public abstract class RequestOptions {

    public abstract InputStream openStream(Object token);

    protected abstract ImageLoadResult decodeStream(Object token, InputStream is,
                                                    BitmapFactory.Options options, Runnable cancelCheck);

    /**
     * 取得数据并解码；取不到数据时返回未成功的结果。
     */
    public ImageLoadResult load(Object token) {
        InputStream is = openStream(token);
        if (is == null) {
            return new ImageLoadResult();
        }
        try {
            return decodeStream(token, is, new BitmapFactory.Options(), null);
        } finally {
            IoUtils.closeQuietly(is);
        }
    }
}
