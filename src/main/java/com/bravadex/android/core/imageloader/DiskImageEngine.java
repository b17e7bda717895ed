package com.bravadex.android.core.imageloader;

import java.io.File;

/**
 * 持有磁盘缓存的引擎基类。
 */
public class DiskImageEngine {

    protected DiskCache mDiskCache;

    public void initDiskCache(DiskCache.DiskCacheBuilder builder) {
        setDiskCache(new DiskCache(builder));
    }

    public void setDiskCache(DiskCache diskCache) {
        mDiskCache = diskCache;
    }

    public File getDiskCacheFile(Object key) {
        return key == null || mDiskCache == null ? null : mDiskCache.getFile(String.valueOf(key));
    }

    public void removeFromDisk(String key) {
        if (mDiskCache != null) {
            mDiskCache.remove(key);
        }
    }
}
