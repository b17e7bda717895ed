/*
 * Prepares reader data in the background before a book is shown. preload hands a PreLoader a
 * Loader that resolves the bookmarked chapter from the catalog or the chapter content store, and a
 * callback that passes the resulting PendingDownloadState and book id to every registered
 * PreLoadCallback. startPreload runs loadBookData on a three-thread pool, which fills book
 * details, pay options and features, then operation slots, and raises the static loaded flag when
 * done. preloadSettings fills reader icon paths on the same pool. The static flag, the listener
 * list and the executor are shared by all callers.
 */
package com.norveza.reader;

import android.text.TextUtils;

import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.norveza.account2.AccountUtil;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.FeatureInfo;
import com.norveza.android.reader.bean.NovelPayInfo;
import com.norveza.android.reader.bean.PayInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.bean.OnlineChapterInfo;
import com.norveza.android.reader.bean.StringPair;
import com.norveza.android.reader.book.BookInfoAdapter;
import com.norveza.android.reader.content.NovelBookDataModel;
import com.norveza.android.reader.content.PendingDownloadState;
import com.norveza.android.reader.settings.ReadSettingsPresenter;
import com.norveza.preload.Loader;
import com.norveza.preload.LoadCallback;
import com.norveza.preload.PreLoader;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.download.ChapterContentStore;
import com.norveza.reader.extensions.titlepage.TitleGuideConfig;
import com.norveza.reader.metrics.wordcount.ReadWordCountUploader;
import com.norveza.reader.settings.ReaderStyleSettings;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.AppLog;
import com.norveza.y4.operation.BookOperationInfo;
import com.norveza.y4.operation.data.BookOperationManager;
import com.norveza.y4.operation.OperationAdHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReaderDataPreLoader {
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Cleared by startPreload before its task is queued and by resetLoaded, and set only after
     * loadBookData returns on a pool thread; AtomicBoolean makes the change visible to threads
     * polling isLoaded.
     */
    private static AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Registered by addListener and iterated by the LoadCallback of every preload; a callback
     * added twice is notified twice per preload.
     */
    private static List<PreLoadCallback> listeners = new ArrayList<>();

    public interface PreLoadCallback {
        /**
         * Receives the state of the bookmarked chapter, whose chapter id may be replaced by the id
         * reported by the content store, plus the book id of the ReadBookInfo passed to preload.
         */
        void onChapterLoaded(PendingDownloadState pendingDownloadState, String bookId);
    }

    public static boolean isLoaded() {
        return loaded.get();
    }

    /**
     * Clears the flag without queuing any work, so isLoaded reports false until a later
     * startPreload task finishes.
     */
    public static void resetLoaded() {
        loaded.set(false);
    }

    public static void addListener(PreLoadCallback callback) {
        listeners.add(callback);
    }

    public static void removeListener(PreLoadCallback callback) {
        // ArrayList.remove drops only the first equal entry, so a callback added twice needs two
        // removals.
        if(!listeners.isEmpty()) {
            listeners.remove(callback);
        }
    }


    /**
     * Starts an asynchronous chapter preload for the bookmark unless a pay tip is showing or the
     * chapter id is "-1".
     */
    public static void preload(final BookMarkInfo bookMarkInfo, final ReadBookInfo readBookInfo, boolean isPayTipPopView) {
        String cid = bookMarkInfo.getChapterId();
        // The literal text "null" counts as empty for the check below; loadChapterData later reads
        // the chapter id from the bookmark again rather than using this value.
        cid = TextUtils.equals(cid, "null") ? "" : cid;
        // 弹出付费提示时或章节id为-1时不执行预加载
        if (!isPayTipPopView && !TextUtils.equals(cid, "-1")) {
            // Marks preload as supported and unfinished before the loader starts; the loader flips
            // the complete flag only after loadChapterData returns, so if it throws the flag stays
            // false.
            NovelBookDataModel.setPreLoadSupported(true);
            NovelBookDataModel.setPreLoadComplete(false);

            Loader loader = new Loader() {
                @Override
                public Object load() {
                    return loadChapter();
                }

                // Reads the chapter first, then sets the complete flag, so the flag is never true
                // before the state exists.
                public PendingDownloadState loadChapter() {
                    PendingDownloadState state = loadChapterData(bookMarkInfo, readBookInfo);
                    NovelBookDataModel.setPreLoadComplete(true);
                    return state;
                }
            };

            LoadCallback loadCallback = new LoadCallback() {
                @Override
                public void onLoaded(Object obj) {
                    // The cast holds because the loader above only returns a PendingDownloadState.
                    notifyListeners((PendingDownloadState) obj);
                }

                public void notifyListeners(PendingDownloadState pendingDownloadState) {
                    if (!listeners.isEmpty()) {
                        for (PreLoadCallback callback : listeners) {
                            // Every listener gets the same state object and the book id of the
                            // ReadBookInfo captured when preload was called.
                            callback.onChapterLoaded(pendingDownloadState, readBookInfo.getBookId());
                        }
                    }
                }
            };

            // PreLoader pairs the loader with the callback; start begins loading, and the callback
            // gets whatever load returned.
            PreLoader preLoader = new PreLoader(loader, loadCallback);
            preLoader.start();
        }
    }


    /**
     * Resolves one chapter into a PendingDownloadState. The catalog entry is tried first and, if
     * present, fills pay and price fields; otherwise the content store is asked, and a null result
     * returns early with pendingDownload set and the bookmark's chapter id. When the bookmark
     * chapter is missing from readBookInfo or is not an OnlineChapterInfo, a new OnlineChapterInfo
     * is filled instead.
     */
    private static PendingDownloadState loadChapterData(BookMarkInfo bookMarkInfo, ReadBookInfo readBookInfo) {
        if (DEBUG) {
            AppLog.debug("NorvezaReaderDataPreLoader", "start download bookCatalogBean");
        }
        String userId = bookMarkInfo.getUserId();
        String bookId = bookMarkInfo.getBookId();
        String bookSource = bookMarkInfo.getSourceId();
        String chapterId = bookMarkInfo.getChapterId();
        // An empty chapter id skips the lookup and falls through to a fresh OnlineChapterInfo.
        ChapterInfo curChapterInfo = TextUtils.isEmpty(chapterId) ? null : readBookInfo.findChapterInfoByKey(chapterId);
        OnlineChapterInfo chapterInfo = null;
        if (curChapterInfo instanceof OnlineChapterInfo) {
            chapterInfo = (OnlineChapterInfo) curChapterInfo;
        }
        if (chapterInfo == null) {
            chapterInfo = new OnlineChapterInfo();
        }

        PendingDownloadState pendingDownloadState = new PendingDownloadState();
        pendingDownloadState.setChapterId(chapterId);
        ChapterCatalogBean chapterCatalogBean = BookCatalogDataHelper.getInstance().getBookCatalogBeanByCid(userId, bookId,
                bookSource, chapterId);
        // No catalog entry: fall back to the stored chapter content.
        if (chapterCatalogBean == null) {
            ChapterContentBean chapterContentBean = ChapterContentStore.loadChapter(userId, bookId, chapterId, bookSource, false);
            if (chapterContentBean == null) {
                pendingDownloadState.setPendingDownload(true);
                return pendingDownloadState;
            }
            String chapterContent = chapterContentBean.getChapterContent();
            // Empty content leaves type and content unset, but chapter metadata below may still be
            // applied.
            if (!TextUtils.isEmpty(chapterContent)) {
                chapterInfo.setChapterType("1");
                chapterInfo.setChapterContent(chapterContent);
                if (DEBUG) {
                    AppLog.debug("NorvezaReaderDataPreLoader", "download chapter content success");
                }
            }
            // Only non-local content with chapter metadata overrides name, index, id, shelf and
            // URL. Its ordid is 1-based, so an ordid of 5 gives chapter index 4.
            if (!chapterContentBean.isLocalData() && chapterContentBean.getChapter() != null) {
                chapterInfo.setName(chapterContentBean.getChapter().getName());
                chapterInfo.setChapterIndex(chapterContentBean.getChapter().getOrdid() - 1);

                // The store may report a different chapter id; both the chapter info and the
                // returned state take it, so listeners see the store's id.
                chapterId = chapterContentBean.getChapter().getChapterId();
                chapterInfo.setCid(chapterId);
                pendingDownloadState.setChapterId(chapterId);
                chapterInfo.setShelf(chapterContentBean.getChapter().getShelf());
                // The full URL is the base URL and the relative URL joined with no separator.
                chapterInfo
                        .setChapterUrl(chapterContentBean.getChapter().getBaseUrl()
                                + chapterContentBean.getChapter().getUrl());
            }
        } else {
            fillChapterInfo(chapterInfo, chapterCatalogBean);
        }
        return pendingDownloadState;
    }

    /**
     * Copies catalog fields onto the chapter. The catalog ordinal is 1-based, so getOId 1 becomes
     * index 0; the original price becomes the price and the chapter price the discount price, and
     * the catalog pay state fills both pay-state fields.
     */
    private static void fillChapterInfo(OnlineChapterInfo chapterInfo,
                                        ChapterCatalogBean chapterCatalogBean) {
        chapterInfo.setName(chapterCatalogBean.getChapterName());
        chapterInfo.setChapterIndex(chapterCatalogBean.getOId() - 1);
        chapterInfo.setPrice(chapterCatalogBean.getOriginalPrice());
        chapterInfo.setDiscountPrice(chapterCatalogBean.getChapterPrice());
        chapterInfo.setTrialChapter(chapterCatalogBean.getTrialChapter());
        chapterInfo.setCatalogPayState(chapterCatalogBean.getPayState());
        chapterInfo.setPayMode(chapterCatalogBean.getPayMode());
        chapterInfo.setPayState(chapterCatalogBean.getPayState());
        chapterInfo.setChapterUrl(chapterCatalogBean.getChapterContentUrl());
        chapterInfo.setShelf(chapterCatalogBean.getShelf());
    }


    /**
     * The flag is cleared on the calling thread before queuing, so a caller checking isLoaded
     * right after this call sees false until the task ends.
     */
    public static void startPreload(final ReadBookInfo readBookInfo) {
        loaded.set(false);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadBookData(readBookInfo);
                loaded.set(true);
            }
        });
    }

    /**
     * The pair is attached to readBookInfo at once but filled later on a pool thread, so its
     * values can be unset until the task runs; clearBusy is called before queuing and markBusy
     * only after both values are set.
     */
    public static void preloadSettings(final ReadBookInfo readBookInfo) {
        final StringPair pair = new StringPair();
        readBookInfo.setReadConfig(pair);
        ReadSettingsPresenter.clearBusy();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // First value: placeholder image path chosen for the current night-mode flag of
                // the skin manager.
                String noteIconNightPath = ReaderStyleSettings.getPlaceholderImagePath(AppContextHolder.getApplication(),
                        SkinSettingManager.getInstance().isNightMode());
                pair.setFirstValue(noteIconNightPath);

                // Second value: the note icon path, which takes no night-mode flag.
                String noteIconDayPath = ReaderStyleSettings.getNoteIconPath(AppContextHolder.getApplication());
                pair.setSecondValue(noteIconDayPath);
                ReadSettingsPresenter.markBusy();
            }
        });
    }


    /**
     * Runs synchronously on the calling thread; book info is applied before operations are
     * queried.
     */
    public static void loadBookData(ReadBookInfo readBookInfo) {
        loadBookInfo(readBookInfo);
        loadOperations(readBookInfo);
    }

    /**
     * 从缓存中读取书籍信息
     *
     * @param readBookInfo 书籍参数
     */
    public static void loadBookInfo(ReadBookInfo readBookInfo) {
        // Limited-free books take the local variant, which reverses the batch-buy mapping and sets
        // fewer fields.
        if (readBookInfo.isLimitedFree()) {
            applyLocalBookInfo(readBookInfo);
        } else {
            applyOnlineBookInfo(readBookInfo);
        }
    }

    /**
     * 设置运营位
     *
     * @param readBookInfo 书籍参数
     */
    public static void loadOperations(ReadBookInfo readBookInfo) {
        int type = readBookInfo.getType();
        // Uses the current account's user id, not the user id held by readBookInfo.
        String userId = AccountUtil.getCurrentUserId();
        // 类型为3的书籍使用固定的运营位书籍id
        String operationBookId = type == 3 ? "666" : readBookInfo.getBookId();
        List<BookOperationInfo> operations = BookOperationManager.getInstance().queryOperations(userId, readBookInfo.getSourceId(), operationBookId);
        // Passes null as the first argument and the adapted book info with the queried operations.
        OperationAdHelper.appendOperationInfos(null, BookInfoAdapter.adapt(readBookInfo), operations);
    }

    /**
     * 在线阅读获取对应书籍信息
     */
    private static void applyOnlineBookInfo(ReadBookInfo readBookInfo) {
        String bookId = readBookInfo.getBookId();
        // A null bean leaves all book fields untouched and only sets batch buy to true for novel
        // pay info.
        BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(null, bookId, readBookInfo.getUserId());
        PayInfo payInfo = readBookInfo.getPayInfo();
        if (bookInfoBean != null) {
            if (payInfo instanceof NovelPayInfo) {
                final NovelPayInfo novelPayInfo = (NovelPayInfo) payInfo;
                // Auto-buy state 0 enables batch buy and 1 disables it; any other value keeps the
                // current setting. The limited-free path maps the same states the other way.
                if (bookInfoBean.getBookAutoBuyState() == 0) {
                    novelPayInfo.setBatchBuy(true);
                } else if (1 == bookInfoBean.getBookAutoBuyState()) {
                    novelPayInfo.setBatchBuy(false);
                }
                novelPayInfo.setBatchDiscount(bookInfoBean.getBatchDiscount());
            }
            readBookInfo.setBookName(bookInfoBean.getBookName());
            readBookInfo.setTitlePageIntro(bookInfoBean.getTitlePageIntro());
            readBookInfo.setPayParams(bookInfoBean.getBookIntro());
            readBookInfo.setTotalSize(bookInfoBean.getFsize());
            readBookInfo.setFreeChapterCount(bookInfoBean.getTsize());
            // An empty author name from the bean keeps the author already set.
            if (!TextUtils.isEmpty(bookInfoBean.getBookAuthorName())) {
                readBookInfo.setAuthor(bookInfoBean.getBookAuthorName());
            }
            readBookInfo.setShareUrl(bookInfoBean.getShareUrl());
            readBookInfo.setAuthorId(bookInfoBean.getAuthorId());
            readBookInfo.setCheckupParams(bookInfoBean.getCheckupParams());

            FeatureInfo featureInfo = readBookInfo.getFeatureInfo();
            featureInfo.setRewardState(bookInfoBean.getRewardState());
            featureInfo.setRecommendTicketState(bookInfoBean.getRecommendTicketState());
            featureInfo.setMonthTicketState(bookInfoBean.getMonthTicketState());
            featureInfo.setSubscribeState(bookInfoBean.getReadFeatureOpt());
            int coverHideState = bookInfoBean.getCoverHideState();
            // -1 leaves ticket support unchanged; 0 disables it and any other value, such as 2,
            // enables it.
            if (coverHideState != -1) {
                featureInfo.setEnableTicket(coverHideState != 0);
            }
            featureInfo.setFreeReadAct(bookInfoBean.getFreeReadActState());
            featureInfo.setCommentCount(bookInfoBean.getCommentCount());
            featureInfo.setRelateBid(bookInfoBean.getRelateBid());
            featureInfo.setRelateAudioBid(bookInfoBean.getRelateAudioBid());
            featureInfo.setRelateTopClass(bookInfoBean.getRelateTopClass());
            featureInfo.setReadCount(bookInfoBean.getReadCount());
            // Comments are disabled only when the read hide state is 0.
            featureInfo.setEnableComment(bookInfoBean.getReadHideState() != 0);
            featureInfo.setHide(TextUtils.equals(bookInfoBean.getBookHideState(), "Y"));
            // Recommendation needs both the remote "isShowReadHead" switch, defaulting to true,
            // and the book's top class, derived from its sub type, being in the title-guide white
            // list.
            boolean isEnableRecommend = com.norveza.support.appconfig.AppConfig.getBoolean("isShowReadHead", true)
                    && TitleGuideConfig.getInstance().isInReadHeadWhiteList(ReadWordCountUploader.getTopClass(readBookInfo.getSubType()));
            featureInfo.setEnableRecommend(isEnableRecommend);
            payInfo.setDisType(bookInfoBean.getDisType());
            // Monthly coupon support is on only when the bean reports exactly 1.
            payInfo.setMonthlyActive(bookInfoBean.getIsSupportVipCoupon() == 1);
        } else {
            if (payInfo instanceof NovelPayInfo) {
                ((NovelPayInfo) payInfo).setBatchBuy(true);
            }
        }
    }

    /**
     * 限免阅读获取对应书籍信息
     */
    private static void applyLocalBookInfo(ReadBookInfo readBookInfo) {
        String bookId = readBookInfo.getBookId();
        BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(null, bookId, readBookInfo.getUserId());
        PayInfo payInfo = readBookInfo.getPayInfo();
        if (bookInfoBean != null) {
            // Only intro, pay params, checkup params and monthly support are copied here; name,
            // author, size and feature fields keep their values.
            readBookInfo.setTitlePageIntro(bookInfoBean.getTitlePageIntro());
            readBookInfo.setPayParams(bookInfoBean.getBookIntro());
            readBookInfo.setCheckupParams(bookInfoBean.getCheckupParams());
            payInfo.setMonthlyActive(bookInfoBean.getIsSupportVipCoupon() == 1);
        }
        if (payInfo instanceof NovelPayInfo) {
            NovelPayInfo novelPayInfo = (NovelPayInfo) payInfo;
            // No cached bean turns batch buy off, the reverse of the online path; state 0 also
            // turns it off and 1 turns it on.
            if (bookInfoBean == null) {
                novelPayInfo.setBatchBuy(false);
            } else if (bookInfoBean.getBookAutoBuyState() == 0) {
                novelPayInfo.setBatchBuy(false);
            } else if (1 == bookInfoBean.getBookAutoBuyState()) {
                novelPayInfo.setBatchBuy(true);
            }
        }
    }

    public static void reserved() {
    }

    private static final ThreadFactory FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            // The thread id suffix gives each pool thread a distinct name in thread dumps.
            t.setName("pre-load-read-local-data-pool-" + t.getId());
            return t;
        }
    };

    /**
     * Core and maximum sizes are both 3 with an unbounded queue, so at most three preload tasks
     * run at once and extra tasks wait in the queue instead of being rejected. FACTORY must stay
     * declared above this field, since static fields are initialized in textual order.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(3, 3, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), FACTORY);
}
