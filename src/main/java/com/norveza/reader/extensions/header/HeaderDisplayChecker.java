/*
 * Decides whether a reader page draws its header, through the static shouldShowHeader that checks
 * loading state and a chapter's list of pages without a header. The instance side forwards render
 * params to its title, info and status items and redraws all pages on refresh.
 */
package com.norveza.reader.extensions.header;

import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.bean.ReaderChapterInfo;
import com.norveza.android.reader.page.PageDrawHandler;
import com.norveza.android.reader.page.PageDrawTypeEnum;
import com.norveza.reader.extensions.ReaderExtension;
import com.norveza.reader.extensions.view.headtail.HeadTailContainer;
import com.norveza.reader.extensions.view.headtail.HeadTailLabelItem;
import com.norveza.reader.extensions.view.headtail.HeadTailTextItem;

import java.util.List;

/**
 * 显示头部
 */
public class HeaderDisplayChecker implements ParamsUpdatable, ReaderExtension {
    private HeadTailTextItem headerTitleView;
    private HeadTailContainer headerInfoView;
    private HeadTailLabelItem headerStatusView;
    private Reader mReader;

    @Override
    public void updateParams(ReaderParams params) {
        // Each of the three header items gets the same params, in title, info, status order.
        headerTitleView.updateParams(params);
        headerInfoView.updateParams(params);
        headerStatusView.updateParams(params);
    }

    @Override
    public void onRefresh() {
        // A refresh redraws the content of every page through the reader, not only the current
        // one.
        mReader.updateAllPageContent();
    }

    /**
     * 根据排版信息判断当前页是否显示头部内容，页码在排版列表中的页面不显示
     *
     * @param markInfo         当前阅读位置
     * @param pageDrawHandler  页面绘制句柄
     * @param bookInfo         当前书籍详情
     */
    public static boolean shouldShowHeader(MarkInfo markInfo,
                                           PageDrawHandler pageDrawHandler,
                                           ReadBookInfo bookInfo) {
        // With a non-null mark, both pageDrawHandler and bookInfo are dereferenced, so they must
        // not be null.
        if (markInfo == null) {
            //当前位置不存在
            return true;
        }

        int chapterIndex = markInfo.getChapterIndex();
        // A chapter that is still loading shows no header on any page.
        if (PageDrawTypeEnum.isLoadingPage(pageDrawHandler.getPageDrawType(chapterIndex))) {
            //如果正在加载，不需要显示头部内容
            return false;
        }

        // The value comes from getPageIndex, so it is the page's index within its chapter, not a
        // chapter index.
        int currentChapterIndex = markInfo.getPageIndex();
        ChapterInfo chapterInfo = bookInfo.findChapterInfoByIndex(chapterIndex);
        if (chapterInfo instanceof ReaderChapterInfo) {
            com.bravadex.android.readsdk.bean.ChapterInfo sdkChapter =
                    ((ReaderChapterInfo) chapterInfo).getSdkChapter();
            if (sdkChapter != null) {
                List<Integer> fsPages = sdkChapter.getFsPages();
                // The header is hidden only for listed pages, e.g. with fsPages [0, 5], page 5
                // gives false and page 3 gives true. A null or empty list, a null SDK chapter, or
                // a chapter that is not a ReaderChapterInfo falls through to true.
                if (fsPages != null && !fsPages.isEmpty()) {
                    if (fsPages.contains(currentChapterIndex)) {
                        //当前页在列表中，不显示头部
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }

        //默认显示
        return true;
    }
}
