/*
 * Adapts a novel's online catalog and chapter details into the bravadex reader SDK by building the
 * index, id and reader-side chapter maps that the reader pages through. onPageRequest picks the
 * chapter to open from the mark or the saved progress, then opens it from preloaded content, from
 * a requestChapterData call, or later in setDownloadState once a preload finishes; openChapter
 * opens the reader book only if its chapter cache is not yet open. onCatalogLoaded rebuilds or
 * updates the maps from a fresh catalog and, if the current chapter's pay mode or URL changed,
 * clears its text and jumps back to its mark, deferring the jump while a page turn is running.
 * Static preload flags are shared by every instance and are reset once the first open is handled,
 * and two small LRU caches keep chapter text and author words by cid.
 */
package com.norveza.android.reader.content;

import android.text.TextUtils;
import android.util.LruCache;

import com.bravadex.android.readsdk.api.EmptyReadListener;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.a.book.OffsetChapterReader;
import com.bravadex.android.readsdk.chapter.BookFileInfo;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.norveza.android.reader.ChapterLoadListener;
import com.norveza.android.reader.ReaderConfig;
import com.norveza.android.reader.ReaderListener;
import com.norveza.android.reader.bean.BookProgressData;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.NovelPayInfo;
import com.norveza.android.reader.bean.OnlineChapterInfo;
import com.norveza.android.reader.bean.PayInfo;
import com.norveza.android.reader.book.BaseBookDataModel;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.BookInfoAdapter;
import com.norveza.android.reader.book.ReaderCallback;
import com.norveza.android.reader.control.ChapterPageManager;
import com.norveza.android.reader.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class NovelBookDataModel extends BaseBookDataModel {
    /**
     * Static flags, so they are shared by every instance; they are set through setPreLoadSupported
     * and setPreLoadComplete, read by onPageRequest and setDownloadState, and both cleared by
     * resetPreLoadFlags.
     */
    private static AtomicBoolean sPreLoadSupported = new AtomicBoolean(false);
    private static AtomicBoolean sHasPreLoadComplete = new AtomicBoolean(false);
    private static final boolean DEBUG = ReaderConfig.DEBUG;
    /**
     * Callback captured by onPageRequest and reused later by setDownloadState, the reload paths
     * and onOrientationChanged, so those do nothing to it before the first page request.
     */
    private ReaderCallback mFirstCallback;
    private OffsetChapterReader mSettingsHelper;
    /**
     * Set once onPageRequest has opened or requested the first chapter; setDownloadState checks it
     * so a finished preload cannot open a chapter a second time.
     */
    private boolean mHasDealtFirstOpen;
    private ChapterPageManager mCatalogCallback;
    /**
     * Each cache holds at most two entries keyed by cid; putting a third evicts the least recently
     * used one, so readers of these caches must tolerate a miss.
     */
    private LruCache<String, String> mAuthorWordsCache = new LruCache<>(2);
    private LruCache<String, String> mChapterContentCache = new LruCache<>(2);
    /**
     * Set by onCatalogLoaded when the current chapter changed during a page turn; mReaderCallback
     * consumes it together with mPendingChapter on the next page update.
     */
    private AtomicBoolean mPendingJump = new AtomicBoolean(false);
    private OnlineChapterInfo mPendingChapter = null;

    /**
     * Registered in the constructor and unregistered in onDestroy, so deferred jumps only run
     * while this model is alive.
     */
    private EmptyReadListener mReaderCallback = new EmptyReadListener() {
        @Override
        public void onPageUpdated(MarkInfo markInfo) {
            super.onPageUpdated(markInfo);
            // The flag and the pending chapter are cleared before reloading, so a page update
            // caused by the jump itself does not trigger the same reload again.
            if (mPendingJump.get()) {
                mPendingJump.set(false);
                OnlineChapterInfo chapterInfo = mPendingChapter;
                mPendingChapter = null;
                reloadChapterAtMark(chapterInfo);
            }
        }
    };

    public static void setPreLoadSupported(final boolean supported) {
        sPreLoadSupported.set(supported);
    }

    public static void setPreLoadComplete(final boolean completed) {
        sHasPreLoadComplete.set(completed);
    }

    NovelBookDataModel(Reader reader) {
        super(reader);
        reader.registerCallback(mReaderCallback);
    }

    public void setChapterPageManager(final ChapterPageManager manager) {
        mCatalogCallback = manager;
    }

    public void setOffsetChapterReader(final OffsetChapterReader settings) {
        mSettingsHelper = settings;
    }

    @Override
    public BookProgressData adjustProgress(BookProgressData bookProgressData) {
        // Looks the chapter up by cid and overwrites the saved index with the catalog's index; if
        // the cid is unknown the saved index is kept unchanged.
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByKey(bookProgressData.getCid());
        if (chapterInfo != null) {
            bookProgressData.setChapterIndex(chapterInfo.getChapterIndex());
        }
        return bookProgressData;
    }

    @Override
    public void onPageRequest(MarkInfo markInfo, ReaderCallback callback) {
        // Without book info nothing is opened and the callback is not stored, so later preload
        // completion cannot open anything either.
        if (mBookInfo == null) {
            return;
        }
        mFirstCallback = callback;
        BookProgressData progress = mBookInfo.getProgressData();
        String cid = null;
        // A mark's chapter index takes priority over saved progress, and progress is rewritten to
        // match it; if that index has no chapter, the saved cid is used instead.
        if (markInfo != null) {
            int chapterIndex = markInfo.getChapterIndex();
            ChapterInfo info = mBookInfo.findChapterInfoByIndex(chapterIndex);
            if (info != null) {
                cid = info.getCid();
                progress.setCid(cid);
                progress.setChapterIndex(chapterIndex);
            }
        }
        if (TextUtils.isEmpty(cid)) {
            cid = progress.getCid();
        }
        // 针对非vip书籍置为“null”
        if (!isVipBook()) {
            if (TextUtils.equals(cid, "-1")) {
                progress.setCid("null");
                cid = "null";
            }
        }
        final ChapterInfo info = new OnlineChapterInfo();
        // The title head is used only when the cid is still "-1" and the realtime-progress flag is
        // 0; for example a VIP book with cid "-1" and flag 0 opens a chapter at index -1 with cid
        // "null" without any request.
        boolean isPartDownloadDirectly = progress.getNeedRealtimeProgress() == 0;
        boolean needTitleHead = TextUtils.equals(cid, "-1") && isPartDownloadDirectly;
        if (needTitleHead) {
            info.setCid("null");
        } else {
            setDefaultCid(cid);
            info.setCid(cid);
        }
        if (needTitleHead) {
            if (DEBUG) {
                LogUtil.log("NovelBookDataModel", "【WxReader】startOpenBook==TitleHead=");
            }
            addTitleHeadChapter(info);
            openChapter(info, callback);
        } else {
            if (DEBUG) {
                LogUtil.log("NovelBookDataModel", "【WxReader】startOpenBook=cid=" + cid + ",supportedPreLoad=" + sPreLoadSupported.get() + ",hasPreLoadComplete=" +
                        sHasPreLoadComplete.get());
            }
            // Fast path: when preloading is supported and already complete and the cid is real, a
            // chapter whose content is already in the key map is cached, opened at once and the
            // flags reset.
            if (sPreLoadSupported.get() && sHasPreLoadComplete.get() && !TextUtils.isEmpty(cid) && !TextUtils.equals(cid, "null")) {
                ChapterInfo chapterInfo = mBookInfo.findChapterInfoByKey(cid);
                // 存在章节缓存, 并不为空, 则直接使用
                if (chapterInfo instanceof OnlineChapterInfo) {
                    OnlineChapterInfo onlineChapterInfo = (OnlineChapterInfo) chapterInfo;
                    String chapterContent = onlineChapterInfo.getChapterContent();
                    if (!TextUtils.isEmpty(chapterContent)) {
                        cacheChapter(onlineChapterInfo.getChapterIndex(), onlineChapterInfo);
                        openChapter(onlineChapterInfo, callback);
                        mHasDealtFirstOpen = true;
                        resetPreLoadFlags();
                        return;
                    }
                }
            }
            if (DEBUG) {
                LogUtil.log("NovelBookDataModel", "【WxReader】startOpenBook=cid=" + cid + ",supportedPreLoad=" +
                        sPreLoadSupported.get() + ",hasPreLoadComplete=" + sHasPreLoadComplete.get());
            }
            // This is not the exact negation of the fast-path test: with preloading supported but
            // not complete and a real cid, nothing is requested here and the open waits for
            // setDownloadState; for example supported=true, complete=false, cid="123" skips this
            // block. When preloading is complete but the content was missing, the chapter is
            // requested here.
            if (!sPreLoadSupported.get() || sHasPreLoadComplete.get() || TextUtils.isEmpty(cid) || TextUtils.equals(cid, "null")) {
                resetPreLoadFlags();
                mHasDealtFirstOpen = true;
                // Requests with the current progress; whatever chapter the listener receives is
                // the one that gets opened.
                requestChapterData(info, mBookInfo.getProgressData(), false, new ChapterLoadListener() {
                    @Override
                    public void onChapterLoaded(ChapterInfo chapterInfo, boolean isFromCache) {
                        openChapter(chapterInfo, callback);
                    }
                });
            }
        }
    }

    /**
     * Records the chapter index on the book info, the progress and the page manager before
     * opening, so the reader and the catalog see the same current chapter.
     */
    private void openChapter(ChapterInfo info, ReaderCallback callback) {
        int chapterIndex = info.getChapterIndex();
        mBookInfo.setCurrentChapterIndex(chapterIndex);
        final BookProgressData progress = mBookInfo.getProgressData();
        if (progress != null) {
            progress.setChapterIndex(chapterIndex);
        }
        if (mCatalogCallback != null) {
            mCatalogCallback.setEndChapterIndex(chapterIndex);
        }
        // The reader book is opened only once; later calls just report finish, and a failed open
        // reports the exception through onLoadError instead of onLoadFinish.
        if (!mReader.getReadController().getChapterCache().isOpen()) {
            try {
                openReaderBook();
                callback.onLoadFinish();
            } catch (ReadSdkException e) {
                e.printStackTrace();
                callback.onLoadError(e);
            }
        } else {
            callback.onLoadFinish();
        }
    }

    /**
     * Puts the info at index -1 in the index map and the reader map, then adds the placeholder;
     * when a key map already exists, the placeholder replaces the info at index -1 in the index
     * map while the reader-side entry built from the info stays.
     */
    private void addTitleHeadChapter(ChapterInfo info) {
        info.setChapterIndex(-1);
        Map<Integer, ChapterInfo> chapterIndexMap = mBookInfo.getChapterInfoMap();
        if (chapterIndexMap == null) {
            chapterIndexMap = new ConcurrentHashMap<>(1);
            mBookInfo.setChapterInfoMap(chapterIndexMap);
        }
        chapterIndexMap.put(-1, info);
        com.bravadex.android.readsdk.bean.ChapterInfo readerChapter = createChapterInfo(info);
        Map<Integer, com.bravadex.android.readsdk.bean.ChapterInfo> readerChapterMap = mBookInfo.getChapterExtraInfoMap();
        if (readerChapterMap == null) {
            readerChapterMap = new ConcurrentHashMap<>(1);
            mBookInfo.setChapterExtraInfoMap(readerChapterMap);
            // notifyContentReady fires only when the reader map is first created here, not on
            // later additions.
            mReader.getCallbackManager().notifyContentReady();
        }
        readerChapterMap.put(info.getChapterIndex(), readerChapter);
        addPlaceholderChapter(mBookInfo.getChapterInfoMap(), mBookInfo.getChapterKeyInfoMap(), null);
        try {
            // initReader is run again so the reader picks up the new entries; a failure is only
            // printed.
            mReader.getReadController().initReader();
        } catch (ReadSdkException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void preloadChapter(int chapterIndex, ChapterLoadListener
            chapterLoadListener) {
        // Preloading happens only in single-column layout; otherwise this is a no-op and the
        // listener is never called.
        if (mReader.getRenderParams().getColumnCount() == 1) {
            requestChapterData(mBookInfo.findChapterInfoByIndex(chapterIndex), null, true, chapterLoadListener);
        }
    }

    private void openReaderBook() throws ReadSdkException {
        BookFileInfo fileInfo = new BookFileInfo();
        fileInfo.setFileSize((int) mBookInfo.getTotalSize());
        // The root directory from ReaderConfig is given as the file path and the book's bookmark
        // as the start position.
        fileInfo.setFilePath(ReaderConfig.getRootDir());
        mReader.openBook(fileInfo, mBookInfo.getBookmark());
    }

    @Override
    public void bindReaderListener(ReaderListener readerListener) {
        // Marks the model enabled before delegating to the base class; onCatalogLoaded clears it
        // again on every catalog result.
        enabled = true;
        super.bindReaderListener(readerListener);
    }

    @Override
    public boolean isChapterPaid(int chapterIndex) {
        // Unknown index gives false; a payable chapter in a book whose pay info reports batch buy
        // also gives false; every other found chapter counts as paid. The cast assumes the book's
        // pay info is a NovelPayInfo.
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
        if (chapterInfo == null) {
            return false;
        }
        if (chapterInfo.isPayable() && ((NovelPayInfo) mBookInfo.getPayInfo()).isBatchBuy()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isChapterFree(int chapterIndex) {
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
        // Free here means only that the chapter exists and is on shelf.
        return chapterInfo != null && chapterInfo.isOnShelf();
    }

    @Override
    protected void onCatalogLoaded(List<? extends CatalogInfo> catalogInfoList, boolean isUpdate) {
        // enabled is cleared on every catalog result, while ready is set only when the list is
        // non-empty.
        enabled = false;
        List<CatalogInfo> oldCatalogInfos = mBookInfo.getCatalogInfoList();
        boolean isSuccess = false;
        if (catalogInfoList != null && !catalogInfoList.isEmpty()) {
            ready = true;
            mBookInfo.setCatalogInfoList(catalogInfoList);
            isSuccess = true;
        }
        // 如果目录拉取失败，则直接返回
        if (!isSuccess) {
            // On failure the page callback gets false with the same isUpdate flag, and the
            // existing maps are left untouched.
            if (pageCallback != null) {
                pageCallback.onStateChanged(false, isUpdate);
            }
            return;
        }

        // The current and next chapter objects are taken from the old maps before they are
        // replaced, so their pay mode and URL can be compared with the new ones afterwards.
        final int chapterIndex = mReader.getReadController().getChapterCache().getChapterIndex();
        OnlineChapterInfo oldChapterInfo = (OnlineChapterInfo) mBookInfo.findChapterInfoByIndex(chapterIndex);
        OnlineChapterInfo nextOldChapterInfo = (OnlineChapterInfo) mBookInfo.findChapterInfoByIndex(chapterIndex + 1);
        OnlineChapterInfo newChapterInfo = null;
        OnlineChapterInfo nextNewChapterInfo = null;
        if (oldCatalogInfos != null && !oldCatalogInfos.isEmpty() && !isUpdate) {
            // 仅更新
            Map<Integer, ChapterInfo> chapterInfoMap = mBookInfo.getChapterInfoMap();
            for (int i = 0; i < catalogInfoList.size(); i++) {
                CatalogInfo catalogInfo = catalogInfoList.get(i);
                catalogInfo.setChapterIndex(i);
                OnlineChapterInfo chapterInfo = (OnlineChapterInfo) chapterInfoMap.get(i);
                copyCatalogFields(catalogInfo, chapterInfo);
            }
        } else {
            // Rebuild path: catalog entry i gets chapter index i in fresh index, id, page-extra
            // and reader maps.
            Map<Integer, ChapterInfo> chapterInfoMap = new ConcurrentHashMap<>(catalogInfoList.size());
            Map<String, ChapterInfo> cidChapterMap = new ConcurrentHashMap<>(catalogInfoList.size());
            List<com.bravadex.android.readsdk.bean.CatalogInfo> chapterIndexInfos = new ArrayList<>();
            Map<Integer, com.bravadex.android.readsdk.bean.ChapterInfo> readerChapterMap = new ConcurrentHashMap<>(4);
            CatalogInfo catalogInfo0 = null;
            for (int i = 0; i < catalogInfoList.size(); i++) {
                CatalogInfo ctlInfo = catalogInfoList.get(i);
                if (i == 0) {
                    catalogInfo0 = ctlInfo;
                }
                ctlInfo.setChapterIndex(i);
                // createReaderChapter still looks up the old maps, which are replaced only after
                // the loop, so cached content of unchanged chapters is carried over.
                OnlineChapterInfo chapterInfo = createReaderChapter(ctlInfo);
                com.bravadex.android.readsdk.bean.ChapterInfo readerChapter = createReadChapterInfo(ctlInfo);
                // Example: with the reader on chapter 5, entry 5 becomes newChapterInfo and entry
                // 6 becomes nextNewChapterInfo.
                if (chapterIndex == i) {
                    newChapterInfo = chapterInfo;
                }
                if (chapterIndex == i - 1) {
                    nextNewChapterInfo = chapterInfo;
                }
                chapterInfoMap.put(i, chapterInfo);
                cidChapterMap.put(ctlInfo.getChapterId(), chapterInfo);
                chapterIndexInfos.add(createChapterIndexInfo(ctlInfo));
                readerChapterMap.put(i, readerChapter);
            }
            // The placeholder at index -1 takes the pay mode of the first catalog entry.
            addPlaceholderChapter(chapterInfoMap, cidChapterMap, catalogInfo0);
            mBookInfo.setChapterInfoMap(chapterInfoMap);
            mBookInfo.setChapterKeyInfoMap(cidChapterMap);
            mBookInfo.setPageExtraInfoList(chapterIndexInfos);
            mBookInfo.setChapterExtraInfoMap(readerChapterMap);
            // Notified only after all four maps are installed, so listeners see a complete
            // catalog.
            mReader.getCallbackManager().notifyContentReady();
        }
        try {
            mReader.getReadController().initReader();
        } catch (ReadSdkException e) {
            e.printStackTrace();
        }
        if (mCatalogCallback != null) {
            // The page manager's end index is cleared with null after a catalog load.
            mCatalogCallback.setEndChapterIndex((Integer) null);
        }
        // The next chapter only has its text cleared when changed; the jump below applies only to
        // the current chapter.
        clearChangedChapter(nextOldChapterInfo, nextNewChapterInfo);
        if (oldChapterInfo != null && newChapterInfo != null) {
            boolean modeChanged = oldChapterInfo.getPayMode() != newChapterInfo.getPayMode();
            boolean urlChanged = !TextUtils.equals(oldChapterInfo.getChapterUrl(), newChapterInfo.getChapterUrl());
            if (modeChanged || urlChanged) {
                // A jump during a page turn is deferred; mReaderCallback performs it on the next
                // page update.
                if (!mReader.isPageTurning()) {
                    reloadChapterAtMark(newChapterInfo);
                } else {
                    mPendingJump.set(true);
                    mPendingChapter = newChapterInfo;
                }
            }
        }
        if (pageCallback != null) {
            pageCallback.onStateChanged(true, isUpdate);
        }
    }

    private void reloadChapterAtMark(OnlineChapterInfo newChapterInfo) {
        // A composed mark is replaced by the start of the same chapter; the chapter's text is then
        // cleared in the object and both caches, so the reader must load it again when it jumps to
        // the mark.
        MarkInfo markInfo = mReader.getReadController().getChapterCache().getMarkInfo();
        if (markInfo.isComposed()) {
            markInfo = MarkInfo.forChapterStart(mReader.getReadController(), markInfo.getChapterIndex());
        }
        int newChapterIndex = newChapterInfo.getChapterIndex();
        if (mFirstCallback != null) {
            mFirstCallback.onProgressChanged(newChapterIndex);
        }
        newChapterInfo.setChapterContent(null);
        evictChapterCache(newChapterInfo);
        mReader.jumpMarkInfo(markInfo);
    }

    /**
     * Same pay-mode and URL comparison as for the current chapter, but only reports progress and
     * clears the text, without jumping.
     */
    private void clearChangedChapter(OnlineChapterInfo oldChapterInfo, OnlineChapterInfo newChapterInfo) {
        if (oldChapterInfo == null || newChapterInfo == null) {
            return;
        }
        boolean modeChanged = oldChapterInfo.getPayMode() != newChapterInfo.getPayMode();
        boolean urlChanged = !TextUtils.equals(oldChapterInfo.getChapterUrl(), newChapterInfo.getChapterUrl());
        if (modeChanged || urlChanged) {
            int chapterIndex = newChapterInfo.getChapterIndex();
            if (mFirstCallback != null) {
                mFirstCallback.onProgressChanged(chapterIndex);
            }
            newChapterInfo.setChapterContent(null);
            evictChapterCache(newChapterInfo);
        }
    }

    /**
     * Returns early if either map is missing; otherwise the placeholder at index -1 with cid "-1"
     * and one page overwrites any earlier entry under those keys in both maps.
     */
    private void addPlaceholderChapter(Map<Integer, ChapterInfo> chapterInfoMap, Map<String, ChapterInfo> cidChapterMap, CatalogInfo catalogInfo0) {
        if (chapterInfoMap == null || cidChapterMap == null) {
            return;
        }
        OnlineChapterInfo holder = new OnlineChapterInfo();
        holder.setChapterIndex(-1);
        holder.setPageCount(1);
        holder.setCid("-1");
        holder.setChapterType(String.valueOf(-12));
        if (catalogInfo0 != null) {
            holder.setPayMode(catalogInfo0.getPayMode());
        }
        chapterInfoMap.put(-1, holder);
        cidChapterMap.put("-1", holder);
        // The prefix count is set to 1 only for VIP books and only when an OffsetChapterReader was
        // supplied.
        if (mSettingsHelper != null && isVipBook()) {
            mSettingsHelper.setPrefixCount(1);
        }
    }

    private OnlineChapterInfo createReaderChapter(CatalogInfo catalogInfo) {
        // Copies catalog fields first, then reuses text, author words, type, page count and
        // discount from the existing chapter with the same id only when its URL matches; for
        // example old URL a and new URL b leave the content empty so the chapter is fetched again.
        OnlineChapterInfo onlineChapterInfo = new OnlineChapterInfo();
        onlineChapterInfo.setChapterIndex(catalogInfo.getChapterIndex());
        onlineChapterInfo.setName(catalogInfo.getChapterName());
        onlineChapterInfo.setCid(catalogInfo.getChapterId());
        onlineChapterInfo.setShelf(catalogInfo.getShelf());
        copyCatalogFields(catalogInfo, onlineChapterInfo);
        OnlineChapterInfo cached = (OnlineChapterInfo) mBookInfo.findChapterInfoByKey(catalogInfo.getChapterId());
        if (cached != null) {
            if (TextUtils.equals(cached.getChapterUrl(), catalogInfo.getChapterUrl())) {
                onlineChapterInfo.setChapterContent(cached.getChapterContent());
                onlineChapterInfo.setAuthorWords(cached.getAuthorWords());
                onlineChapterInfo.setChapterType(cached.getChapterType());
                onlineChapterInfo.setPageCount(cached.getPageCount());
                onlineChapterInfo.setMinDiscount(cached.getMinDiscount());
            }
        }
        onlineChapterInfo.setChapterUrl(catalogInfo.getChapterUrl());
        return onlineChapterInfo;
    }

    public void copyCatalogFields(CatalogInfo catalogInfo, OnlineChapterInfo chapterInfo) {
        // Either argument null makes this a no-op; the catalog pay state is written both as the
        // pay state and the catalog pay state.
        if (catalogInfo == null || chapterInfo == null) {
            return;
        }
        chapterInfo.setPrice(catalogInfo.getOriginalPrice());
        chapterInfo.setDiscountPrice(catalogInfo.getChapterPrice());
        chapterInfo.setPayState(catalogInfo.getPayState());
        chapterInfo.setCatalogPayState(catalogInfo.getPayState());
        chapterInfo.setCatalogType(catalogInfo.getPayType());
        chapterInfo.setPayMode(catalogInfo.getPayMode());
        chapterInfo.setTrialChapter(catalogInfo.getTrialChapter());
        chapterInfo.setChapterUrl(catalogInfo.getChapterUrl());
        chapterInfo.setShelf(catalogInfo.getShelf());
    }

    private com.bravadex.android.readsdk.bean.ChapterInfo createReadChapterInfo(CatalogInfo catalogInfo) {
        com.bravadex.android.readsdk.bean.ChapterInfo chapterInfo = new com.bravadex.android.readsdk.bean.ChapterInfo();
        chapterInfo.setTitle(catalogInfo.getChapterName());
        chapterInfo.setChapterIndex(catalogInfo.getChapterIndex());
        // The page count is carried over from the existing chapter with the same id; without one
        // the reader chapter keeps its default.
        OnlineChapterInfo tempChapter = (OnlineChapterInfo) mBookInfo.findChapterInfoByKey(catalogInfo.getChapterId());
        if (tempChapter != null) {
            chapterInfo.setPageCount(tempChapter.getPageCount());
        }
        return chapterInfo;
    }

    private com.bravadex.android.readsdk.bean.ChapterInfo createChapterInfo(com.norveza.android.reader.bean.ChapterInfo info) {
        com.bravadex.android.readsdk.bean.ChapterInfo chapterInfo = new com.bravadex.android.readsdk.bean.ChapterInfo();
        chapterInfo.setTitle(info.getName());
        chapterInfo.setChapterIndex(info.getChapterIndex());
        return chapterInfo;
    }

    private com.bravadex.android.readsdk.bean.CatalogInfo createChapterIndexInfo(CatalogInfo source) {
        final com.bravadex.android.readsdk.bean.CatalogInfo catalogInfo = new com.bravadex.android.readsdk.bean.CatalogInfo();
        catalogInfo.setChapterIndex(source.getChapterIndex());
        catalogInfo.setTitle(source.getChapterName());
        // Every catalog entry starts at page index 0.
        catalogInfo.setPageIndex(0);
        return catalogInfo;
    }

    @Override
    protected boolean needsFullLoad(BookInfo2.ChapterInfo spChater) {
        // Treats a detail chapter as needing a full load only when it carries content.
        return !TextUtils.isEmpty(spChater.getChaptercontent());
    }

    @Override
    protected ChapterInfo toChapterInfo(BookInfo2.ChapterInfo spChater) {
        // Reuses the chapter already stored under the cid or creates a new one, fills it from the
        // detail, and always caches its text; it is inserted into the maps only while no catalog
        // has filled them.
        String cid = spChater.getCid();
        int chapterIndex = spChater.getChapterIndex();
        if (DEBUG) {
            LogUtil.log("NovelBookDataModel", "【WxReader】onSpecifyChapterLoaded=chapterId=" + cid + ",chapterIndex=" + chapterIndex);
        }
        ChapterInfo info = mBookInfo.findChapterInfoByKey(cid);
        OnlineChapterInfo chapterInfo;
        if (info instanceof OnlineChapterInfo) {
            chapterInfo = (OnlineChapterInfo) info;
        } else {
            chapterInfo = new OnlineChapterInfo();
            chapterInfo.setCid(cid);
        }
        String chapterType = spChater.getChapterType();
        // When the detail's chapter type is "2", the listener is told visibility is false and
        // batch buy is set on a NovelPayInfo.
        boolean isFullPaid = TextUtils.equals(String.valueOf(2), chapterType);
        if (isFullPaid) {
            listener.onVisibilityChanged(BookInfoAdapter.adapt(mBookInfo), false);
        }
        if (isFullPaid) {
            PayInfo payInfo = mBookInfo.getPayInfo();
            if (payInfo instanceof NovelPayInfo) {
                NovelPayInfo novelPayInfo = (NovelPayInfo) payInfo;
                novelPayInfo.setBatchBuy(true);
            }
        }
        // The detail's index is one higher than the index used here; for example a detail index of
        // 3 is stored as 2.
        chapterIndex--;
        chapterInfo.setChapterIndex(chapterIndex);
        String chaptercontent = spChater.getChaptercontent();
        String authorwords = spChater.getAuthorWords();

        chapterInfo.setChapterContent(chaptercontent);
        chapterInfo.setAuthorWords(authorwords);
        chapterInfo.setChapterUrl(spChater.getChapterUrl());
        chapterInfo.setChapterType(spChater.getChapterType());
        chapterInfo.setShelf(spChater.getShelf());
        fillChapterFromDetail(chapterInfo, spChater);
        Map<Integer, ChapterInfo> onlineMap = mBookInfo.getChapterInfoMap();
        // Only with no map or at most one entry, such as only the placeholder, is the chapter
        // added to the maps; once a catalog is loaded the catalog's objects are kept.
        if (onlineMap == null || onlineMap.size() <= 1) {
            cacheChapter(chapterIndex, chapterInfo);
        }
        cacheChapterText(chapterInfo);
        return chapterInfo;
    }

    private void fillChapterFromDetail(OnlineChapterInfo chapterInfo, BookInfo2.ChapterInfo detailChapter) {
        chapterInfo.setName(detailChapter.getName());
        chapterInfo.setPrice(detailChapter.getOriginalPrice());
        chapterInfo.setDiscountPrice(detailChapter.getDiscountPrice());
        String chapterType = detailChapter.getChapterType();
        chapterInfo.setChapterType(chapterType);
        String payMode = detailChapter.getPayMode();
        int payModeInt;
        try {
            // A non-numeric or null pay mode throws NumberFormatException and falls back to 0.
            payModeInt = Integer.valueOf(payMode);
        } catch (NumberFormatException e) {
            payModeInt = 0;
        }
        chapterInfo.setTrialChapter(detailChapter.getTrialChapter());
        chapterInfo.setCatalogPayState(detailChapter.getCatalogPayState());
        chapterInfo.setCatalogType(detailChapter.getPayType());
        chapterInfo.setPayMode(payModeInt);
        chapterInfo.setChapterUrl(detailChapter.getChapterUrl());

        // Chapter types "-4" and "2" get pay state 0; every other type, including null, gets 1.
        boolean isFreeChapter = TextUtils.equals(String.valueOf(-4),
                chapterType) || TextUtils.equals(String.valueOf(2), chapterType);
        if (isFreeChapter) {
            chapterInfo.setPayState(0);
        } else {
            chapterInfo.setPayState(1);
        }
    }

    private void cacheChapter(int chapterIndex, com.norveza.android.reader.bean.ChapterInfo chapterInfo) {
        // Creates each map lazily; indexing into the reader map uses the chapter's own index,
        // which matches the argument in every call here.
        Map<Integer, com.norveza.android.reader.bean.ChapterInfo> chapterIndexMap = mBookInfo.getChapterInfoMap();
        if (chapterIndexMap == null) {
            chapterIndexMap = new ConcurrentHashMap<>(1);
            mBookInfo.setChapterInfoMap(chapterIndexMap);
        }
        chapterIndexMap.put(chapterIndex, chapterInfo);
        Map<String, com.norveza.android.reader.bean.ChapterInfo> chapterIdMap = mBookInfo.getChapterKeyInfoMap();
        if (chapterIdMap == null) {
            chapterIdMap = new ConcurrentHashMap<>();
            mBookInfo.setChapterKeyInfoMap(chapterIdMap);
        }
        chapterIdMap.put(chapterInfo.getCid(), chapterInfo);
        // Caching index 0 also adds the placeholder at index -1 in front of it.
        if (chapterIndex == 0) {
            addPlaceholderChapter(mBookInfo.getChapterInfoMap(), mBookInfo.getChapterKeyInfoMap(), null);
        }
        com.bravadex.android.readsdk.bean.ChapterInfo readerInfoChapter = createChapterInfo(chapterInfo);
        Map<Integer, com.bravadex.android.readsdk.bean.ChapterInfo> readerIndexMap = mBookInfo.getChapterExtraInfoMap();
        if (readerIndexMap == null) {
            readerIndexMap = new ConcurrentHashMap<>(1);
            mBookInfo.setChapterExtraInfoMap(readerIndexMap);
            // notifyContentReady fires only when the reader map is first created here.
            mReader.getCallbackManager().notifyContentReady();
        }
        readerIndexMap.put(chapterInfo.getChapterIndex(), readerInfoChapter);
        cacheChapterText((OnlineChapterInfo) chapterInfo);
        try {
            // Re-initializes the reader so the newly cached chapter becomes visible; a failure is
            // only printed.
            mReader.getReadController().initReader();
        } catch (ReadSdkException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isVipBook() {
        // Delegates to the adapted book info.
        return BookInfoAdapter.adapt(mBookInfo).isVipBook();
    }

    @Override
    public boolean isUnassignedChapter(MarkInfo markInfo) {
        int chapterIndex;
        // The mark's index is mapped through the reader's chapter list; only a negative reader
        // index can count, and it does so only when the chapter there has cid "-1".
        com.bravadex.android.readsdk.bean.ChapterInfo readerChapterInfo = mReader.getChapterInfoList().get(markInfo.getChapterIndex());
        if (readerChapterInfo != null && (chapterIndex = readerChapterInfo.getChapterIndex()) < 0) {
            com.norveza.android.reader.bean.ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
            if (chapterInfo == null) {
                return false;
            } else {
                return TextUtils.equals(chapterInfo.getCid(), "-1");
            }
        }
        return false;
    }

    @Override
    public boolean isLastChapter(MarkInfo markInfo) {
        // Here a chapter counts as last when the chapter at the mark's index is a trial chapter.
        com.norveza.android.reader.bean.ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(markInfo.getChapterIndex());
        return chapterInfo != null && chapterInfo.isTrialChapter();
    }

    @Override
    public void onMarkChapter(MarkInfo markInfo, com.norveza.android.reader.bean.ChapterInfo chapterInfo) {
        OnlineChapterInfo onlineChapterInfo = (OnlineChapterInfo) chapterInfo;
        // Jumps only when the chapter already has content and the mark is not composed; otherwise
        // nothing happens.
        if (onlineChapterInfo.hasChapterContent() && !markInfo.isComposed()) {
            mReader.jumpMarkInfo(markInfo);
        }
    }

    @Override
    public void onOrientationChanged() {
        // An orientation change only signals load start on the stored callback.
        if (mFirstCallback != null) {
            mFirstCallback.onLoadStart();
        }
    }

    @Override
    public boolean isChapterLoaded(com.norveza.android.reader.bean.ChapterInfo chapterInfo) {
        // A chapter counts as loaded exactly when it is payable; null gives false.
        boolean isPayable = chapterInfo != null && chapterInfo.isPayable();
        return isPayable;
    }

    /**
     * 是否已经全本订阅或者订阅了这个章节
     */
    @Override
    public boolean acceptElement(com.norveza.android.reader.bean.ChapterInfo chapterInfo) {
        // Null gives false; a valid page gives true; otherwise, if the page can turn, the
        // chapter's catalog paid flag decides, else false.
        if (chapterInfo == null) {
            return false;
        }
        if (listener.isPageValid(dataSource)) {
            return true;
        }
        if (listener.canTurnPage(dataSource)) {
            return ((OnlineChapterInfo) chapterInfo).isCatalogPaid();
        }
        return false;
    }

    @Override
    public void onReaderReset() {
        // Sets every online chapter's content to an empty string and evicts its cached text, so
        // each chapter must be loaded again after a reset.
        Map<Integer, com.norveza.android.reader.bean.ChapterInfo> chapterMap = mBookInfo.getChapterInfoMap();
        if (chapterMap != null && !chapterMap.isEmpty()) {
            Set<Map.Entry<Integer, com.norveza.android.reader.bean.ChapterInfo>> entrySet = chapterMap.entrySet();
            for (Map.Entry<Integer, com.norveza.android.reader.bean.ChapterInfo> entry : entrySet) {
                com.norveza.android.reader.bean.ChapterInfo value = entry.getValue();
                if (value instanceof OnlineChapterInfo) {
                    OnlineChapterInfo chapterInfo = (OnlineChapterInfo) value;
                    chapterInfo.setChapterContent("");
                    evictChapterCache(chapterInfo);
                }
            }
        }
    }

    @Override
    protected String getFallbackChapterId(int chapterIndex) {
        // Falls back to the saved progress cid; with none, the index itself is used as a string,
        // for example 7 gives "7".
        BookProgressData progress = mBookInfo.getProgressData();
        if (progress != null) {
            String progressCid = progress.getCid();
            if (!TextUtils.isEmpty(progressCid)) {
                return progressCid;
            }
        }
        return String.valueOf(chapterIndex);
    }

    @Override
    public void setDownloadState(PendingDownloadState readerPreLoadedData) {
        if (DEBUG) {
            LogUtil.log("NovelBookDataModel", "【WxReader】onPreLoadDataCompleted=hasDealtFirstOpen=" + mHasDealtFirstOpen + ",readerPreLoadedData=" +
                    readerPreLoadedData + ",mFirstCallback=" + mFirstCallback + ",sHasPreLoadComplete=" + sHasPreLoadComplete.get());
        }
        // Runs only before the first open was handled, with preload data, a stored callback and
        // the completion flag set; resetting the flags afterwards clears that flag, so a second
        // call does nothing.
        if (!mHasDealtFirstOpen && readerPreLoadedData != null && mFirstCallback != null && sHasPreLoadComplete.get()) {
            String chapterId = readerPreLoadedData.getChapterId();
            if (DEBUG) {
                LogUtil.log("NovelBookDataModel", "【WxReader】onPreLoadDataCompleted=hasDealtFirstOpen=" + mHasDealtFirstOpen + ",readerPreLoadedData=" +
                        readerPreLoadedData + ",mFirstCallback=" + mFirstCallback + ",sHasPreLoadComplete=" + sHasPreLoadComplete.get() + ",chapterId=" +
                        chapterId + ",isNeedRequestNetData=" + readerPreLoadedData.isPendingDownload());
            }
            // Data that needs no download is taken from the key map, cached at its index and
            // opened at once; otherwise the chapter is requested and opened when the listener
            // fires.
            if (!readerPreLoadedData.isPendingDownload()) {
                ChapterInfo chapterInfo = mBookInfo.findChapterInfoByKey(chapterId);
                cacheChapter(chapterInfo.getChapterIndex(), chapterInfo);
                openChapter(chapterInfo, mFirstCallback);
                resetPreLoadFlags();
            } else {
                ChapterInfo chapterInfo = mBookInfo.findChapterInfoByKey(chapterId);
                // Only an OnlineChapterInfo is requested; any other result skips the request but
                // still resets the flags.
                if (chapterInfo instanceof OnlineChapterInfo) {
                    requestChapterData(chapterInfo, null, false, new ChapterLoadListener() {
                        @Override
                        public void onChapterLoaded(ChapterInfo chapterInfo, boolean isFromCache) {
                            openChapter(chapterInfo, mFirstCallback);
                        }
                    });
                }
                resetPreLoadFlags();
            }
        }
    }

    /**
     * Both flags are static, so this also affects every other instance.
     */
    private void resetPreLoadFlags() {
        sHasPreLoadComplete.set(false);
        sPreLoadSupported.set(false);
    }

    @Override
    public void onDestroy() {
        // Base cleanup runs first, then the page-update listener is removed.
        super.onDestroy();
        if (mReader != null) {
            mReader.unregisterCallback(mReaderCallback);
        }
    }

    public String getChapterContent(OnlineChapterInfo chapterInfo) {
        // Returns the object's content when present; otherwise reads the LRU cache by cid and
        // writes the result back, which may be null after eviction; an empty cid gives "".
        String cid = chapterInfo.getCid();
        String content = chapterInfo.getChapterContent();
        if (!TextUtils.isEmpty(content)) {
            return content;
        }
        if (!TextUtils.isEmpty(cid)) {
            content = mChapterContentCache.get(cid);
            chapterInfo.setChapterContent(content);
            return content;
        }
        return "";
    }

    public String getAuthorWords(OnlineChapterInfo chapterInfo) {
        // Same lookup order as getChapterContent: object first, then cache by cid written back,
        // and "" for an empty cid.
        String cid = chapterInfo.getCid();
        String words = chapterInfo.getAuthorWords();
        if (!TextUtils.isEmpty(words)) {
            return words;
        }
        if (!TextUtils.isEmpty(cid)) {
            words = mAuthorWordsCache.get(cid);
            chapterInfo.setAuthorWords(words);
            return words;
        }
        return "";
    }

    private void cacheChapterText(OnlineChapterInfo chapterInfo) {
        // Only non-empty text and words are stored, so an empty value never replaces a cached one.
        String cid = chapterInfo.getCid();
        if (!TextUtils.isEmpty(cid)) {
            String content = chapterInfo.getChapterContent();
            if (!TextUtils.isEmpty(content)) {
                mChapterContentCache.put(cid, content);
            }
            String words = chapterInfo.getAuthorWords();
            if (!TextUtils.isEmpty(words)) {
                mAuthorWordsCache.put(cid, words);
            }
        }
    }

    private void evictChapterCache(OnlineChapterInfo chapterInfo) {
        // Removes both the text and the author words for the cid; an empty cid leaves the caches
        // unchanged.
        String cid = chapterInfo.getCid();
        if (!TextUtils.isEmpty(cid)) {
            mChapterContentCache.remove(cid);
            mAuthorWordsCache.remove(cid);
        }
    }

    @Override
    public int getChapterPageCount(ChapterInfo chapter) {
        // The cast assumes the chapter is an OnlineChapterInfo.
        OnlineChapterInfo onlineChapterInfo = (OnlineChapterInfo) chapter;
        return onlineChapterInfo.getPageCount();
    }

    @Override
    public void onChapterSelected(ChapterInfo chapter) {
        // Selecting a chapter clears its content and cached text, so it is fetched again when
        // shown.
        OnlineChapterInfo chapterInfo = (OnlineChapterInfo) chapter;
        chapterInfo.setChapterContent("");
        evictChapterCache(chapterInfo);
    }
}
