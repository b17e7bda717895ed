package com.bravadex.android.core.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.loader.BaseImageLoader;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.core.imageloader.request.RequestOptions;
import com.bravadex.android.core.imageloader.utils.IoUtils;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载引擎：先查内存缓存（命中时同步回调），否则在后台线程取数解码（经磁盘缓存），
 * 结果放入内存缓存后在主线程回调 ImageCallback 与 OnLoadImageListener。缓存键是加载键的字符串形式。
 */
public class ImageEngine extends DiskImageEngine {

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private LruCache<String, Bitmap> mMemoryCache;
    private boolean mMemoryCacheEnabled = true;
    private boolean mRecycleBitmaps = true;
    private RequestOptions mDefaultOptions;

    public ImageEngine(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void setDiskCache(DiskCache diskCache) {
        super.setDiskCache(diskCache);
        int sizeKb = diskCache.getMemoryCacheSizeKb();
        mMemoryCache = new LruCache<String, Bitmap>(Math.max(sizeKb, 1)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(value.getByteCount() / 1024, 1);
            }
        };
        mDefaultOptions = new BaseImageLoader(mContext, diskCache) {
            @Override
            public InputStream openStream(Object token) {
                String key = String.valueOf(token);
                InputStream is = diskCache.get(key);
                if (is == null) {
                    is = super.openStream(token);
                    if (is != null && diskCache.isEnabled()) {
                        diskCache.put(key, is);
                        IoUtils.closeQuietly(is);
                        is = diskCache.get(key);
                    }
                }
                return is;
            }
        };
    }

    public void setMemoryCacheEnabled(boolean enabled) {
        mMemoryCacheEnabled = enabled;
    }

    public void setRecycleBitmaps(boolean recycle) {
        mRecycleBitmaps = recycle;
    }

    public Bitmap getBitmap(Object key) {
        if (key == null || !mMemoryCacheEnabled || mMemoryCache == null) {
            return null;
        }
        return mMemoryCache.get(String.valueOf(key));
    }

    /**
     * 同步取缓存结果：先内存，canUseDiskCache 时再读磁盘缓存文件并解码。没有时返回 null。
     */
    public ImageLoadResult getLoadResult(Object key, boolean canUseDiskCache) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = getBitmap(key);
        if (bitmap != null) {
            return toResult(key, bitmap);
        }
        if (canUseDiskCache && getDiskCacheFile(key) != null) {
            ImageLoadResult result = mDefaultOptions.load(key);
            if (result.succeed) {
                putMemory(key, result.bitmap);
                return finish(key, result);
            }
        }
        return null;
    }

    public boolean load(final Object key, final ImageCallback callback, final OnLoadImageListener listener,
                        final RequestOptions options) {
        if (key == null) {
            return false;
        }
        Bitmap bitmap = getBitmap(key);
        if (bitmap != null) {
            deliver(key, toResult(key, bitmap), callback, listener);
            return true;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RequestOptions requestOptions = options != null ? options : mDefaultOptions;
                ImageLoadResult result;
                try {
                    result = requestOptions.load(key);
                } catch (Exception e) {
                    result = new ImageLoadResult();
                }
                if (result == null) {
                    result = new ImageLoadResult();
                }
                if (result.succeed && result.bitmap != null) {
                    putMemory(key, result.bitmap);
                }
                final ImageLoadResult loaded = finish(key, result);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(key, loaded, callback, listener);
                    }
                });
            }
        });
        return true;
    }

    public void removeFromMemory(String key) {
        mMemoryCache.remove(key);
    }

    public void clearCache(boolean onlyMemory) {
        mMemoryCache.evictAll();
        if (!onlyMemory && mDiskCache != null) {
            mDiskCache.clear();
        }
    }

    /**
     * 结束后台线程并清空内存缓存；mRecycleBitmaps 时回收缓存中的位图。
     */
    public void release() {
        mExecutor.shutdownNow();
        if (mRecycleBitmaps) {
            for (Bitmap bitmap : mMemoryCache.snapshot().values()) {
                bitmap.recycle();
            }
        }
        mMemoryCache.evictAll();
    }

    private void putMemory(Object key, Bitmap bitmap) {
        if (mMemoryCacheEnabled && bitmap != null && mMemoryCache != null) {
            mMemoryCache.put(String.valueOf(key), bitmap);
        }
    }

    private ImageLoadResult toResult(Object key, Bitmap bitmap) {
        ImageLoadResult result = new ImageLoadResult();
        result.bitmap = bitmap;
        result.succeed = true;
        return finish(key, result);
    }

    private ImageLoadResult finish(Object key, ImageLoadResult result) {
        result.data = key;
        if (result.bitmap != null && result.drawable == null) {
            result.drawable = new BitmapDrawable(mContext.getResources(), result.bitmap);
        }
        result.useCachedFile = result.succeed && getDiskCacheFile(key) != null;
        return result;
    }

    private static void deliver(Object key, ImageLoadResult result, ImageCallback callback,
                                OnLoadImageListener listener) {
        if (callback != null) {
            callback.onImageLoaded(result);
        }
        if (listener != null) {
            listener.onLoadImage(key, result);
        }
    }
}
