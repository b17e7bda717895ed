package com.bravadex.android.core.imageloader;

import android.content.Context;
import android.os.StatFs;

import com.bravadex.android.core.imageloader.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片磁盘缓存：每个键一个文件（文件名为键的 MD5），总大小超过上限时删除最早写入的文件。
 * 同时携带内存缓存的大小设置。
 */
public class DiskCache {

    private final File mDir;
    private final long mMaxSize;
    private final boolean mEnabled;
    private final int mMemoryCacheSizeKb;

    public DiskCache(DiskCacheBuilder builder) {
        mDir = builder.dir;
        mMaxSize = builder.diskCacheSize;
        mEnabled = builder.diskCacheEnabled;
        mMemoryCacheSizeKb = builder.memoryCacheSizeKb;
        if (mEnabled && !mDir.exists()) {
            mDir.mkdirs();
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public int getMemoryCacheSizeKb() {
        return mMemoryCacheSizeKb;
    }

    /**
     * @return 键对应的缓存文件，没有时为 null
     */
    public File getFile(String key) {
        if (!mEnabled) {
            return null;
        }
        File file = new File(mDir, hash(key));
        return file.exists() ? file : null;
    }

    public InputStream get(String key) {
        File file = getFile(key);
        if (file == null) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 把流的全部内容写入键对应的文件（先写临时文件再改名），不关闭 in。
     */
    public synchronized boolean put(String key, InputStream in) {
        if (!mEnabled) {
            return false;
        }
        File tmp = new File(mDir, hash(key) + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            if (!tmp.renameTo(new File(mDir, hash(key)))) {
                tmp.delete();
                return false;
            }
            trimToSize();
            return true;
        } catch (IOException e) {
            tmp.delete();
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public synchronized void remove(String key) {
        File file = getFile(key);
        if (file != null) {
            file.delete();
        }
    }

    public synchronized void clear() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private void trimToSize() {
        File[] files = mDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > mMaxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static String hash(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * @return 目录所在分区的可用字节数
     */
    public static long getUsableSpace(File path) {
        File dir = path;
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return 0;
        }
        return new StatFs(dir.getPath()).getAvailableBytes();
    }

    public static class DiskCacheBuilder {
        final File dir;
        public boolean diskCacheEnabled = true;
        int diskCacheSize = 20 * 1024 * 1024;
        int memoryCacheSizeKb;

        public DiskCacheBuilder(File dir) {
            this.dir = dir;
        }

        public DiskCacheBuilder(Context context, String uniqueName) {
            this(new File(context.getCacheDir(), uniqueName));
        }

        /**
         * @param percent 内存缓存占应用最大内存的比例，0.01 到 0.8
         */
        public void setMemoryCachePercent(Context context, float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("percent must be between 0.01 and 0.8");
            }
            memoryCacheSizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }

        public void setDiskCacheSize(int size) {
            diskCacheSize = size;
        }
    }
}
