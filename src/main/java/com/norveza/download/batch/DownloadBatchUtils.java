/*
 * Turns a book and a chosen chapter list into a download request, choosing between a reward-video
 * gated path and a direct one. Books with sub type 3 get a single GeneralDownloadObject covering
 * the whole list. Other books get a BatchDownloadObject spanning the first to the last chapter,
 * which is handed to RewardDownloadHelper. On the gated paths, the stored maximum downloaded
 * chapter index decides whether the video can be skipped. The key helpers build the
 * bookId_first_last string used to look up per-batch download URLs.
 */
package com.norveza.download.batch;

import android.content.Context;

import com.bravadex.android.utils.ClickUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.base.toast.ToastHelper;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.model.download.BookDownloadManager;
import com.norveza.operation.reader.ReaderOperationPresenter;
import com.norveza.reader.ad.ChapterBatchInfo;

import java.util.List;

/**
 * 批量下载工具类
 */
public class DownloadBatchUtils {

    /**
     * 批量下载书籍
     *
     * @param context  上下文
     * @param bookInfo 书籍信息
     * @param list     章节目录列表
     */
    public static void downloadBatchWithStats(Context context, BookInfo2 bookInfo, List<? extends CatalogInfo> list) {
        // A null book, or a null or empty list, does nothing: no download and no tracking event.
        if (bookInfo == null || list == null || list.isEmpty()) {
            return;
        }
        // Sub type 3 takes the single-object queue path; every other value takes the chapter-range
        // batch path. Both pass canWatchVideo true, so the reward gate applies.
        if (bookInfo.getBookSubType() == 3) {
            enqueueChapterDownload(context, bookInfo, list, true);
        } else {
            downloadBatchChapters(context, bookInfo, list, true);
        }
        // The book id used throughout is read from getBookCover(), the same value set on the
        // download objects.
        String bookId = bookInfo.getBookCover();

        // The click event is tracked after the request is dispatched, even if the download path
        // returned early or showed its error toast.
        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
        ctrlEvent.setPageId("page_read")
                .setActionId("download_watch_video_ad_click")
                .putParam("book_id", bookId);
        TrackerManager.getInstance().track(ctrlEvent);
    }

    public static void downloadBatchChapters(Context context, BookInfo2 bookInfo, List<? extends CatalogInfo> list,
                                        boolean canWatchVideo) {
        // Any exception while reading the list or the book, such as a null current chapter,
        // becomes a retry toast instead of propagating.
        try {
            CatalogInfo firstCatalog = list.get(0);
            CatalogInfo lastCatalog = list.get(list.size() - 1);

            // Only the last entry is required. A null first entry falls back to an empty first
            // chapter id.
            if (lastCatalog == null) {
                return;
            }
            int lastChapterIndex = lastCatalog.getChapterIndex();
            BatchDownloadObject object = new BatchDownloadObject();
            object.setBookId(bookInfo.getBookCover());
            object.setBookName(bookInfo.getBookName());
            object.setBookCoverImgUrl(bookInfo.getImageUrl());
            object.setBookStatus(bookInfo.getPayInfo());

            object.setBookType(bookInfo.getBookType());
            object.setFormat(String.valueOf(bookInfo.getBookSubType()));
            object.setUid(AccountUtil.getCurrentUserId());
            object.setCurrentChapterId(bookInfo.getCurrentChapter().getCid());
            object.setLastChapterIndex(lastChapterIndex);
            object.setLastChapterId(lastCatalog.getChapterId());
            object.setFirstChapterId(firstCatalog != null ? firstCatalog.getChapterId() : "");
            // canWatchVideo false skips both the downloaded-index check and the reward dialog.
            if (canWatchVideo) {
                downloadBookWithCheck(context, object);
            } else {
                downloadBookWithoutContext(object);
            }
        } catch (Exception e) {
            ToastHelper.showLongToast("下载出错了，请重试");
        }
    }

    public static void downloadBookWithCheck(Context context, BatchDownloadObject object) {
        // Proceeds only when ClickUtils.isFastClick() returns true; otherwise the call is dropped
        // silently.
        if (!ClickUtils.isFastClick()) {
            return;
        }
        RewardDownloadHelper helper = new RewardDownloadHelper();

        int downloadMaxChapterIndex = ReaderOperationPresenter.INSTANCE.getDownloadedMaxChapterIndex(object.getBookId());
        // If the saved maximum index already reaches the requested last chapter, the batches are
        // fetched without a video. Example: with a saved index of 120, a last chapter of 100
        // downloads directly, while 150 asks for the reward first.
        if (object.getLastChapterIndex() <= downloadMaxChapterIndex) {
            helper.fetchAndDownloadBatch(object);
            return;
        }
        helper.requestRewardDownload(context, object);
    }

    private static void downloadBookWithoutContext(BatchDownloadObject object) {
        if (!ClickUtils.isFastClick()) {
            return;
        }
        RewardDownloadHelper helper = new RewardDownloadHelper();
        helper.fetchAndDownloadBatch(object);
    }


    public static void enqueueChapterDownload(Context context, BookInfo2 bookInfo,
                                              List<? extends CatalogInfo> catalogInfoList,
                                              boolean canWatchVideo) {
        String bookId = bookInfo.getBookCover();
        if (catalogInfoList != null && catalogInfoList.size() > 0) {
            String firstChapterId = catalogInfoList.get(0).getChapterId();
            GeneralDownloadObject downloadObject = new GeneralDownloadObject();
            downloadObject.setUserId(bookInfo.getUserID());
            downloadObject.setBookId(bookInfo.getBookCover());
            downloadObject.setBookName(bookInfo.getBookName());
            // The count is the list size, not the span of chapter indexes.
            downloadObject.setChapterCount(catalogInfoList.size());
            downloadObject.setFirstChapterId(firstChapterId);
            downloadObject.setBookStatus(String.valueOf(bookInfo.getPayInfo()));
            downloadObject.setDownLoadType(0);
            downloadObject.setDownloadKey(bookId);
            downloadObject.setBookDetails("");
            downloadObject.setShowToast(true);
            // Format is "2" for sub type 3 and "1" otherwise. Through downloadBatchWithStats, only
            // sub type 3 arrives here, so that path always sends "2".
            downloadObject.setFormat(bookInfo.getBookSubType() == 3 ? "2" : "1");

            if (canWatchVideo) {
                enqueueDownloadObject(context, downloadObject);
            } else {
                BookDownloadManager.getInstance().downloadBook("2", downloadObject, null, false, true);
            }
        }
    }

    /**
     * 加入下载队列
     *
     * @param context        上下文
     * @param downloadObject 下载实体类
     */
    public static void enqueueDownloadObject(Context context, GeneralDownloadObject downloadObject) {
        if (!ClickUtils.isFastClick()) {
            return;
        }
        RewardDownloadHelper helper = new RewardDownloadHelper();

        int downloadMaxChapterIndex = ReaderOperationPresenter.INSTANCE.getDownloadedMaxChapterIndex(downloadObject.getBookId());
        // Any saved index above zero lets the object download without a video. Unlike the batch
        // path, the index is not compared with the chapter count.
        if (downloadMaxChapterIndex > 0) {
            BookDownloadManager.getInstance().downloadBook("2", downloadObject, null, false, true);
            return;
        }
        helper.requestSingleDownload(context, downloadObject);
    }

    public static String buildChapterKey(String bookId, ChapterBatchInfo chapterBatchInfo) {
        // Example: book "b1" with first "c10" and last "c20" gives "b1_c10_c20".
        // downloadFreeChapters uses this string to look up the URL map returned by the batch URL
        // request, so the format must match that map's keys.
        return joinKeyParts(bookId, chapterBatchInfo.getFirstChapterId(), chapterBatchInfo.getLastChapterId());
    }

    public static String joinKeyParts(String bookId, String firstChapterId, String lastChapterId) {
        return bookId + "_" + firstChapterId + "_" + lastChapterId;
    }
}
