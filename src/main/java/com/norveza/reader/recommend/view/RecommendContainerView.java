/*
 * Hosts an inserted-page recommendation list on a reader page, above a BackgroundLayer that paints
 * the page background. showRecommend creates the list once, clears it, sizes it inside the content
 * insets and binds data tagged "middle" with a given book index. onLayout recomputes the same
 * insets whenever the view's layout changes.
 */
package com.norveza.reader.recommend.view;

import android.content.Context;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.view.BackgroundLayer;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.norveza.operation.beans.ChapterRecommendInfo;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.support.global.app.AppContextHolder;

public class RecommendContainerView extends StatusItem {

    private final NorvezaReaderPresenter mBaseNorvezaReaderPresenter;
    private BackgroundLayer pageContentView;
    private RecommendBookListView bookListView;

    public RecommendContainerView(Context context, NorvezaReaderPresenter baseNorvezaReaderPresenter) {
        super(context);
        mBaseNorvezaReaderPresenter = baseNorvezaReaderPresenter;
        ColorBlock colorBlock = new ColorBlock(context);
        pageContentView = new BackgroundLayer(colorBlock, baseNorvezaReaderPresenter.getReader());
        addWidget(pageContentView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!changed) return;
        pageContentView.setBounds(0, 0, getWidth(), getHeight());
        if (bookListView != null) {
            Reader reader = mBaseNorvezaReaderPresenter.getReader();
            if (reader != null) {
                // The top inset is the content left padding plus the horizontal padding. The
                // bottom additionally loses the right padding, both converted from dp. Insets of
                // 40 px and 20 px on a 1000 px view leave 940 px of height.
                int contentLeft = dp2Px(reader.getRenderParams().getContentPaddingLeft() +
                        reader.getRenderParams().getHorizontalPadding());
                int contentRight = dp2Px(reader.getRenderParams().getContentPaddingRight());
                bookListView.setBounds(left, getTop() + contentLeft, getWidth(), getHeight() - contentLeft - contentRight);
            }
        }

    }

    /**
     * 显示插页推荐书列表
     *
     * @param markInfo                  markInfo
     * @param chapterRecommendInfo      chapterRecommendInfo
     * @param preChapterIndex           preChapterIndex
     * @param recommendBookIndex        recommendInfoIndex
     */
    public boolean showRecommend(MarkInfo markInfo, ChapterRecommendInfo chapterRecommendInfo,
                                 int preChapterIndex, int recommendBookIndex) {
        // Returns false only when no reader is available; otherwise the list is rebuilt and true
        // is returned.
        Reader reader = mBaseNorvezaReaderPresenter.getReader();
        if (reader == null) {
            return false;
        }

        if (bookListView == null) {
            bookListView = new RecommendBookListView(getContext(), reader);
            addWidget(bookListView);
        }
        bookListView.removeAllViews();
        ReaderParams readerParams = reader.getRenderParams();
        int contentLeft = dp2Px(readerParams.getContentPaddingLeft() + readerParams.getHorizontalPadding());
        int contentRight = dp2Px(reader.getRenderParams().getContentPaddingRight());
        int pageWidth = reader.getRenderParams().getPageWidth();
        RecommendBookListView.measureItemHeight(getContext(), chapterRecommendInfo, pageWidth);
        bookListView.setBounds(getLeft(), getTop() + contentLeft, getWidth(), getHeight() - contentLeft - contentRight);
        // Always binds as a new-page recommendation with source "middle" and the given book index.
        bookListView.bindData(markInfo, chapterRecommendInfo, true, "middle", preChapterIndex, recommendBookIndex);
        return true;
    }

    private static int dp2Px(float dpValue) {
        return DeviceUtils.dip2px(AppContextHolder.getApplication(), dpValue);
    }

}
