/*
 * Implements ChapterSource by logging each chapter request and delegating to a CoreModel created
 * in the constructor. Both fetch methods write the same debug line from the request's user, book,
 * source and chapter ids and download flag. They then differ only in which model method they call.
 * checkChapterUpdate and setDataStore pass straight through to that same model, so each fetcher
 * keeps its own model and store.
 */
package com.norveza.core.chapter;

import com.norveza.core.bean.ChapterInfoBean;
import com.norveza.core.bean.ChapterRequest;
import com.norveza.core.model.CoreModel;
import com.norveza.support.global.AppLog;

public class ChapterFetcher implements ChapterSource {

    private static String TAG = "Core";
    /**
     * Created once per fetcher. All four interface methods go through this one instance.
     */
    private CoreModel loader;

    public ChapterFetcher() {
        loader = new CoreModel();
    }

    @Override
    public ChapterInfoBean getChapter(ChapterRequest request) {
        // The value logged as needBuy is the request's allow-download flag.
        AppLog.debug(TAG, "开始索要章节内容："
                + "uid=" + request.getUid()
                + ",bid=" + request.getBookId()
                + ",sourceId=" + request.getSourceId()
                + ",cid=" + request.getChapterId()
                + ",needBuy=" + request.isAllowDownload());
        return loader.getOneChapterContent(request);
    }

    @Override
    public ChapterInfoBean getChapterLegacy(ChapterRequest request) {
        AppLog.debug(TAG, "开始索要章节内容："
                + "uid=" + request.getUid()
                + ",bid=" + request.getBookId()
                + ",sourceId=" + request.getSourceId()
                + ",cid=" + request.getChapterId()
                + ",needBuy=" + request.isAllowDownload());
        // The log matches getChapter, but the request goes to getReadHeadChapterContent instead of
        // getOneChapterContent.
        return loader.getReadHeadChapterContent(request);
    }

    @Override
    public int checkChapterUpdate(String uid, String bookId, String sourceId, String batchId, String chapterId) {
        // The int from downloadCatalog is returned unchanged, with no logging on this path.
        return loader.downloadCatalog(uid, bookId, sourceId, batchId, chapterId);
    }

    @Override
    public void setDataStore(BookDataStore store) {
        loader.setDataSource(store);
    }


}
