/*
 * Caches feed ads per reader page, keyed by chapter and page index, and decides for each page
 * whether to show a local panel ad, a third-party ad, or nothing. obtainAd makes that decision
 * from adCache and two flag caches: localAdUsed marks that the page got its final ad, and
 * thirdAdRequested marks that an async fetch is in flight. The shared AdFetchCallback writes each
 * async result back into those stores and then notifies the AsyncAdListener. When adCache reports
 * a removed entry, onItemRemoved uses the layout saved by putPageInfo to drop that ad's images
 * from ImageLoader memory.
 */
package com.norveza.reader.extensions.view.feedad;

import android.text.TextUtils;
import android.util.LruCache;

import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.ad.utils.MonitorRemovedLruCache;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.utils.WeakProxyFactory;
import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.android.reader.image.ImageRequest;
import com.norveza.android.reader.layout.ReaderLayoutParams;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.ad.NativeAdDataWrapper;
import com.norveza.support.global.app.AppConfig;
import com.norveza.y4.operation.OperationCallback;
import com.norveza.y4.operation.ReadOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FeedAdCache implements MonitorRemovedLruCache.LruCacheListener {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 存储广告数据
     */
    private final MonitorRemovedLruCache<String, NativeAdDataWrapper> adCache = new MonitorRemovedLruCache<>(1);

    /**
     * 存储广告关联的页面信息
     */
    private final Map<String, ReaderLayoutParams> pageInfoMap = new HashMap<>(1);

    /**
     * 标记这个广告点位是否已经通过异步获取第三方广告数据
     */
    private final LruCache<String, Boolean> thirdAdRequested = new LruCache<>(1);

    /**
     * 标记这个广告点位是否已获取到最终的广告数据
     */
    private final LruCache<String, Boolean> localAdUsed = new LruCache<>(1);

    /**
     * 监听异步获取广告的接口
     */
    private final AsyncAdListener listener;

    /**
     * 阅读器广告数据获取相关的功能
     */
    private final ReadOperation readerOperation;

    /**
     * 异步请求广告任务
     */
    private AdFetchCallback fetchTask;

    /**
     * 阅读器的业务逻辑实现类
     */
    private final NorvezaReaderPresenter mReaderPresenter;

    /**
     * Registers itself with adCache so that entries the cache reports as removed reach
     * onItemRemoved.
     */
    public FeedAdCache(NorvezaReaderPresenter presenter, AsyncAdListener listener) {
        mReaderPresenter = presenter;
        readerOperation = presenter.getOperationPresenter();
        this.listener = listener;
        adCache.setLruCacheListener(this);
    }

    /**
     * 广告数据缓存丢弃时，清除对应的缓存
     */
    @Override
    public void onItemRemoved(Object o, Object v) {
        // A non-String or empty key ends the method before pageInfoMap is touched.
        String key = o instanceof String ? (String) o : "";
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (v instanceof NativeAdDataWrapper) {
            // Without page info saved by putPageInfo the images stay in memory, but the page info
            // entry is still removed below, whatever the value's type.
            ReaderLayoutParams layoutParams = pageInfoMap.get(key);
            if (layoutParams != null) {
                evictImages((NativeAdDataWrapper) v, layoutParams);
            }
        }

        pageInfoMap.remove(key);
    }

    /**
     * Rebuilds the ImageLoader memory keys from each URL plus two sizes taken from the page
     * padding. One image uses paddingLeft and paddingRight; three images use paddingLeft / 3 with
     * integer division, so paddingLeft 100 gives 33. Any other image count evicts nothing.
     */
    private void evictImages(NativeAdDataWrapper adDataWrapper, ReaderLayoutParams layoutParams) {
        final int paddingLeft = layoutParams.getPaddingLeft();
        final int paddingRight = layoutParams.getPaddingRight();
        final List<NativeAdData.ImageInfo> imageInfoList = adDataWrapper.getImageInfoList();

        if (imageInfoList != null && imageInfoList.size() == 1) {
            final String url = imageInfoList.get(0).getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().removeFromMemory(
                        ImageRequest.buildCacheKey(url, paddingLeft, paddingRight)
                );
            }
        } else if (imageInfoList != null && imageInfoList.size() == 3) {
            final int itemWidth = paddingLeft / 3;
            for (NativeAdData.ImageInfo imageInfo : imageInfoList) {
                if (imageInfo == null) {
                    continue;
                }
                final String url = imageInfo.getImageUrl();
                if (!TextUtils.isEmpty(url)) {
                    ImageLoader.getInstance().removeFromMemory(
                            ImageRequest.buildCacheKey(url, itemWidth, paddingRight)
                    );
                }
            }
        }
    }

    public NativeAdDataWrapper getCachedAd(MarkInfo markInfo) {
        return adCache.get(keyOf(markInfo));
    }

    /**
     * Tries in order: nothing if the page already got its final ad, the panel ad for voice books,
     * a cached ad, nothing while a fetch is in flight, the panel ad plus an async fetch for
     * subtype 1, a synchronous ad, and finally the panel ad plus a fetch.
     */
    public NativeAdDataWrapper obtainAd(MarkInfo markInfo, BookAppendExtInfo appendInfo) {
        final String key = keyOf(markInfo);
        final Boolean localAdUsed = this.localAdUsed.get(key);
        // A missing flag counts as false. Once it is true, repeat calls for this page return null
        // until removeCache, clearAll or a later write resets it.
        if (localAdUsed != null && localAdUsed) {
            return null;
        }

        // Voice books take the panel ad directly and never read adCache or start a fetch.
        if (mReaderPresenter.isVoiceBook()) {
            final NativeAdDataWrapper localAd = readerOperation.getAdPanel(appendInfo);
            this.localAdUsed.put(key, true);
            return localAd;
        }

        final NativeAdDataWrapper cachedAd = adCache.get(key);
        if (cachedAd != null) {
            this.localAdUsed.put(key, true);
            return cachedAd;
        }

        final Boolean thirdAdRequested = this.thirdAdRequested.get(key);
        if (thirdAdRequested != null && thirdAdRequested) {
            return null;
        }

        if (shouldLoadThirdAd(appendInfo)) {
            final NativeAdDataWrapper localAd = readerOperation.getAdPanel(appendInfo);
            // Setting localAdUsed to false keeps the page open, so a later call can return the
            // async result from adCache.
            this.thirdAdRequested.put(key, true);
            this.localAdUsed.put(key, false);
            fetchThirdAd(markInfo, appendInfo);
            return localAd;
        }

        // This is a synchronous attempt. A non-null ad is final for the page, so both flags are
        // set to stop further fetches and the ad is cached.
        final NativeAdDataWrapper thirdAd = readerOperation.getAdView(appendInfo);
        if (thirdAd != null) {
            this.localAdUsed.put(key, true);
            this.thirdAdRequested.put(key, false);
            adCache.put(key, thirdAd);
            return thirdAd;
        }

        final NativeAdDataWrapper localAd = readerOperation.getAdPanel(appendInfo);
        this.localAdUsed.put(key, false);
        this.thirdAdRequested.put(key, true);
        fetchThirdAd(markInfo, appendInfo);
        return localAd;
    }

    /**
     * Must be called for a page before its ad leaves adCache, or onItemRemoved cannot evict that
     * ad's images.
     */
    public void putPageInfo(MarkInfo markInfo, ReaderLayoutParams pageInfo) {
        final String key = keyOf(markInfo);
        pageInfoMap.put(key, pageInfo);
    }

    public ReaderLayoutParams getPageInfo(MarkInfo markInfo) {
        final String key = keyOf(markInfo);
        return pageInfoMap.get(key);
    }

    /**
     * adCache.remove may already clear pageInfoMap through onItemRemoved; the explicit remove
     * covers a page that had a layout but no cached ad.
     */
    public void removeCache(MarkInfo markInfo) {
        final String key = keyOf(markInfo);
        adCache.remove(key);
        pageInfoMap.remove(key);
        thirdAdRequested.remove(key);
        localAdUsed.remove(key);
    }

    public void onDestroy() {
        clearAll();
    }

    /**
     * Cancelling and dropping fetchTask stops fetches already sent from refilling the caches just
     * cleared.
     */
    public void clearAll() {
        adCache.evictAll();
        pageInfoMap.clear();
        thirdAdRequested.evictAll();
        localAdUsed.evictAll();
        if (fetchTask != null) {
            fetchTask.cancel();
            fetchTask = null;
        }
    }

    private boolean shouldLoadThirdAd(BookAppendExtInfo appendInfo) {
        return appendInfo != null && appendInfo.getAppendSubType() == 1;
    }

    /**
     * Chapter 3, page 7 gives "3_7"; every null markInfo shares the empty key.
     */
    private String keyOf(MarkInfo markInfo) {
        if (markInfo == null) {
            return "";
        }

        return markInfo.getChapterIndex() + "_" + markInfo.getPageIndex();
    }

    /**
     * 异步请求该点位的广告数据
     */
    private void fetchThirdAd(MarkInfo markInfo, BookAppendExtInfo appendInfo) {
        if (fetchTask == null) {
            fetchTask = new AdFetchCallback();
        }
        // clearAll drops the callback, so fetches after it use a new one. The single callback
        // serves every fetch and stores each result under its own markInfo.
        fetchTask.reset();
        readerOperation.loadAd(markInfo, appendInfo, WeakProxyFactory.createWeakProxy(fetchTask));
    }

    /**
     * Told of every async result that arrives before cancellation, including a null ad, after the
     * caches are updated.
     */
    public interface AsyncAdListener {
        void onAsyncGetThirdAdData(MarkInfo markInfo, NativeAdDataWrapper adDataWrapper);
    }

    private class AdFetchCallback implements OperationCallback {

        private AtomicBoolean mCancelled = new AtomicBoolean(false);

        private void reset() {
            mCancelled.set(false);
        }

        @Override
        public void onResult(MarkInfo markInfo, BookAppendExtInfo flowDataBean, NativeAdDataWrapper adDataWrapper) {
            // Results arriving after clearAll are dropped.
            if (mCancelled.get()) {
                return;
            }
            // A real ad goes into adCache for the next obtainAd. A null ad sets localAdUsed to
            // false so the page can still ask again.
            final String key = keyOf(markInfo);
            if (adDataWrapper != null) {
                adCache.put(key, adDataWrapper);
            } else {
                localAdUsed.put(key, false);
            }
            try {
                // Clearing the in-flight flag lets obtainAd start a new fetch if the page has no
                // cached ad. An exception from the listener is printed, and prepareAd is then
                // skipped.
                thirdAdRequested.put(key, false);
                listener.onAsyncGetThirdAdData(markInfo, adDataWrapper);
                if (readerOperation != null) {
                    readerOperation.prepareAd(flowDataBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void cancel() {
            mCancelled.set(true);
        }
    }
}
