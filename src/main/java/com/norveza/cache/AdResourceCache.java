/*
 * Keeps advertising banner info per position in two tiers: its JSON form in shared preferences,
 * and in memory the same info with its image drawable attached. Callers run initCacheData to
 * rebuild memory entries from disk, put to store or clear a position, and readFromMemCache to
 * read. A memory entry is created only when the image loader already holds the bitmap, so a
 * position can be on disk yet absent from memory.
 */
package com.norveza.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.utils.LazyValue;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.operation.beans.GenerAndBannerInfo;
import com.norveza.support.global.app.AppContextHolder;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 图书广告资源缓存，缓存上一次拉取结果到磁盘，并且在内存中缓存图片
 */
public class AdResourceCache {

    /**
     * Lazily built singleton; createInstance ignores its arguments.
     */
    private static final LazyValue<AdResourceCache> sInstance = new LazyValue<AdResourceCache>() {

        @Override
        protected AdResourceCache createInstance(Object... args) {
            return new AdResourceCache();
        }

    };

    /**
     * 缓存广告资源的位置，如果有增加改变广告位置，到时候也需要在这里加上
     */
    private static final String[] cachePositions = new String[]{"1_4"};

    /**
     * Holds only entries whose drawable has been set.
     */
    private volatile ConcurrentHashMap<String, GenerAndBannerInfo> memCache;

    private AdResourceCache() {
        memCache = new ConcurrentHashMap<>(2);
    }

    public static AdResourceCache getInstance() {
        return sInstance.get();
    }

    /**
     * 初始化缓存数据
     */
    public void initCacheData() {
        for (String position : cachePositions) {
            restoreFromDisk(position);
        }
    }

    /**
     * Positions already in memory are skipped, so repeated init calls do not re-parse. An empty or
     * unparseable stored string leaves memory unchanged.
     */
    private void restoreFromDisk(String position) {
        GenerAndBannerInfo targetInfo = memCache.get(position);
        if (targetInfo != null) {
            // 内存中存在，说明已经缓存了，则不需要再读了
            return;
        }

        String dataStr = SharedPrefsUtils.getString2(null, "ad_resource_cache_position_" + position, "");
        if (TextUtils.isEmpty(dataStr)){
            return;
        }
        // 第1步:将从本地保存的缓存数据解析为GenerAndBannerInfo
        GenerAndBannerInfo info = GenerAndBannerInfo.parseJson(dataStr);
        if (info == null) {
            return;
        }
        // 第2步: 取得缓存图片后存入内存缓存中
        cacheWithImage(position, info);
    }

    public GenerAndBannerInfo readFromMemCache(String position) {
        return memCache.get(position);
    }

    /**
     * An empty position is ignored and a null info clears both tiers. Otherwise disk is written
     * first, then the old memory entry is dropped, so a read returns null rather than the previous
     * banner if the new image is not yet in the loader cache.
     */
    public void put(String position, GenerAndBannerInfo info) {
        if (TextUtils.isEmpty(position)) {
            return;
        } else if (info != null) {
            saveToDisk(position, info);
            memCache.remove(position);
            cacheWithImage(position, info);
        } else {
            remove(position);
        }
    }

    /**
     * 移除磁盘与内存中的缓存
     */
    private void remove(String position) {
        SharedPrefsUtils.remove(null,"ad_resource_cache_position_" + position);
        memCache.remove(position);
    }

    /**
     * Reuses a drawable already on the info; otherwise asks the image loader only for an already
     * cached result, so no download starts here.
     */
    private void cacheWithImage(String position, GenerAndBannerInfo info) {
        if (TextUtils.isEmpty(info.getImg_url())) {
            return;
        }
        if (info.getImgDrawable() == null) {
            ImageLoadResult result = ImageLoader.getInstance().getCachedResult(info.getImg_url(), false);
            if (result != null && result.bitmap != null) {
                Bitmap bitmap = result.bitmap;
                // Tags the bitmap as 320 dpi so BitmapDrawable scales it against the device
                // density.
                bitmap.setDensity(320);
                info.setImgDrawable(new BitmapDrawable(AppContextHolder.getApplication().getResources(), bitmap));
            }
        }
        if (info.getImgDrawable() != null) {
            memCache.put(position, info);
        }
    }

    /**
     * 保存数据到磁盘
     */
    private void saveToDisk(String position, GenerAndBannerInfo info) {
        SharedPrefsUtils.putString(null,"ad_resource_cache_position_" + position, info.toJsonStr());
    }

}
