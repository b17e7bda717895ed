/*
 * Places an end-of-chapter recommendation block on a reader page as a Mark. The reader asks
 * resolvePage how much height to reserve after a chapter, then calls onShow, which builds the
 * recommended-book list through showRecommend. Both methods look up the recommendation with
 * chapterIndex + 1 through a ChapterInfoProvider that must be set first. Both give up when there
 * is no provider, no info or no reader. A BackgroundLayer behind the list paints the page
 * background.
 */
package com.norveza.reader.recommend.view;

import android.content.Context;
import android.util.LruCache;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.mark.Mark;
import com.bravadex.android.readsdk.extension.view.BackgroundLayer;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.norveza.operation.beans.ChapterRecommendInfo;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.support.global.app.AppContextHolder;

public class ChapterRecommendView extends StatusItem implements Mark {

    private final NorvezaReaderPresenter mBaseNorvezaReaderPresenter;
    private BackgroundLayer pageContentView;

    private ChapterInfoProvider chapterInfoProvider;
    /**
     * With a capacity of 1, only the most recently shown page key is kept, mapped to whether the
     * block began at the top of the content area.
     */
    private LruCache<String, Boolean> shownPages = new LruCache<>(1);
    private RecommendBookListView bookListView;

    public ChapterRecommendView(Context context, NorvezaReaderPresenter baseNorvezaReaderPresenter) {
        super(context);
        mBaseNorvezaReaderPresenter = baseNorvezaReaderPresenter;
        ColorBlock colorBlock = new ColorBlock(context);
        pageContentView = new BackgroundLayer(colorBlock, baseNorvezaReaderPresenter.getReader());
        addWidget(pageContentView);
    }

    public void setChapterInfoProvider(ChapterInfoProvider chapterInfoProvider) {
        this.chapterInfoProvider = chapterInfoProvider;
    }

    @Override
    public void updateParams(ReaderParams readerParams) {
    }

    /**
     * Returns 0, reserving nothing, when there is no provider, info or reader. It returns the full
     * content height for new-page recommendations or when the list will not fit in two thirds of
     * that height, and otherwise returns two thirds. With 1200 px of content, a 700 px list gets
     * 800 px because 700 is not above 800, while a 900 px list gets 1200 px.
     */
    @Override
    public int resolvePage(int chapterIndex) {
        int curChapterIndex = chapterIndex;
        if (chapterInfoProvider == null) {
            return 0;
        }
        ChapterRecommendInfo chapterRecommendInfo = chapterInfoProvider.getChapterRecommendInfo(curChapterIndex + 1);
        if (chapterRecommendInfo == null) {
            return 0;
        }
        Reader reader = mBaseNorvezaReaderPresenter.getReader();
        if (reader == null) {
            return 0;
        }
        int pageWidth = reader.getRenderParams().getPageWidth();
        ReaderParams readerParams = reader.getRenderParams();
        // Content height is the page height minus the top inset (content left padding plus
        // horizontal padding) and the right padding, each converted from dp to pixels.
        int contentMaxHeight = readerParams.getPageHeight() - dp2Px(readerParams.getContentPaddingLeft() + readerParams.getHorizontalPadding())
                - dp2Px(readerParams.getContentPaddingRight());

        if (chapterRecommendInfo.isShowInNewPage()) {
            return contentMaxHeight;
        }
        int itemHeight2 = RecommendBookListView.measureItemHeight(getContext(), chapterRecommendInfo, pageWidth);
        int showInMiddleHeight = (int) (contentMaxHeight * 2f / 3);
        if (itemHeight2 > showInMiddleHeight) {
            return contentMaxHeight;
        }
        return showInMiddleHeight;
    }

    private static int dp2Px(float dpValue) {
        return DeviceUtils.dip2px(AppContextHolder.getApplication(), dpValue);
    }

    @Override
    public void onShow(MarkInfo markInfo) {
        if (chapterInfoProvider != null) {
            int chapterIndex = markInfo.getChapterIndex();
            ChapterRecommendInfo chapterRecommendInfo = chapterInfoProvider.getChapterRecommendInfo(chapterIndex + 1);
            if (chapterRecommendInfo != null) {
                shownPages.put(buildPageKey(markInfo), false);
                Reader reader = mBaseNorvezaReaderPresenter.getReader();
                if (reader != null) {
                    ReaderParams readerParams = reader.getRenderParams();
                    int contentTop = dp2Px(readerParams.getContentPaddingLeft() + readerParams.getHorizontalPadding());
                    // The page is stored as true when this view's top is at or above the content
                    // top, meaning the block begins at the start of the content area.
                    if (getTop() <= contentTop) {
                        shownPages.put(buildPageKey(markInfo), true);
                    }
                }
                showRecommend(markInfo, chapterRecommendInfo, chapterRecommendInfo.isShowInNewPage(), chapterIndex + 1);
            }
        }
    }

    /**
     * Keys take the form chapter_page, so chapter 4, page 2 gives "4_2".
     */
    public static String buildPageKey(MarkInfo markInfo) {
        return markInfo.getChapterIndex() + "_" + markInfo.getPageIndex();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRefresh(MarkInfo markInfo) {
        // A refresh only tells the auto-buy presenter that a view was shown.
        mBaseNorvezaReaderPresenter.getAutoBuyPresenter().onViewShown();
    }

    /**
     * 显示章末推荐书列表
     *
     * @param markInfo                  markInfo
     * @param chapterRecommendInfo      chapterRecommendInfo
     * @param showInNewPageConfigResult showInNewPageConfigResult
     */
    public void showRecommend(MarkInfo markInfo, ChapterRecommendInfo chapterRecommendInfo, boolean showInNewPageConfigResult,
                              int preChapterIndex) {
        Reader reader = mBaseNorvezaReaderPresenter.getReader();
        if (reader == null) {
            return;
        }
        // The list view is created once and then reused. Each call clears its children and binds
        // fresh data sized to this view, tagged with source "end" and no book index (-1).
        if (bookListView == null) {
            bookListView = new RecommendBookListView(getContext(), reader);
            addWidget(bookListView);
        }
        bookListView.removeAllViews();
        bookListView.setBounds(0, 0, getWidth(), getHeight());
        bookListView.bindData(markInfo, chapterRecommendInfo, showInNewPageConfigResult, "end", preChapterIndex, -1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Child bounds are recomputed only when the layout actually changed.
        if (!changed) {
            return;
        }
        pageContentView.setBounds(0, 0, getWidth(), getHeight());
        if (bookListView != null) {
            bookListView.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    public interface ChapterInfoProvider {
        ChapterRecommendInfo getChapterRecommendInfo(int curChapterIndex);
    }
}
