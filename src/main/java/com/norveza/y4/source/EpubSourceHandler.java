/*
 * Book source handler for EPUB books, working from locally stored EPUB chapter files and the
 * shared catalog database. startCatalogLoad registers a catalog change listener that forwards only
 * the success flag, then runs CatalogLoadTask on the calling thread. That task reports download
 * progress, attaches a download proxy and, when online, fetches a missing file size. Chapter bytes
 * are saved to and read from ChapterContentStore, catalog queries go to BookCatalogDataHelper, and
 * following chapters are queued with ChapterDownloadManager, while the network, key and payment
 * methods return false, null or empty. onDestroy unregisters the catalog listener and removes the
 * download proxy.
 */
package com.norveza.y4.source;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.CatalogBottomBarStatus;
import com.norveza.android.reader.book.epub.EpubFileUtils;
import com.norveza.android.reader.listener.ReadViewListener.CatalogListener;
import com.norveza.android.reader.listener.ReadViewListener.ChapterProgressListener;
import com.norveza.android.reader.listener.ReadViewListener.DownloadStateListener;
import com.norveza.app.NorvezaApplication;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.core.bean.ChapterContentBean2;
import com.norveza.core.bean.ChapterItem;
import com.norveza.core.chapter.ChapterSource;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.CatalogChangerListener;
import com.norveza.download.database.DownloadInfo;
import com.norveza.model.download.BookDownloadManager;
import com.norveza.model.download.ChapterContentStore;
import com.norveza.model.download.ChapterDownloadManager;
import com.norveza.support.global.AppLog;
import com.norveza.y4.common.file.ReaderUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EpubSourceHandler implements BookSourceHandler {

    /**
     * Supplies the user, publisher and cover id that key the downloads queued by
     * cacheFollowingChapters.
     */
    private BookInfo2 readParams;

    /**
     * 持有阅读页下载监听的弱引用，并把下载状态转发给它
     */
    private static class DownloadStateProxy implements
            com.norveza.download.file.DownloadStateListener {
        /**
         * The weak reference means the proxy held by the download manager does not keep the
         * reader's listener alive; once that listener is collected, updates are silently dropped.
         */
        private WeakReference<DownloadStateListener> listenerRef;

        public DownloadStateProxy(
                WeakReference<DownloadStateListener> listenerRef) {
            this.listenerRef = listenerRef;
        }

        public DownloadStateListener getListener() {
            return listenerRef == null ? null : listenerRef.get();
        }

        @Override
        public void updateDownState(String bookID, String chapterID, int progress, String type, int state, float percent,
                                    boolean refresh) {
            DownloadStateListener listener = getListener();
            if (listener != null) {
                listener.updateDownState(bookID, chapterID, progress, type, state, percent, refresh);
            }
        }
    }

    /**
     * Holds its own book reference, separate from the handler's field, so it reports for the book
     * passed to startCatalogLoad.
     */
    private class CatalogLoadTask implements Runnable {
        private BookInfo2 readParams;
        private WeakReference<DownloadStateListener> downloadListenerRef = null;
        private WeakReference<ChapterProgressListener> catalogListenerRef = null;

        public CatalogLoadTask(BookInfo2 bookInfo,
                ChapterProgressListener catalogListener,
                DownloadStateListener downloadListener) {
            super();
            this.readParams = bookInfo;
            this.catalogListenerRef = new WeakReference<ChapterProgressListener>(
                    catalogListener);
            this.downloadListenerRef = new WeakReference<DownloadStateListener>(
                    downloadListener);
        }

        @Override
        public void run() {
            // The cover id serves as the book id here, and it is passed to getDownloadInfo both as
            // the book id and as its last argument.
            final String bookId = readParams.getBookCover();
            String userId = readParams.getUserID();
            DownloadInfo downInfo = BookDownloadManager.getInstance().getDownloadInfo(
                    userId, bookId, 0, bookId);
            CatalogBottomBarStatus downInfoProgress = buildDownloadProgress(downInfo, readParams);
            // The constructor always sets this reference, so the rest of run executes even after
            // the progress listener has been collected.
            if (catalogListenerRef != null) {
                ChapterProgressListener catalogListener = catalogListenerRef.get();
                if (catalogListener != null) {
                    catalogListener.onPageChanged(downInfoProgress);
                }
                DownloadStateListener downloadListener = downloadListenerRef != null ? downloadListenerRef.get() : null;
                if (downloadListener != null) {
                    // A new proxy replaces the old one only when none exists or the current one
                    // wraps a different listener, so repeated loads with the same listener keep a
                    // single registration.
                    if (downloadStateListener == null
                            || (downloadStateListener != null && downloadStateListener
                            .getListener() != downloadListener)) {
                        if (downloadStateListener != null) {
                            BookDownloadManager.getInstance().removeDownloadListener(downloadStateListener);
                        }
                        downloadStateListener = new DownloadStateProxy(
                                downloadListenerRef);
                        BookDownloadManager.getInstance().addDownloadListener(downloadStateListener);
                    }
                }
                // The file size is fetched only when the download has not reached status 5, the
                // network is up, the stored size is 0 and batch buy is not "1".
                if (!(downInfo != null && downInfo.getDownloadStatus() == 5)
                        && ReaderUtils.isNetworkConnected(NorvezaApplication.getContext())) {
                    final BookInfoBean bookInfo = BookInfoProvider.getInstance().getBookInfoBean(null, bookId, userId);
                    if (bookInfo != null && bookInfo.getFsize() == 0 && !TextUtils.equals("1", bookInfo.getBatchBuy())) {
                        BookDownloadManager.getInstance().fetchFileSize(userId, bookId, 1, new BookDownloadManager.FileSizeCallback() {
                            @Override
                            public void onSizeResult(boolean downSucc, int fileSize) {
                                // On success the size is reported as progress 0 of fileSize and
                                // stored on the book record; once a non-zero size is saved, later
                                // runs skip the fetch.
                                if (downSucc) {
                                    if (catalogListenerRef != null) {
                                        ChapterProgressListener catalogListener1 = catalogListenerRef.get();
                                        if (catalogListener1 != null) {
                                            catalogListener1.onDownloadProgress(bookId, 0L, fileSize);
                                        }
                                    }
                                    bookInfo.setFsize(fileSize);
                                    BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfo);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    public EpubSourceHandler(BookInfo2 readParams, ChapterSource source) {
        this.readParams = readParams;
    }

    @Override
    public boolean canDownloadChapter(String userId, String bookId,
            String batch, int bookType, String chapterId) {
        return false;
    }

    @Override
    public ChapterContentBean loadChapterContentBean(String userId, String bookId, String batch, String catalogId, boolean loadChapterContent) {
        return null;
    }

    @Override
    public void cacheFollowingChapters(List<ChapterCatalogBean> activity,
            int aidnex) {
        if(activity != null && readParams != null){
            AppLog.error("EpubSourceDataHandler", "开始缓存后续章节");
            List<String> downChapList = new ArrayList<String>();
            // The chapter before aidnex is also queued when it is in range; the chapter at aidnex
            // itself is never queued.
            int ii = aidnex - 1;//上一章
            int activityCount = activity.size();
            if (ii >= 0 && ii < activityCount &&
                (activity.get(ii).getPayMode() == 0 || 3 == activity.get(ii).getPayMode() || 1 == activity.get(ii).getPayState())) {
                if (1 != activity.get(ii).getDownloadState() ) {
                    downChapList.add(activity.get(ii).getChapterId());
                }
            }
            // Example: aidnex 5 in a 10-chapter list checks index 4 and then indexes 6 through 9.
            for(int i = aidnex + 1;i < activityCount; i++){
                AppLog.verbose("EpubSourceDataHandler", "加入下载列表的章节" + activity.get(i).getChapterName() + "是否已购买" + activity.get(i).getPayState() + ",payMode=" + activity.get(i).getPayMode());
                if( (activity.get(i).getPayMode() == 0 || 3 == activity.get(i).getPayMode() || 1 == activity.get(i).getPayState())){
                    if(1 != activity.get(i).getDownloadState() ){
                        downChapList.add(activity.get(i).getChapterId());
                    }
                }
            }
            if(downChapList.size() > 0){
                BookCatalogDataHelper bookCatalogHelper = BookCatalogDataHelper.getInstance();
                // The helper narrows the candidates to those it still needs; a download starts
                // only when that result is non-empty.
                List<String> downLoadList = bookCatalogHelper.getNeedDownLoadCidList(readParams.getUserID(), readParams.getPublisher(), readParams.getBookCover(), downChapList);
                if(downLoadList != null && downLoadList.size() > 0){
                    ChapterDownloadManager.getInstance().download(readParams.getPublisher(),	readParams.getBookCover(), readParams.getUserID(), downLoadList);
                }
            }
        }
    }

    @Override
    public void startCatalogLoad(BookInfo2 bookInfo,
                                        CatalogListener catalogListener,
                                        ChapterProgressListener chapterListener,
                                        DownloadStateListener downloadListener) {
        BookCatalogDataHelper bookCatalogHelper =BookCatalogDataHelper.getInstance();
        // The listener is cached, so every call registers the same instance, bound to the
        // CatalogListener from the first call.
        bookCatalogHelper.registerCataLogListener(createCatalogListener(catalogListener));
        // run() is called directly, so the task runs on the caller's thread and finishes before
        // this method returns.
        new CatalogLoadTask(bookInfo, chapterListener, downloadListener).run();
    }
    
    private CatalogChangerListener mCatalogChangerListener;
    
    /**
     * Created on the first call and reused afterwards; each change delivers a null list and only
     * the success flag.
     */
    private CatalogChangerListener createCatalogListener(final CatalogListener catalogListener) {
    	if (mCatalogChangerListener == null) {
    		mCatalogChangerListener = new CatalogChangerListener() {

				@Override
				public void onCatalogChanger(String userid, String bid, String publisher,
						boolean isSucc) {
					if (catalogListener != null) {
						catalogListener.onCatalogListLoaded(null,isSucc);
					}
				}
			};
    	}
		return mCatalogChangerListener;
	}

	/**
	 * The proxy currently registered with BookDownloadManager, replaced by CatalogLoadTask when
	 * the download listener changes.
	 */
	private DownloadStateProxy downloadStateListener;

    @Override
    public void deleteCatalog(String uid, String bid, String bookName) {

        BookCatalogDataHelper bookCatalogHelper =BookCatalogDataHelper.getInstance();
        bookCatalogHelper.deleteBookCatalogByBookId(bid, bookName, uid);

    }

    @Override
    public void saveChapterContent(String userId, String bookId, String batch,
                                   String catalogId, ChapterContentBean2 bean) {
        // Non-null bytes are written even when empty, but the catalog entry is marked downloaded
        // only for non-empty content.
        if (bean != null && bean.getChapterBytes() != null) {
            ChapterContentStore.saveEpubFile(bookId, batch, catalogId, bean.getChapterBytes());
            if (bean.getChapterBytes().length > 0) {
                BookCatalogDataHelper.getInstance().updateCatalogToDown(bookId, userId, batch, catalogId);
            }
        }
    }

    @Override
    public ChapterCatalogBean getBookCatalogByCid(String uid, String bid,
            String bookName,String cid) {
        BookCatalogDataHelper bookCatalogHelper =BookCatalogDataHelper.getInstance();
		return bookCatalogHelper.getBookCatalogBeanByCid(uid, bid, bookName, cid);

    }

	public void releaseDownloadListener() {
		// The field is kept after removal, so a later load still compares its listener against the
		// old proxy's listener.
		if (downloadStateListener != null) {
            BookDownloadManager.getInstance().removeDownloadListener(downloadStateListener);
        }
	}

    @Override
    public ChapterCatalogBean getBookCatalogByChapterIndex(String uid, String bid,
            String bookName, int aidnex) {
        BookCatalogDataHelper bookCatalogHelper =BookCatalogDataHelper.getInstance();
        return bookCatalogHelper.getBookCatalogByChapterIndex(uid, bid, bookName, aidnex);
    }

    @Override
    public ChapterContentBean2 getLocalChapter(Context context, String userId, int aidnex,
            String bookId, String batch, boolean refresh) {
        // Only the context, user id and index are used; the book id, batch and refresh flag are
        // ignored.
        return ChapterContentStore.loadEpubChapterSimple(context, userId, aidnex);
    }

    @Override
    public ChapterContentBean2 getChapterContentStatus(String userId, String bookId, String bookName,
            ChapterCatalogBean chapter) {
        // Content "" means the chapter is not available locally, and "ok" means the local EPUB has
        // it.
        ChapterContentBean2 chaters = new ChapterContentBean2();
        chaters.setChapterContent("");
        try{
           // The bookName argument carries the chapter position as a number; a value that does not
           // parse leaves the content empty.
           int pos= Integer.parseInt(bookName);
		   if(EpubFileUtils.hasLocalBook(bookId, userId, pos)){
                chaters.setChapterContent("ok");
           }
        }catch(Exception e){
            // 序号无法解析时按未下载处理
        }
        return chaters;
    }

    @Override
    public void updateChapterInfo(String userId, String bookId, String batch,
            String catalogId, String by) {
    }

    @Override
    public List<ChapterCatalogBean> getBookCatalogListFromChapterIndex(String uid,
            		String bid, String bookName, int aidnex, int pageSize) {
         BookCatalogDataHelper bookCatalogHelper =BookCatalogDataHelper.getInstance();
         
         return bookCatalogHelper.getBookCatalogBeanListFromChapterIndex(uid, bid, bookName, aidnex, pageSize);
    }

    @Override
    public void removeChapterCache(String userId, String bookId, String batch,
            String catalogId) {
        
    }

    @Override
    public ChapterContentBean2 getChapterFromNetwork(Context activity, String userId, int aidnex,
            String bookId, String bookName) {
        return null;
    }

    @Override
    public boolean hasChapterKey(String userId, String bookId, String token) {
        return false;
    }

    @Override
    public String getChapterKey(String userId, String bookId, String token) {
        return "";
    }

    @Override
    public void preloadChapters(List<ChapterCatalogBean> catalogList,
            int currentIndex) {
    }

    @Override
    public boolean isChapterDownloaded(ChapterCatalogBean catalog) {
        // A null catalog counts as not downloaded; only download state 1 counts as downloaded.
        return catalog == null ? false : 1 == catalog.getDownloadState();
    }

    public CatalogBottomBarStatus buildDownloadProgress(DownloadInfo downInfo,
            BookInfo2 bookInfo) {
        CatalogBottomBarStatus status = new CatalogBottomBarStatus();
        // Only book types 1 and 8 show the bar; a null book and any other type get a hidden status
        // with state -100.
        if (bookInfo == null || (bookInfo.getBookType() != 1 && bookInfo.getBookType() != 8)) {
            status.needShow = false;
            status.progress = 0;
            status.state = -100;
            status.type = 0;
            return status;
        }
        // A finished download (status 5) is shown at 100 percent with state 5.
        if(downInfo != null && downInfo.getDownloadStatus() == 5) {
            if (downInfo.getDownloadStatus() == 5) {//下载完成
                status.needShow = true;
                status.progress = 100;
                status.state = 5;
                status.type = 0;
            } else {
                status.needShow = true;
                status.progress = (int) downInfo.getDownloadPercent();
                status.state = downInfo.getDownloadStatus();
                status.type = 0;
            }
        }else{
            status.needShow = true;
            status.type = 0;
            // With no download record the bar shows progress 0 and state -100; otherwise it copies
            // the record's status and its percent, truncated to an int.
            if(downInfo == null) {//未下载
                status.progress = 0;
                status.state = -100;
            } else {
                status.progress = (int) downInfo.getDownloadPercent();
                status.state = downInfo.getDownloadStatus();
            }
        }
        return status;
    }

    @Override
    public void onDestroy() {
        // Both steps handle a handler whose load never ran: the catalog listener may still be
        // null, and the proxy removal is skipped when no proxy exists.
        BookCatalogDataHelper.getInstance().unRegisterCataLogListener(mCatalogChangerListener);
        releaseDownloadListener();
    }

    @Override
    public boolean isChapterPayable(ChapterCatalogBean bean) {
        return false;
    }

    @Override
    public ChapterItem getBookExtra(String userID, String bookId,
            String bookName, boolean isPost) {
        return null;
    }

	@Override
	public void updateCatalogToPaid(String uid, String bid, String cidBatch) {
		
	}
}
