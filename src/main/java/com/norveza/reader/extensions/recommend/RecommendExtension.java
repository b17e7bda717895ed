/*
 * Draws the ad view and the middle-of-chapter recommendation in the reader's mark area and serves
 * as the AdPanel that forwards ad and operation callbacks. For each marked page, the page text
 * picks an append entry from the book's map. Entries of type 1 that have operation info first try
 * the recommendation trigger, and fall back to placing the ad view over the page's draw rect. The
 * ad view is hidden unless some page placed it. Query methods such as hasAdAt pass straight
 * through to the ad view.
 */
package com.norveza.reader.extensions.recommend;

import android.graphics.Rect;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.bean.PageInfo;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.mark.MarkManager;
import com.bravadex.android.readsdk.extension.mark.MarkView;
import com.bravadex.android.readsdk.extension.view.ReaderExtensionHolder;
import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.android.reader.layout.ReaderLayoutParams;
import com.norveza.reader.ad.NativeAdDataWrapper;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.ReaderUiCallback;
import com.norveza.reader.extensions.view.ad.AdPanel;
import com.norveza.reader.extensions.view.ad.layout.ReaderAdView;
import com.norveza.y4.operation.ReadOperation;

import java.util.List;
import java.util.Map;

/**
 * 在阅读页标记区域展示广告视图和章节中间推荐的插件
 */
public class RecommendExtension extends MarkView implements AdPanel {

    private ReaderUiCallback mExtensionListener;

    private ReadOperation mOperation;

    private ReaderAdView mRecommendView;

    private int mWidth, mHeight;

    /**
     * Append entries keyed by page text, read from the presenter's book info once, in the
     * constructor.
     */
    private Map<String, BookAppendExtInfo> mChapterMap;

    private NorvezaReaderPresenter mReaderPresenter;

    private ChapterRecommendTrigger mRecommendTrigger;

    public static Extension create(final ReaderUiCallback adEntrances, Reader reader,
                                   MarkManager markManager, NorvezaReaderPresenter payPresenter) {
        return new ReaderExtensionHolder(
                reader,
                new RecommendExtension(reader, markManager, payPresenter, adEntrances)
        );
    }

    private RecommendExtension(Reader reader, MarkManager markManager,
                               NorvezaReaderPresenter payPresenter, ReaderUiCallback adEntrances) {
        super(reader, markManager);
        mExtensionListener = adEntrances;
        mReaderPresenter = payPresenter;
        mChapterMap = mReaderPresenter.getBookInfo().getPageAppendInfos();
        mOperation = mReaderPresenter.getOperationPresenter();

        mRecommendView = new ReaderAdView(reader, payPresenter);
        mRecommendView.addChild((AdPanel) this);
        // The trigger's host is the presenter's pay presenter, which serves as the
        // MiddleRecommend.
        mRecommendTrigger = new ChapterRecommendTrigger(reader, payPresenter.getPayPresenter());
        addWidget(mRecommendView);
    }

    @Override
    public void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
        // Ad data is reset only on a real resize after a recorded non-zero size; the first call
        // only stores the size.
        if (mWidth > 0 && mWidth != w) {
            resetLayout();
        } else if (mHeight > 0 && mHeight != h) {
            resetLayout();
        }
        mWidth = w;
        mHeight = h;
    }

    @Override
    public void updateParams(ReaderParams params) {
        super.updateParams(params);
        mRecommendView.onThemeUpdate();
    }

    @Override
    public synchronized void onNoMarks(MarkInfo mark) {
        super.onNoMarks(mark);
        setVisible(false);
    }

    @Override
    public synchronized void showMarks(MarkInfo mark, List<PageInfo> pageInfos) {
        boolean isDispatched = false;
        // Each matching page is dispatched. The ad view stays visible if any page with a map
        // entry showed it.
        for (PageInfo pageInfo : pageInfos) {
            String chapterName = pageInfo.getText();
            BookAppendExtInfo bean = null;
            // With a null or empty map no page matches, so the ad view ends up hidden.
            if (mChapterMap != null && !mChapterMap.isEmpty()) {
                bean = mChapterMap.get(chapterName);
            }
            if (bean == null) {
                continue;
            }
            isDispatched |= dispatchBean(mark, chapterName, bean, pageInfo.getBounds());
        }

        // No page placed the ad view, so it is hidden while the mark layer itself stays visible.
        if (!isDispatched) {
            mRecommendView.setVisible(false);
        }
        setVisible(true);
    }

    private boolean dispatchBean(MarkInfo mark, String chapterName, BookAppendExtInfo bean,
                                 Rect firstDrawRect) {
        // Only append type 1 is handled; other types never show the ad view.
        if (bean.getAppendType() == 1) {
            return showRecommendIfNeeded(mark, chapterName, bean, firstDrawRect);
        }
        return false;
    }

    private boolean showRecommendIfNeeded(MarkInfo markInfo, String chapterName,
                                          BookAppendExtInfo bean, Rect firstDrawRect) {
        if (mOperation == null) {
            return false;
        }

        if (mOperation.findOperationInfo(markInfo, bean) == null) {
            return false;
        }

        // Returns false when the recommendation shows, so the ad view is not counted as placed for
        // this page.
        if (mRecommendTrigger.tryShowRecommend(markInfo, chapterName, this, firstDrawRect)) {
            return false;
        }

        //中间推荐未展示时，显示广告视图
        mRecommendView.setBounds(firstDrawRect.left, firstDrawRect.top,
                firstDrawRect.width(), firstDrawRect.height());
        // The ad view covers the page's first draw rect, given as left, top, width and height,
        // before it is refreshed for this mark.
        mRecommendView.refreshAdWithInfo(markInfo, bean);
        mRecommendView.setVisible(true);
        return true;
    }

    /**
     * The countdown is updated first, then the host reports the middle view for this mark.
     */
    public void onPageChanged(MarkInfo markInfo) {
        mRecommendView.updateCountdown(markInfo);
        mRecommendTrigger.onPageChanged(markInfo);
    }

    /**
     * Drops the ad view's loaded data; onSizeChanged calls it after a resize.
     */
    public void resetLayout() {
        mRecommendView.resetAdData();
    }

    public boolean hasRecommendAt(MarkInfo markInfo) {
        return mRecommendView.isCountdownShowing(markInfo);
    }

    public boolean hasPriceAt(MarkInfo markInfo) {
        // Returns whatever tryShowAdDetail on the ad view gives for this mark.
        return mRecommendView.tryShowAdDetail(markInfo);
    }

    public NativeAdDataWrapper getAdAt(MarkInfo markInfo) {
        return mRecommendView.getAdForMark(markInfo);
    }

    public boolean hasAdAt(MarkInfo markInfo) {
        return mRecommendView.hasAdForMark(markInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRecommendView.onDestroy();
    }

    @Override
    public void showText(String link) {
        // With no operation presenter the link is ignored.
        if (mOperation != null) {
            mOperation.onOperationClick(link);
        }
    }

    @Override
    public void clearAd() {
        // Clearing an ad asks the presenter to clear and reload the page.
        mReaderPresenter.clearAndReloadPage();
    }

    @Override
    public void stopAutoTurn() {
        // The callbacks to the UI listener are skipped when no listener was given.
        if (mExtensionListener != null) {
            mExtensionListener.stopAutoTurn();
        }
    }

    @Override
    public void showAd(MarkInfo markInfo, NativeAdDataWrapper ad, ReaderLayoutParams readerLayoutParams) {
        if (mExtensionListener != null) {
            // The mark, the ad and the layout params go to the listener, which opens them as an ad
            // page.
            mExtensionListener.showAdPage(markInfo, ad, readerLayoutParams);
        }
    }

    @Override
    public void bindAd(NativeAdDataWrapper nativeAdDataWrapper) {
    }

}
