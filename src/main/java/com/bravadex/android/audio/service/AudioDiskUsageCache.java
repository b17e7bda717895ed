/*
 * Extends g with an age rule: when the inherited b check returns true, b still returns false for a
 * file whose 13-digit millisecond modification time is more than a day old.
 */
package com.bravadex.android.audio.service;

import com.bravadex.android.utils.CommonUtils;
import com.danikula.videocache.a.g;
import com.norveza.support.global.AppLog;

import java.io.File;

/**
 * 缓存管理
 */
public class AudioDiskUsageCache extends g {

    public static final String TAG = CommonUtils.addSqPrefix("AudioDiskUsage");

    public AudioDiskUsageCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected boolean b(File cacheFile, long currentSize, int value) {
        boolean beyondMaxSize = super.b(cacheFile, currentSize, value);
        // A false result from the parent is returned unchanged, so the age rule can only turn true
        // into false.
        if (!beyondMaxSize) {
            return false;
        }
        // 拓展实现, 文件是否过期.
        try {
            if (cacheFile != null) {
                long lastModifiedTime = cacheFile.lastModified();
                String lastModifiedString = String.valueOf(lastModifiedTime);
                long currentTime = System.currentTimeMillis();
                String fileName = cacheFile.getName();
                AppLog.debug(TAG, "fileName:" + fileName + " lastModifiedTime:" + lastModifiedTime);
                // The 13-digit length test limits the age rule to millisecond timestamps, and a
                // zero time or any exception leaves the result true. Example: a file modified 25
                // hours ago gives a difference of 90,000,000, above the 86,400,000 limit, so b
                // returns false.
                if (lastModifiedTime > 0) {
                    if (lastModifiedString.length() == 13) {
                        if (currentTime - lastModifiedTime > 24 * 60 * 60 * 1000) {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }

        return true;
    }
}
