/*
 * Picks the native ad for a reader page location (MarkInfo). getAdForMark asks the FeedAdCache
 * first and, on a miss, builds an ad from the book's flow append info through loadAdFromBook. Ads
 * with a mode other than 0, and ads the cache delivers later through onAsyncGetThirdAdData, go
 * through updateMarkAd. It stores new layout params for the mark and may schedule a refresh on
 * ReaderAdMarkRefresherAlt. Late results are also passed to the FeedAdDisplay from
 * setFeedAdListener, but only for the mark it tracks or for the page now on screen.
 */
package com.norveza.reader.extensions.view.ad.layout;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.android.reader.layout.ReaderLayoutParams;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.ad.NativeAdDataWrapper;
import com.norveza.reader.ad.ReaderAdMarkRefresherAlt;
import com.norveza.reader.ad.feed.FeedAdDisplay;
import com.norveza.reader.extensions.view.ad.AdPanel;
import com.norveza.reader.extensions.view.feedad.FeedAdCache;

import java.util.Map;

/**
 * 阅读页广告管理器
 * 职责：广告数据获取、缓存管理
 */
public class ReaderAdManager implements FeedAdCache.AsyncAdListener {

    private Reader mReader;
    /**
     * Last mark passed to updateMarkAd, recorded even when its ad was null.
     */
    private MarkInfo mMarkInfo;
    /**
     * Schedules a later refresh from an ad's expiry time and gets this manager as its callback
     * target.
     */
    private ReaderAdMarkRefresherAlt feedAdManager;
    private NorvezaReaderPresenter mReaderPresenter;
    /**
     * Cache of ads and page layout params keyed by mark. Because this manager is passed in as the
     * listener, late third-party results come back to onAsyncGetThirdAdData.
     */
    private FeedAdCache adInfoProvider;
    private AdPanel adListener;
    private FeedAdDisplay feedAdListener;

    public ReaderAdManager(NorvezaReaderPresenter mReaderPresenter) {
        this.mReader = mReaderPresenter.getReader();
        feedAdManager = new ReaderAdMarkRefresherAlt(mReader, this);
        this.mReaderPresenter = mReaderPresenter;
        adInfoProvider = new FeedAdCache(mReaderPresenter, this);
    }

    /** 设置拉屏广告回调 */
    public void setFeedAdListener(FeedAdDisplay feedAdListener) {
        this.feedAdListener = feedAdListener;
    }

    /** 应用扩展信息 */
    private void applyExtInfo(MarkInfo markInfo, NativeAdDataWrapper adData) {
        if (markInfo == null || adData == null) return;
        BookAppendExtInfo info = adData.getBookAppendExtInfo();
        int gap = info != null ? info.getGap() : 0;
    }

    /**
     * A cache hit wins. On a miss the ad is built from the book's slot info, and the result may
     * still be null when neither source yields an ad.
     */
    public NativeAdDataWrapper getAdForMark(MarkInfo markInfo) {
        NativeAdDataWrapper adData = adInfoProvider.getCachedAd(markInfo);
        if (adData == null) {
            adData = loadAdFromBook(markInfo); // 缓存中没有时从书籍信息读取广告版位
        }
        return adData;
    }

    /**
     * Drops only this mark's entry, so the next getAdForMark misses the cache and goes back to
     * loadAdFromBook.
     */
    public void refreshAdCache(MarkInfo markInfo) {
        adInfoProvider.removeCache(markInfo);
    }

    /** 通知广告商单个mark下展示 */
    private void updateMarkAd(MarkInfo markInfo, NativeAdDataWrapper adData) {
        // Set before the null check, so a call with a null mark or ad still overwrites the last
        // mark.
        this.mMarkInfo = markInfo;
        if (markInfo == null || adData == null) {
            return;
        }
        // An empty params object replaces whatever page info the cache held for this mark.
        ReaderLayoutParams pageInfo = new ReaderLayoutParams();
        adInfoProvider.putPageInfo(markInfo, pageInfo);
        if (adListener != null) {
            adListener.bindAd(adData);
        }

        // A refresh is scheduled only for marks that are not on the current page, never during a
        // page turn, and the ad's expiry time is passed to the scheduler.
        if (!mReader.isPageTurning() && isNotCurrentMark(markInfo)) { // 翻页时不刷新
            feedAdManager.postRefresh(adData.getExpiredTime());
        }
    }

    private boolean isNotCurrentMark(MarkInfo markInfo) {
        // Compares by location, so a different MarkInfo object at the same place counts as the
        // current page.
        return !mReader.getReadController().getCurrentPageCanvas().getMarkInfo().isSameLocation(markInfo);
    }

    /** 从书籍广告数据信息中获取广告并缓存起来 */
    public NativeAdDataWrapper loadAdFromBook(MarkInfo markInfo) {
        // Slot infos are keyed by string; a missing or empty map means there is no slot and so no
        // ad.
        Map<String, BookAppendExtInfo> map = mReaderPresenter.getBookInfo().getFlowAppendInfos();
        if (map == null || map.isEmpty()) {
            return null;
        }
        // 使用最后一个非空的版位信息
        BookAppendExtInfo bookAppendExtInfo = null;
        // The map's iteration order decides which entry wins. For example, the sequence A, null, B
        // yields B, and A, B, null also yields B.
        for (Map.Entry<String, BookAppendExtInfo> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            bookAppendExtInfo = entry.getValue();
        }
        if (markInfo == null || bookAppendExtInfo == null) {
            return null;
        }

        // A null result means no ad is available for this mark right now.
        NativeAdDataWrapper adData = adInfoProvider.obtainAd(markInfo, bookAppendExtInfo);
        if (adData == null) {
            // 无广告
            return null;
        }

        // Mode 0 only reads the ext info. Every other mode also registers page info and may
        // schedule a refresh.
        if (adData.getMode() == 0) {
            applyExtInfo(markInfo, adData);
        } else {
            updateMarkAd(markInfo, adData);
        }
        return adData;
    }

    @Override
    public void onAsyncGetThirdAdData(MarkInfo markInfo, NativeAdDataWrapper adData) {
        // Late results from the cache arrive here; a null ad or a missing reader is ignored.
        if (adData == null || mReader == null) {
            return;
        }
        updateMarkAd(markInfo, adData);
        showFeedAdIfNeeded(markInfo, adData);
    }

    /** 通知拉屏广告商展现 */
    private void showFeedAdIfNeeded(MarkInfo markInfo, NativeAdDataWrapper adData) {
        if (mReaderPresenter == null || mReader == null || markInfo == null) return;
        MarkInfo currentMark = mReader.getReadController().getCurrentPageCanvas().getMarkInfo();
        // The feed ad is shown when the mark matches either the feed ad's own mark or the mark on
        // the current page canvas.
        if (feedAdListener != null &&
            (markInfo.isSameLocation(feedAdListener.getFeedAdMarkInfo()) || markInfo.isSameLocation(currentMark))) {
            feedAdListener.showFeedAd(markInfo, adData);
        }
    }

    /**
     * Returns true only for modes 6 and 7, and only when the gap is not -1. Mode 6 with gap -1
     * gives false, mode 7 with no ext info gives true, and mode 3 gives false.
     */
    public static boolean isSpecialAdMode(NativeAdDataWrapper adData) {
        if (adData == null) return false;
        int mode = adData.getMode();
        if (mode != 6 && mode != 7) {
            return false;
        }
        BookAppendExtInfo info = adData.getBookAppendExtInfo();
        return !(info != null && -1 == info.getGap());
    }

    /** 清除拉屏广告监听器 */
    public void clearFeedAdListener() {
        feedAdListener = null;
    }
}
