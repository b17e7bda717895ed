/*
 * Lazily builds one shared f server through its builder and uses it to turn a URL into the URL
 * returned by the server's e call, falling back to the input URL. A single process-wide instance
 * holds the cache directory, the file-name generator and the disk-usage policy. The same directory
 * and generator configure the server and also locate cached files directly, so getCacheFile and
 * isCacheFileCompleted look at the files the server writes. The server is created on the first
 * getProxyUrl call and replaced when Sp() returns true or when it fails to give a URL.
 */
package com.bravadex.android.audio.service;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.danikula.videocache.f;
import com.danikula.videocache.j;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;

import java.io.File;

/**
 * 代理缓存
 */
public class AudioProxyCache {

    public static final String TAG = CommonUtils.addSqPrefix("AudioHttpProxyCacheServer");

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile AudioProxyCache instance;

    private f proxyServer;
    private File cacheDirectory;
    private com.danikula.videocache.a.c fileNameGenerator;
    private com.danikula.videocache.a.a_2 diskUsage;

    /**
     * Files live in a "cache" subdirectory of the app cache directory, and AudioDiskUsageCache is
     * given 10 as its maxSize.
     */
    private AudioProxyCache() {
        File cacheRoot = AppContextHolder.getApplication().getCacheDir();
        cacheDirectory = new File(cacheRoot, "cache");
        fileNameGenerator = new com.danikula.videocache.a.f();
        diskUsage = new AudioDiskUsageCache(10);
    }

    public static AudioProxyCache getInstance() {
        if (instance == null) {
            synchronized (AudioProxyCache.class) {
                if (instance == null) {
                    instance = new AudioProxyCache();
                }
            }
        }
        return instance;
    }

    public String getProxyUrl(j cacheListener, String url,
            boolean isDelCache) {
        // Checked again inside the lock so two threads arriving together build only one server; a
        // null result from createProxyServer is retried on the next call.
        if (proxyServer == null || proxyServer.Sp()) {
            synchronized (this) {
                if (proxyServer == null || proxyServer.Sp()) {
                    proxyServer = createProxyServer(isDelCache);
                }
            }
        }
        String proxyUrl = url;
        // Works on a local copy so a concurrent rebuild cannot swap the server between the calls
        // below.
        f server = proxyServer;
        if (server != null) {
            proxyUrl = server.e(url, true, isDelCache);
            // A null URL with isDelCache set triggers one rebuild; without isDelCache a null URL
            // is returned as is.
            if (proxyUrl == null && isDelCache) {
                AppLog.debug(TAG, "proxy server error, rebuild");
                synchronized (this) {
                    // Only the thread still holding the failed server shuts it down and rebuilds;
                    // a thread that lost the race just picks up the new server.
                    if (proxyServer == server) {
                        server.shutdown();
                        proxyServer = createProxyServer(isDelCache);
                    }
                    server = proxyServer;
                }
                // The retry uses iE rather than e, and falls back to the original URL if the
                // rebuild also produced no server.
                proxyUrl = server != null ? server.iE(url) : url;
            }
            if (server != null) {
                server.a(cacheListener);
            }
        }
        return proxyUrl;
    }

    /**
     * Any exception while building is logged and yields null, which makes getProxyUrl return the
     * original URL unchanged.
     */
    private f createProxyServer(boolean isDelCache) {
        try {
            return new f.a_2(AppContextHolder.getApplication())
                    .a(fileNameGenerator)
                    .S(cacheDirectory)
                    .a(diskUsage)
                    .cA(isDelCache)
                    .Su();
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
        return null;
    }

    /**
     * 获取缓存文件，文件不完整时返回null
     *
     * @param url 资源url
     */
    public File getCacheFile(String url) {
        AppLog.debug(TAG, "getCacheFile url:" + url);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The path is derived with the same generator and directory given to the server, so it
        // names the file the server writes for this URL.
        File fileCache = new File(cacheDirectory.getAbsolutePath(), fileNameGenerator.generate(url));
        try {
            AppLog.debug(TAG, "getCacheFile fileCache:" + fileCache.getAbsolutePath());
            com.danikula.videocache.a.b cache = new com.danikula.videocache.a.b(fileCache);
            // Returns the file whenever available() reports more than zero bytes; zero or an
            // exception yields null, and the empty case is only logged.
            if (cache.available() > 0) {
                cache.close();
                return cache.getFile();
            } else {
                cache.close();
                File deleteFile = cache.getFile();
                AppLog.debug(TAG, "getCacheFile deleteFile:" + deleteFile + " length:" + deleteFile.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断缓存文件是否完整
     *
     * @param url 资源url
     */
    public boolean isCacheFileCompleted(String url) {
        AppLog.debug(TAG, "isCacheFileCompleted url:" + url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        File fileCache = new File(cacheDirectory.getAbsolutePath(), fileNameGenerator.generate(url));
        try {
            com.danikula.videocache.a.b cache = new com.danikula.videocache.a.b(fileCache);
            AppLog.debug(TAG, "isCacheFileCompleted fileCache:" + fileCache.getAbsolutePath());
            // Only isCompleted decides the result; the available() check in the else branch just
            // selects whether to log before returning false.
            if (cache.isCompleted()) {
                cache.close();
                AppLog.debug(TAG, "isCacheFileCompleted isCompleted true");
                return true;
            } else {
                if (cache.available() <= 0) {
                    cache.close();
                    File deleteFile = cache.getFile();
                    AppLog.debug(TAG, "isCacheFileCompleted deleteFile:" + deleteFile + " length:" + deleteFile.length());
                } else {
                    cache.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void registerCacheListener(com.danikula.videocache.b_2 cacheListener, String url) {
        // Both listener methods do nothing until getProxyUrl has created a server.
        if (proxyServer != null) {
            proxyServer.a(cacheListener, url);
        }
    }

    public void unregisterCacheListener(com.danikula.videocache.b_2 cacheListener) {
        if (proxyServer != null) {
            proxyServer.a(cacheListener);
        }
    }
}
