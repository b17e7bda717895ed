/*
 * Provides one process-wide loader that sends loads, cache lookups and evictions to a single
 * ImageEngine created when the loader is built. getInstance builds the singleton once from the
 * static ImageLoaderConfig values through Builder. Builder.create prepares a cache directory, and
 * the path setter may swap it for a backup when free space is low. build copies the settings and
 * calls initCache, which sets up either disk-backed or memory-only caching. A load without a
 * callback gets a DisplayOptions that stays in CallbackRegistry until a wrapping listener fires.
 * release clears that registry, releases the engine and drops the singleton, so the next
 * getInstance builds a new one.
 */
package com.bravadex.android.core.imageloader.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bravadex.android.core.imageloader.Constants;
import com.bravadex.android.core.imageloader.DiskCache;
import com.bravadex.android.core.imageloader.DiskImageEngine;
import com.bravadex.android.core.imageloader.ImageCallback;
import com.bravadex.android.core.imageloader.ImageEngine;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.core.imageloader.request.RequestOptions;
import com.bravadex.android.core.imageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public final class ImageLoader {

    /**
     * Read once when the class is initialized, so a later ImageLoaderConfig.setDebug call does not
     * change it.
     */
    private static final boolean DEBUG = Constants.DEBUG;

    private Context mAppContext;

    /**
     * These defaults are overwritten by Builder.build before initCache runs, so the builder's
     * values are the ones that take effect.
     */
    private String diskCacheDir = null;
    private boolean diskCacheEnabled = true;
    private boolean memoryCacheEnabled = true;
    private boolean recycleBitmaps = true;
    private int diskCacheSize = 20 * 1024 * 1024;
    private float memoryCachePercent = 0.3f;
    /**
     * Set by initCache; apart from getCachedResult, the public methods use it without a null
     * check.
     */
    private ImageEngine cacheManager = null;
    /**
     * Created lazily by the first load that has no callback.
     */
    private CallbackRegistry callbackRegistry;

    private static ImageLoader instance = null;

    /**
     * ImageLoaderConfig is read only here, on the first build, so config changes made later take
     * effect only after release(). Throws if setAppContext was never called.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            Context context = ImageLoaderConfig.getAppContext();
            if (context == null) {
                throw new IllegalStateException("App context is null, do you forget to call ImageLoaderConfig.setAppContext(Context) method?");
            }
            String diskCacheDir = ImageLoaderConfig.getDiskCacheDir();
            Builder builder = Builder.create(context)
                    .setDiskCacheEnabled(ImageLoaderConfig.isDiskCacheEnabled())
                    .setMemoryCacheEnabled(ImageLoaderConfig.isMemoryCacheEnabled())
                    .setMemoryCachePercent(ImageLoaderConfig.getMemoryCachePercent());
            // An empty configured directory keeps the one Builder.create already resolved.
            if (!TextUtils.isEmpty(diskCacheDir)) {
                builder.setDiskCachePath(diskCacheDir);
            }
            instance = builder.build();
        }
        return instance;
    }

    /**
     * Synchronized with getInstance on the class lock, so a release cannot interleave with a
     * concurrent first build.
     */
    public static synchronized void release() {
        if (instance != null) {
            if (instance.callbackRegistry != null) {
                instance.callbackRegistry.clear();
            }
            instance.cacheManager.release();
        }
        instance = null;
    }

    /**
     * Keeps the application context, so the long-lived singleton does not hold whatever context
     * was passed in.
     */
    private ImageLoader(Context appContext) {
        mAppContext = appContext.getApplicationContext();
    }

    private void initCache() {
        Context appContext = mAppContext;
        cacheManager = new ImageEngine(appContext);
        if (diskCacheEnabled) {
            // Disk caching needs a directory; with DEBUG on, an empty one fails here with
            // IllegalStateException.
            if (TextUtils.isEmpty(diskCacheDir) && Constants.DEBUG) {
                throw new IllegalStateException(
                        "You must set the disk cache directory if you want to use disk cache");
            } else {
                DiskCache.DiskCacheBuilder builder = new DiskCache.DiskCacheBuilder(
                        new File(diskCacheDir));
                builder.setMemoryCachePercent(appContext, memoryCachePercent);
                builder.setDiskCacheSize(diskCacheSize);
                builder.diskCacheEnabled = true;
                ((DiskImageEngine) cacheManager).initDiskCache(builder);
            }
        } else {
            // Even without disk caching, the memory cache share is passed to the engine through a
            // DiskCache built from a context-based builder with diskCacheEnabled false.
            DiskCache.DiskCacheBuilder builder = new DiskCache.DiskCacheBuilder(
                    appContext, "cache_params");
            builder.setMemoryCachePercent(appContext, memoryCachePercent);
            builder.diskCacheEnabled = false;
            DiskCache diskCache = new DiskCache(builder);
            cacheManager.setDiskCache(diskCache);
        }

        // Applied after either branch has attached its cache.
        cacheManager.setMemoryCacheEnabled(memoryCacheEnabled);
        cacheManager.setRecycleBitmaps(recycleBitmaps);
    }

    /**
     * Returns null when no engine exists or the engine has no entry; canUseDiskCache is passed
     * through to the engine unchanged.
     */
    public ImageLoadResult getCachedResult(Object key, boolean canUseDiskCache) {
        ImageLoadResult result = null;
        if (cacheManager != null) {
            result = cacheManager.getLoadResult(key, canUseDiskCache);
        }
        return result;
    }

    /**
     * A null key is reported to the listener as (null, null) and returns false without reaching
     * the engine. Any other key goes on with no callback, so the full overload substitutes one.
     */
    public boolean load(Object key, OnLoadImageListener listener) {
        if (key == null) {
            if (listener != null) {
                listener.onLoadImage(null, null);
            }
            return false;
        }

        return load(key, null, listener, null);
    }

    public boolean load(Object key, ImageCallback callback) {
        return load(key, callback, null);
    }

    public boolean load(Object key, ImageCallback callback, OnLoadImageListener listener) {
        return load(key, callback, listener, null);
    }

    /**
     * Returns whatever the engine reports. Unlike the listener-only overload, this one does not
     * check the key for null.
     */
    public boolean load(Object key, ImageCallback callback, OnLoadImageListener listener, RequestOptions options) {
        if (callback == null) {
            callback = new DisplayOptions();
            final ImageCallback registered = callback;
            listener = new ListenerWrapper(listener) {
                @Override
                public void onLoadImage(Object o, ImageLoadResult result) {
                    super.onLoadImage(o, result);
                    if (callbackRegistry != null) {
                        callbackRegistry.remove(registered);
                    }
                }
            };

            // This method is not synchronized; only the registry's own methods are.
            if (callbackRegistry == null) {
                callbackRegistry = new CallbackRegistry();
            }
            callbackRegistry.add(callback);
        }

        return cacheManager.load(key, callback, listener, options);
    }

    public Bitmap getBitmap(Object key) {
        return cacheManager.getBitmap(key);
    }

    /**
     * Only non-empty String keys are evicted; any other key is ignored without error.
     * removeFromDisk follows the same rule.
     */
    public void removeFromMemory(Object key) {
        if (key instanceof String) {
            String uri = (String) key;
            if (!TextUtils.isEmpty(uri)) {
                cacheManager.removeFromMemory(uri);
            }
        }
    }

    public void removeFromDisk(Object key) {
        if (key instanceof String) {
            String uri = (String) key;
            if (!TextUtils.isEmpty(uri)) {
                cacheManager.removeFromDisk(uri);
            }
        }
    }

    /**
     * Clears both memory and disk, because onlyMemory is false.
     */
    public void clear() {
        clearCache(false);
    }

    public void clearCache(boolean onlyMemory) {
        cacheManager.clearCache(onlyMemory);
    }

    public File getDiskCacheFile(Object key) {
        return cacheManager.getDiskCacheFile(key);
    }

    /**
     * The constructor leaves disk and memory caching off. Since create is the only way to obtain a
     * Builder, and it switches both on, built loaders start with both enabled.
     */
    public static final class Builder {

        private String diskCachePath = null;
        private boolean diskCacheEnabled = false;
        private boolean memoryCacheEnabled = false;
        private boolean recycleBitmaps = true;
        private float memoryCachePercent = 0.3f;
        private int diskCacheSize = 20 * 1024 * 1024;
        private Context mContext;

        private Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        /**
         * Takes the directory from StorageUtils and creates it if it is missing; the mkdirs result
         * is not checked. The setters then apply the defaults, and setDiskCachePath runs the
         * free-space check.
         */
        public static Builder create(Context context) {
            String dir = StorageUtils.getCacheDirPath();
            File cacheDir = new File(dir);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            String diskCacheDir = cacheDir.getAbsolutePath();
            return new Builder(context)
                    .setDiskCacheEnabled(true)
                    .setMemoryCacheEnabled(true)
                    .setDiskCachePath(diskCacheDir)
                    .setMemoryCachePercent(0.3f)
                    .setDiskCacheSize(20 * 1024 * 1024);
        }

        /**
         * 检查给定的目录作为图片磁盘缓存时, 剩余空间是否足够，如果小于默认所需空间时，尝试取备选目录
         *
         * @param diskCacheDir 图片磁盘缓存准备使用的目录
         * @return 备选可用目录
         */
        private File resolveDiskCacheDir(File diskCacheDir) {
            // Returns null when the directory already has at least 20 MB free, or when neither it
            // (after cleanup) nor the backup has enough. Example: 15 MB free, 18 MB after cleanup,
            // backup 50 MB: the backup is returned. With the backup at 10 MB, null is returned.
            File availableDir = null;
            long diskFreeSpace = DiskCache.getUsableSpace(diskCacheDir);
            // The threshold is fixed at 20 MB (20971520 bytes), whatever setDiskCacheSize is later
            // given.
            final int minSize = 20 * 1024 * 1024;
            if (diskFreeSpace < minSize) {
                // Cleans the cache directory first and checks again before looking for a backup.
                StorageUtils.cleanCacheDir();
                diskFreeSpace = DiskCache.getUsableSpace(diskCacheDir);
                if (diskFreeSpace < minSize) {
                    // 仍然小于默认所需空间时，查找备用目录
                    File backupDir = StorageUtils.getBackupCacheDir();
                    // A null backup directory leaves this at 0, so it counts as not enough.
                    long backupFreeSpace = 0;
                    if (DEBUG) {
                        Log.i("ImageLoader", "checkDiskCacheDirUsableSpace() begin ====");
                        Log.e("ImageLoader", "    The usableSpace is NOT enough!!! (usableSpace = " + diskFreeSpace + ")");
                        Log.e("ImageLoader", "    Current disk cache dir = " + diskCacheDir);
                        Log.e("ImageLoader", "    Use the backup disk cache dir = " + backupDir);
                    }
                    if (backupDir != null) {
                        backupFreeSpace = DiskCache.getUsableSpace(backupDir);
                    }

                    if (backupFreeSpace < minSize) {
                        if (DEBUG) {
                            // The warning toast appears only when DEBUG is on and the message is
                            // non-empty.
                            String diskFullTip = ImageLoaderConfig.getDiskFullMessage();
                            if (!TextUtils.isEmpty(diskFullTip)) {
                                Toast.makeText(mContext, diskFullTip, Toast.LENGTH_LONG).show();
                            }
                            Log.e("ImageLoader", "    backup disk usableSpace is NOT enough!!! , (usableSpace = " + backupFreeSpace + ")");
                        }
                    } else {
                        availableDir = backupDir;
                    }

                    if (DEBUG) {
                        Log.i("ImageLoader", "checkDiskCacheDirUsableSpace() end ======");
                    }
                }
            }
            return availableDir;
        }

        public Builder setDiskCacheEnabled(boolean diskCacheEnabled) {
            this.diskCacheEnabled = diskCacheEnabled;
            return this;
        }

        public Builder setMemoryCacheEnabled(boolean memoryCacheEnabled) {
            this.memoryCacheEnabled = memoryCacheEnabled;
            return this;
        }

        /**
         * Stores the backup path when resolveDiskCacheDir returns one; otherwise it stores the
         * given path unchanged, even when that path is short of space.
         */
        public Builder setDiskCachePath(String diskCachePath) {
            File diskCacheDir = resolveDiskCacheDir(new File(diskCachePath));
            if (diskCacheDir != null) {
                diskCachePath = diskCacheDir.getAbsolutePath();
            }
            this.diskCachePath = diskCachePath;
            return this;
        }

        public Builder setMemoryCachePercent(float memoryCachePercent) {
            this.memoryCachePercent = memoryCachePercent;
            return this;
        }

        public Builder setDiskCacheSize(int diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
            return this;
        }

        public Builder setRecycleBitmaps(boolean recycleBitmaps) {
            this.recycleBitmaps = recycleBitmaps;
            return this;
        }

        /**
         * Each call makes a new, independent loader with its own engine; only getInstance stores
         * one as the singleton.
         */
        public ImageLoader build() {
            ImageLoader imageLoader = new ImageLoader(mContext);
            imageLoader.diskCacheDir = diskCachePath;
            imageLoader.diskCacheEnabled = diskCacheEnabled;
            imageLoader.memoryCachePercent = memoryCachePercent;
            imageLoader.memoryCacheEnabled = memoryCacheEnabled;
            imageLoader.diskCacheSize = diskCacheSize;
            imageLoader.recycleBitmaps = recycleBitmaps;

            imageLoader.initCache();

            return imageLoader;
        }
    }

    /**
     * Lets a null listener be wrapped, since the delegate call is skipped when it is absent.
     */
    private static class ListenerWrapper implements OnLoadImageListener {

        private OnLoadImageListener listener;

        public ListenerWrapper(OnLoadImageListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLoadImage(Object o, ImageLoadResult result) {
            if (listener != null) {
                listener.onLoadImage(o, result);
            }
        }
    }

    /**
     * Synchronized list of callbacks. remove drops the first element equal to the argument.
     */
    private static class CallbackRegistry {

        private ArrayList<ImageCallback> callbacks = new ArrayList<>();

        public synchronized void add(ImageCallback callback) {
            callbacks.add(callback);
        }

        public synchronized void remove(ImageCallback callback) {
            callbacks.remove(callback);
        }

        public synchronized void clear() {
            callbacks.clear();
        }
    }
}
