/*
 * CoreModel loads reading content for a book. It decides whether the chapter catalog needs no
 * refresh, an incremental refresh or a full one. It produces a preview ("read head") for chapters
 * that are not free or paid. It delivers full chapter text, buying a single chapter automatically
 * when allowed. Every storage and network call goes through the shared dataSource interceptor, and
 * dataSource.getDataSource() reaches the underlying BookDataStore for operations the interceptor
 * does not wrap. Both public readers follow the same order: look up the catalog entry, check the
 * hidden-book state with checkBookClosed, then fetch the content. They report the outcome in a
 * ChapterInfoBean through its chapter type, message and error-code fields rather than by throwing.
 */
package com.norveza.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.android.bean.buy.BuyBookExtInfo;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.core.interceptor.CoreInterceptor;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.core.bean.ChapterContentBean2;
import com.norveza.core.bean.ChapterInfoBean;
import com.norveza.core.bean.ChapterItem;
import com.norveza.core.bean.ChapterRequest;
import com.norveza.core.chapter.BookDataStore;
import com.norveza.model.HtmlUtils;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;

/**
 * <pre>
 *     CoreModel 核心逻辑层，内部统一通过 CoreInterceptor 访问数据
 *      1. 目录初始化（增量或全量更新目录）
 *      2. 阅读头（先读缓存，没有则下载）
 *      3. 正文（先读缓存，没有则下载，必要时自动购买）
 * </pre>
 */
public class CoreModel {

    /**
     * Log tag passed to every AppLog call in this class.
     */
    private static String TAG = "CoreModel";

    /**
     * Single gateway for catalog, book-info, content and purchase access; it is created in the
     * constructor and is protected so subclasses reach the same instance.
     */
    protected CoreInterceptor dataSource;

    public CoreModel() {
        this.dataSource = new CoreInterceptor();
    }

    /**
     * Replaces the store behind the interceptor; later dataSource.getDataSource() calls in this
     * class work against that store.
     */
    public void setDataSource(BookDataStore dataStore) {
        dataSource.setDataSource(dataStore);
    }

    private final String normalFlag = "0";//正常
    /**
     * Sentinel returned by recoverChapterId when no first chapter can be found;
     * getReadHeadChapterContent compares against it before replacing the chapter id.
     */
    private final String errorFlag = "-1";//容错

    /**
     * 下载目录初始化
     *
     * @return 0 无需下载，1 增量更新，2 全量更新
     */

    public int downloadCatalog(final String uid, final String bookId, final String sourceId, final String chapterId, final String bookHash) {

        AppLog.debug(TAG, "下载目录..." + "uid=" + uid + ",bid=" + bookId + ",sourceID=" + sourceId);
        // Cached catalog entry for the requested chapter; null means this chapter has no cached
        // entry, which forces the download branch below.
        ChapterCatalogBean cataLog = dataSource.getBookCatalogByCid(uid, bookId, sourceId, chapterId);
        AppLog.info(TAG, "cataLog is null=" + (cataLog == null));

        BookInfoBean bookInfo = dataSource.loadBookInfo(uid, bookId, sourceId);

        if (bookInfo != null) {
            AppLog.info(TAG, "bookinfo: _id=" + bookInfo.getId() + ", bookId=" + bookInfo.getBookId() + ", isUpsdate=" + bookInfo.getUpdateCatalog() + ",bookName=" + bookInfo.getBookName());
        }

        // removeCatalogItem is called on every invocation, even when cataLog is null, and a true
        // result both skips the cached path and makes the download branch choose full mode 2.
        boolean result = dataSource.removeCatalogItem(cataLog);
        boolean isUpdate;
        // Only updateCatalog values 1 and 2 count as a pending update; any other value, or missing
        // book info, leaves isUpdate false.
        if (bookInfo != null && (bookInfo.getUpdateCatalog() == 1 || bookInfo.getUpdateCatalog() == 2)) {
            isUpdate = true;
        } else {
            isUpdate = false;
        }

        AppLog.info(TAG, "uid=" + uid + ", bookId=" + bookId + ", isUpdate=" + isUpdate + ",bookInfo is null=" + (bookInfo == null));

        // This bean only carries uid and bookId into cacheCatalog to be filled; downloadCatalog
        // returns just the mode, so the filled bean stays internal.
        ChapterInfoBean initInfo = new ChapterInfoBean();
        initInfo.setUid(uid); //记录用户ID  
        initInfo.setBookId(bookId); //记录书籍ID

        // The no-download path needs all three: a cached entry, no pending update flag, and
        // removeCatalogItem returning false; for example entry present, updateCatalog 0 and result
        // false returns 0 without touching the network.
        if (cataLog != null && !isUpdate && !result) {

            AppLog.debug(TAG, "目录已缓存或无需更新");

            // A fully hidden book ("Y") has its cache cleared and its update time reset instead of
            // having its context filled; both sub-branches still return 0.
            if (bookInfo != null && "Y".equals(bookInfo.getBookHideState())) {
                // 清空缓存的数据 
                dataSource.getDataSource().clearBookCache(uid, bookId, sourceId);
                //重置更新标记
                dataSource.getDataSource().resetUpdateTime(uid, bookId, sourceId);
                return 0;
            } else {
                cacheCatalog(initInfo, uid, bookId, sourceId, chapterId);
            }
            return 0;
        } else {

            AppLog.debug(TAG, "【下载整个目录】bookId=" + bookId + ",uid=" + uid + ",sourceId=" + sourceId);
            boolean isSucceed;

            // The mode is returned whether or not updateChapterStatus succeeds; only the catalog
            // caching at the end depends on isSucceed.
            int mode = 0; //标记增全量标记

            boolean isFirstInit = true; // 目录更新时间为空或不大于 0 时视为首次初始化
            if (bookInfo != null) {
                String catalogCreateTime = bookInfo.getCatalogUpdateTime();
                if (!TextUtils.isEmpty(catalogCreateTime)) {
                    // isFirstInit becomes false when the time is non-numeric or numeric and above
                    // zero: "12345" gives false, "abc" gives false, and "0" or an empty value
                    // keeps it true.
                    if (!TextUtils.isDigitsOnly(catalogCreateTime)
                            || Long.valueOf(catalogCreateTime) > 0) {
                        isFirstInit = false;
                    }
                }
            }

            // Full mode 2 is chosen for missing book info, first initialization, flag 2, or
            // removeCatalogItem true; otherwise it is incremental, e.g. no cached entry, time
            // "12345" and flag 0 gives mode 1.
            if (bookInfo == null || isFirstInit || bookInfo.getUpdateCatalog() == 2 || result) {
                AppLog.debug(TAG, "全量更新目录");
                mode = 2;
                isSucceed = dataSource.getDataSource().updateChapterStatus(uid, bookId, sourceId, mode, bookHash);
            } else {
                AppLog.debug(TAG, "增量更新目录");
                mode = 1;
                isSucceed = dataSource.getDataSource().updateChapterStatus(uid, bookId, sourceId, mode, bookHash);
            }

            AppLog.error(TAG, "isSucceed=" + isSucceed);

            // On failure the chapter context is not filled and the catalog list is not synced, but
            // the computed mode is still returned.
            if (isSucceed) {
                cacheCatalog(initInfo, uid, bookId, sourceId, chapterId);
            }

            return mode;
        }
    }

    /**
     * 根据缓存的目录填充章节信息并同步目录列表
     *
     * @param initInfo
     * @param uid
     * @param bookId
     * @param sourceId
     */
    private void cacheCatalog(ChapterInfoBean initInfo, String uid, String bookId, String sourceId, String chapterId) {
        // The entry is looked up again rather than reused from the caller, so on the download path
        // it reflects the catalog as written by updateChapterStatus.
        ChapterCatalogBean cataLog = dataSource.getBookCatalogByCid(uid, bookId, sourceId, chapterId);

        // Position 1 is used when the requested chapter has no catalog entry, so the context is
        // filled around the first position.
        int oId = 1;
        if (cataLog != null) {
            oId = cataLog.getOId();
        }

        // The context is filled before the catalog list is synced, and both run only after a
        // catalog lookup.
        dataSource.fillChapterContext(initInfo, uid, bookId, sourceId, oId);
        dataSource.syncCatalogList(uid, bookId, sourceId);
    }

    /**
     * 获取阅读头章节内容
     *
     * @param request
     * @return
     */
    public ChapterInfoBean getReadHeadChapterContent(ChapterRequest request) {
        Context context = request.getContext();
        String uid = request.getUid();
        String bookId = request.getBookId();
        String sourceId = request.getSourceId();
        String lastPosition = request.getChapterId();
        // isPersonal comes from isAllowDownload and is forwarded as downloadReadHead's needBuy
        // argument, where it is only logged.
        boolean isPersonal = request.isAllowDownload();

        AppLog.debug(TAG, "getReadHeadChapterContent is running...");

        // Returns null rather than a bean for a missing context or bookId, so callers must handle
        // a null result here.
        if (context == null || TextUtils.isEmpty(bookId)) {
            AppLog.error(TAG, "getReadHeadChapterContent warning：Incoming parameters is wrong...");
            return null;
        }

        AppLog.debug(TAG, "getReadHeadChapterContent chapterId=" + lastPosition);

        //处理客户端 cid 容错机制
        if (TextUtils.isEmpty(lastPosition) || "0".equals(lastPosition) || "null".equals(lastPosition)) {
            // Empty, "0" or the literal text "null" count as no chapter; the first chapter's id
            // replaces it and is written back through markChapterDirty, but if recovery yields
            // "-1" the original value is kept for the lookups below.
            String recoveredId = recoverChapterId(uid, bookId, sourceId, lastPosition);
            if (!errorFlag.equals(recoveredId)) {
                lastPosition = recoveredId;
                //将数据写入缓存
                dataSource.getDataSource().markChapterDirty(bookId, uid, lastPosition);
            }
        }


        //取得章节目录
        ChapterCatalogBean cataLog = dataSource.getBookCatalogByCid(uid, bookId, sourceId, lastPosition);

        AppLog.debug(TAG, " getReadHeadChapterContent 【BookCataLog】cataLog is null =" + (cataLog == null));
        // This bean is both filled and returned; the hidden-book check below may return it early
        // already marked as closed.
        ChapterInfoBean initInfo = new ChapterInfoBean();
        initInfo.setUid(uid); //记录用户ID  
        initInfo.setBookId(bookId); //记录书籍ID

        // Stays 1 when neither the catalog nor the chapter summary yields an entry;
        // prepareChapterContext then works from position 1.
        int oId = 1;

        AppLog.debug(TAG, "getReadHeadChapterContent chapterId=" + lastPosition);

        // With a catalog entry the hidden state comes from stored book info; without one it comes
        // from the ChapterItem summary's hide and position fields instead.
        if (cataLog != null) {
            BookInfoBean bookInfo = dataSource.loadBookInfo(uid, bookId, sourceId);
            //书籍关闭书籍
            if (bookInfo != null) {
                AppLog.debug(TAG, "getReadHeadChapterContent getReadHideState=" + bookInfo.getReadHideState() + ",getBookHideState=" + bookInfo.getBookHideState());
                // checkBookClosed returns the same initInfo marked as closed, or null; returning
                // it skips preparation and any content fetch.
                ChapterInfoBean hiddenInfo = checkBookClosed(context, initInfo, bookInfo.getBookHideState(), bookInfo.getReadHideState());
                if (hiddenInfo != null) {
                    return hiddenInfo;
                }
            }
            oId = cataLog.getOId(); //目录标识 

            AppLog.info(TAG, "getReadHeadChapterContent 【章节名称】" + cataLog.getChapterName() + ",oid=" + oId);
        } else {
            //拿不到目录,对 postion 进行容错
            AppLog.info(TAG, "getReadHeadChapterContent 获取某一章目录信息");
            //获取某一章节目录      
            ChapterItem sqOneChapterData = dataSource.getDataSource().getChapterSummary(bookId, uid, lastPosition, false);

            AppLog.debug(TAG, "getReadHeadChapterContent sqOneChapterData is null=" + (sqOneChapterData == null));
            // Fallback when the catalog has no entry: the store's per-chapter summary supplies the
            // entry, and null here leaves every chapter field unset below.
            cataLog = sqOneChapterData == null ? null : sqOneChapterData.chapter;

            AppLog.debug(TAG, "getReadHeadChapterContent 【getCurInfo】cataLog is null =" + (cataLog == null));
            if (cataLog != null) {
                oId = cataLog.getOId();
                AppLog.debug(TAG, "getReadHeadChapterContent 首次拦截=" + sqOneChapterData.hide + ",readIsopen=" + sqOneChapterData.position);
                ChapterInfoBean hiddenInfo = checkBookClosed(context, initInfo, sqOneChapterData.hide, sqOneChapterData.position);
                if (hiddenInfo != null) {
                    return hiddenInfo;
                }
            }
        }

        // baseUrl stays empty when no entry was found, which makes downloadReadHead take the
        // downReadHead route instead of requesting a known URL.
        String baseUrl = "";
        if (cataLog != null) {
            initInfo.setCurChapterId(cataLog.getChapterId());  //当前章节标识
            initInfo.setCurChapterOid(cataLog.getOId());       //章节标识
            initInfo.setCurName(cataLog.getChapterName());     //当前章节名称 
            initInfo.setCurPaid(String.valueOf(cataLog.getPayState())); //支付状态
            initInfo.setCurPayMode(String.valueOf(cataLog.getPayMode())); //当前章节付费模式
            initInfo.setCurDiscountPrice(cataLog.getChapterPrice()); //折扣价格
            initInfo.setCurWordCount(String.valueOf(cataLog.getChapterWordCount())); //章节字数  
            initInfo.setAuthState(cataLog.getDownloadState());     //授权状态
            // The read-head download state becomes PayModeFlag, and downloadReadHead reads cached
            // text only when this value is 1.
            initInfo.setPayModeFlag(cataLog.getReadHeadDownloadState());//支付模式标记
            initInfo.setCurVolumeId(cataLog.getOriginalPrice());    //卷标识 
            baseUrl = cataLog.getReadHeadUrl();                  //访问阅读头内容的地址
            initInfo.setCurSourceId(cataLog.getmKey()); //针对破损资源的标示字段
            initInfo.setCurPayState(cataLog.getShelf());                         //书籍付费状态    
        }

        // Runs whether or not an entry was found, so the chapter context is prepared even for a
        // failed lookup.
        dataSource.prepareChapterContext(initInfo, uid, bookId, sourceId, oId);

        // Take net first page
        boolean contentResult = fetchRealReadHeadContent(context, initInfo, bookId, sourceId, uid, lastPosition, isPersonal, baseUrl, cataLog);
        // false covers both "no preview needed" and "preview failed"; in either case the bean is
        // returned without the syncNextCatalogList call, which only follows a successful preview.
        AppLog.debug(TAG, "getReadHeadChapterContent getReadHeadChapterContent contentResult=" + contentResult);
        if (!contentResult) {
            return initInfo;
        }
        // sync mark list
        dataSource.syncNextCatalogList(uid, bookId, sourceId);

        return initInfo;
    }

    /**
     * 获取阅读头内容
     * <p>
     * 免费、包月、已购买的章节不需要预读
     *
     * @param context
     * @param cataLog
     */
    private boolean fetchRealReadHeadContent(Context context, ChapterInfoBean initInfo, final String bookId, final String sourceId, final String uid, String lastPosition, boolean isPersonal, String baseUrl, ChapterCatalogBean cataLog) {

        AppLog.debug(TAG, "getRealReadHeadChapterContent PayMode="
                + initInfo.getCurPayMode() + ",Paid="
                + initInfo.getCurPaid() + ",是否有缓存=" + initInfo.getPayModeFlag());

        // No preview is needed for pay mode "0" or "3", paid "1", or when saveCatalogItemFor is
        // true; for example pay mode "2", paid "0" and saveCatalogItemFor false go on to download.
        if (String.valueOf(0).equals(initInfo.getCurPayMode())
                || String.valueOf(3).equals(initInfo.getCurPayMode())
                || String.valueOf(1).equals(initInfo.getCurPaid())
                || dataSource.saveCatalogItemFor(bookId, cataLog)) {

            //不需要预读
            initInfo.setReadHead(false);
            return false;
        }

        return downloadReadHead(context, initInfo, bookId, sourceId, uid, lastPosition, isPersonal, baseUrl, cataLog);
    }

    /**
     * 下载阅读头，
     * 读取缓存，或者下载阅读头
     *
     * @param context
     * @param initInfo
     * @param bookId
     * @param sourceId
     * @param uid
     * @param lastPosition
     * @param needBuy
     * @param baseUrl
     * @param cataLog
     * @return
     */
    protected boolean downloadReadHead(Context context, ChapterInfoBean initInfo, final String bookId, final String sourceId, final String uid, String lastPosition, boolean needBuy, String baseUrl, ChapterCatalogBean cataLog) {
        // needBuy does not change the logic here; it appears only in this log line.
        AppLog.debug(TAG, "2.【getRealReadHeadChapterContent】needBuy=" + needBuy + ",真的需要预读");

        String chapterContent = null;
        // The cache is consulted only when PayModeFlag is 1; any other value goes straight to the
        // network branch.
        if (initInfo.getPayModeFlag() == 1) {
            //已有缓存正文
            //先读取缓存
            chapterContent = dataSource.getChapterPath(bookId, uid, lastPosition);
            AppLog.debug(TAG, "getRealReadHeadChapterContent read cache content is:" + TextUtils.isEmpty(chapterContent));
        }

        // With no cached text and no network the method falls through and returns false without
        // setting any error code on initInfo.
        if (TextUtils.isEmpty(chapterContent)) {
            //判断有无网络
            if (NetworkUtils.isNetworkConnected()) {
                //有网络则去下载数据
                if (!TextUtils.isEmpty(baseUrl)) {
                    // A known read-head URL is requested directly with -1 as the size argument,
                    // the same value downReadHead passes.
                    ChapterContentBean2 chapterContents = dataSource.requestChapter(baseUrl, -1, bookId, lastPosition);

                    // Any missing response, non-200 code or empty text returns false, and nothing
                    // is cached.
                    if (chapterContents == null || chapterContents.getCode() != 200 || TextUtils.isEmpty(chapterContents.getChapterContent())) {
                        return false;
                    }
                    chapterContent = chapterContents.getChapterContent();
                } else {
                    AppLog.debug(TAG, "getRealReadHeadChapterContent sourceId=" + sourceId + ",bookId=" + bookId + ",cid=" + lastPosition);
                    // Without a URL, downReadHead does its own catalog lookup and uses the entry's
                    // read-head URL; it throws IllegalArgumentException when uid is empty or the
                    // store context is null.
                    ChapterContentBean2 chapterContents = downReadHead(dataSource.getDataSource().getContext(), sourceId, bookId, lastPosition, uid);

                    if (chapterContents == null || chapterContents.getCode() != 200 || TextUtils.isEmpty(chapterContents.getChapterContent())) {
                        return false;
                    }
                    chapterContent = chapterContents.getChapterContent();
                }
                // Only downloaded text is stored; text read from the cache is not written back.
                dataSource.cacheChapterContent(sourceId, bookId, uid, lastPosition, chapterContent);
            }
        }
        if (!TextUtils.isEmpty(chapterContent)) {
            // The trailing tag is trimmed before the text is stored in the bean; type "-4" is also
            // used for purchase-required results elsewhere, and here readHead is set true
            // alongside it.
            chapterContent = HtmlUtils.trimTrailingTag(chapterContent);
            initInfo.setReadHead(true);
            initInfo.setCurChapterType("-4");
            initInfo.setCurChapterInfo(chapterContent);
            return true;
        }

        return false;
    }

    /**
     * 按章阅读，单章章节处理
     *
     * @param request 章节请求（上下文、用户、书籍、章节等信息）
     */
    public ChapterInfoBean getOneChapterContent(ChapterRequest request) {

        Context mContext = request.getContext();
        String uid = request.getUid();
        String bookId = request.getBookId();
        String sourceId = request.getSourceId();
        String cid = request.getChapterId();
        // Passed to getChapterContent as needBuy: when true a chapter needing purchase gets a buy
        // prompt instead of an automatic purchase.
        boolean checked = request.isAllowDownload();
        // Passed to getChapterContent as isPrivilegeFreeRead, which puts the chapter on the
        // cache/free path.
        boolean isCached = request.isCached();
        // A retry request turns off the cached-content read in getChapterContent and is forwarded
        // to the content loaders.
        boolean retryRequest = request.isRetryRequest();

        AppLog.debug(TAG, "oneCallBack is running...");

        // Returns null for a missing context or bookId, matching getReadHeadChapterContent.
        if (mContext == null || TextUtils.isEmpty(bookId)) {
            AppLog.error(TAG, "warning：Incoming parameters is wrong...");
            return null;
        }

        ChapterContentBean chapContent;
        //初始化范围对象 
        ChapterInfoBean initInfo = new ChapterInfoBean();
        // This bean serves only the no-catalog path and the final error codes; the catalog path
        // builds its own initInfo2.
        initInfo.setUid(uid);
        initInfo.setBookId(bookId);
        initInfo.setCurChapterId(cid);
        AppLog.debug(TAG, "chapterId=" + cid);

        ChapterCatalogBean catalogData = dataSource.getBookCatalogByCid(uid, bookId, sourceId, cid);

        // Without a catalog entry the content is loaded directly; a null result falls through to
        // the network-based error codes at the end.
        if (catalogData == null) {
            // 没有目录时直接获取正文
            chapContent = dataSource.loadChapterContent(uid, bookId, cid, sourceId, false);
            if (chapContent != null) {
                String info = chapContent.getChapterContent();
                if (!TextUtils.isEmpty(info)) {
                    //下载成功
                    initInfo.setAuthState(1);              //下载状态
                    initInfo.setCurChapterType("1");                //记录当前章节类型
                    initInfo.setCurChapterInfo(info);               //记录当前章节内容
                    if (AppConfig.DEBUG) {
                        AppLog.debug(TAG, "download chapter content success");
                    }
                }
                // For server data, the response's chapter metadata replaces the requested cid, and
                // setCurOriginalPrice receives the base URL concatenated with the chapter URL.
                if (!chapContent.isLocalData() && chapContent.getChapter() != null) {
                    initInfo.setCurChapterId(chapContent.getChapter().getChapterId());
                    initInfo.setCurName(chapContent.getChapter().getName());
                    initInfo.setCurChapterOid(chapContent.getChapter().getOrdid());
                    initInfo.setCurPayState(chapContent.getChapter().getShelf());
                    initInfo.setCurOriginalPrice(chapContent.getChapter().getBaseUrl() + chapContent.getChapter().getUrl());//单章地址和批量地址处理
                }
                // The hidden states from the response are written to the loaded book info and
                // saved on a worker thread, while the "Y" check below reads the in-memory values
                // at once without waiting for the write.
                BookInfoBean bookInfo = dataSource.loadBookInfo(uid, bookId, sourceId);
                if (bookInfo != null) {
                    bookInfo.setBookHideState(chapContent.getBookHide());
                    bookInfo.setReadHideState(chapContent.getReadHide());
                    new TaskManager("").execute();

                    //在工作线程中更新书籍信息
                    updateBookInfoAsync(bookInfo);
                    AppLog.debug(TAG, "getReadHideState=" + bookInfo.getReadHideState() + ",getBookHideState=" + bookInfo.getBookHideState());

                    //书籍全文隐藏，返回书籍关闭信息
                    if ("Y".equals(bookInfo.getBookHideState())) {
                        // Same closed result as checkBookClosed: type 20301 with the book_close
                        // message, and the catalog list sync is skipped.
                        initInfo.setCurChapterType(String.valueOf(20301));
                        initInfo.setMsg(mContext.getResources().getString(R.string.book_close));

                        return initInfo;
                    }
                }
                // sync catalog list
                dataSource.syncCatalogList(uid, bookId, sourceId);
                // The catalog list is synced only on this path, after a non-null content load
                // without a hidden book.
                return initInfo;

            }
        }

        // The catalog path builds a second bean so the fields set on initInfo above do not carry
        // over.
        if (catalogData != null) {

            ChapterInfoBean initInfo2 = new ChapterInfoBean();
            initInfo2.setBookId(bookId);
            initInfo2.setUid(uid);

            // Chapter fields come from the catalog entry, so chapterId below is the entry's id
            // rather than the raw request cid.
            fillChapterInfo(initInfo2, catalogData);
            String chapterId = initInfo2.getCurChapterId();

            //书籍状态
            BookInfoBean bookInfo = dataSource.loadBookInfo(uid, bookId, sourceId);
            // Missing book info skips the hidden check entirely, and the chapter is then fetched
            // as usual.
            ChapterInfoBean hiddenInfo = bookInfo == null ? null : checkBookClosed(mContext, initInfo2, bookInfo.getBookHideState(), bookInfo.getReadHideState());
            if (hiddenInfo != null) {
                return hiddenInfo;
            }

            int oId = catalogData.getOId();
            //吐槽链接是否缓存检查
            saveAuthorWordsUrl(uid, bookId, chapterId, catalogData.getAuthorWordsUrl());
            // The boolean from getChapterContent is ignored; its outcome lives in initInfo2's
            // type, message and error code, and the context is filled and the list synced
            // afterwards either way.
            getChapterContent(mContext, initInfo2, bookId, sourceId, uid, chapterId, checked, isCached, catalogData, bookInfo, retryRequest);
            dataSource.fillChapterContext(initInfo2, uid, bookId, sourceId, oId);

            // sync catalog list
            dataSource.syncCatalogList(uid, bookId, sourceId);
            return initInfo2;
        }

        //章节标识为空    
        if (NetworkUtils.isNetworkConnected()) { //有网络链接 

            if (NetworkUtils.isNetworkConnected()) {
                // Reached only when no catalog entry exists and loadChapterContent returned null:
                // -2 is applied while connected and -7 when offline.
                dataSource.applyErrorCode(initInfo, -2);

            } else { //目录不存在，发送章节入口错误广播
                dataSource.applyErrorCode(initInfo, -7);

            }
        } else {
            //无网络链接
            dataSource.applyErrorCode(initInfo, -7);
        }
        return initInfo;
    }


    /**
     * Runs updateBookInfo inside a Task on a worker thread; the caller does not wait, and the null
     * TaskResult carries nothing back.
     */
    private void updateBookInfoAsync(final BookInfoBean bookInfo) {
        new TaskManager("").a(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                dataSource.updateBookInfo(bookInfo);
                return null;
            }
        }).execute();
    }

    /**
     * 用目录数据填充章节信息
     *
     * @param initInfo2   章节信息
     * @param catalogData 目录数据
     */
    protected void fillChapterInfo(ChapterInfoBean initInfo2, ChapterCatalogBean catalogData) {
        // Shares its core fields with the read-head fill but does not set PayModeFlag, and it adds
        // the trial, sample, content-type, content-URL and author-words fields; being protected,
        // subclasses can change the mapping.
        initInfo2.setCurChapterId(catalogData.getChapterId());  //当前章节标识   
        initInfo2.setCurChapterOid(catalogData.getOId());       //章节标识
        initInfo2.setCurName(catalogData.getChapterName());     //当前章节名称 
        initInfo2.setCurPaid(String.valueOf(catalogData.getPayState())); //支付状态
        initInfo2.setCurPayMode(String.valueOf(catalogData.getPayMode())); //当前章节付费模式 
        initInfo2.setCurDiscountPrice(catalogData.getChapterPrice()); //折扣价格 
        initInfo2.setCurWordCount(String.valueOf(catalogData.getChapterWordCount())); //章节字数 
        initInfo2.setAuthState(catalogData.getDownloadState());     //授权状态  
        initInfo2.setCurVolumeId(catalogData.getOriginalPrice());    //卷标识  
        //针对破损资源的标示字段
        initInfo2.setCurSourceId(catalogData.getmKey());
        // Set from the picture count here; getChapterContent overwrites it with the audio duration
        // when that is above zero, and likewise sample length when a sample duration above zero
        // arrives.
        initInfo2.setCurUpdateTime(catalogData.getPicCount());
        //开卡需求 begin
        initInfo2.setTrialChapter(catalogData.getTrialChapter());
        initInfo2.setPayType(catalogData.getPayType());
        initInfo2.setSampleLength(catalogData.getSampleLength());
        initInfo2.setContentType(catalogData.getChapterContentType());
        //开卡需求 end
        initInfo2.setCurPayState(catalogData.getShelf()); //书籍付费状态
        initInfo2.setCurOriginalPrice(catalogData.getChapterContentUrl());//单章地址
        initInfo2.setAuthorWords(catalogData.getAuthorWordsUrl());//章节吐槽
    }

    /**
     * Only bookHideState "Y" closes the book and readHideState is not read; it returns the same
     * bean marked with type 20301 and the book_close message, or null, so "N" yields null.
     */
    private ChapterInfoBean checkBookClosed(Context mContext, ChapterInfoBean initInfo2, String bookHideState, int readHideState) {
        if ("Y".equals(bookHideState)) {//只处理全文隐藏
            //书籍全文隐藏，返回书籍关闭信息
            initInfo2.setCurChapterType(String.valueOf(20301));
            initInfo2.setMsg(mContext.getResources().getString(R.string.book_close));
            return initInfo2;
        }
        return null;
    }

    /**
     * 正文内容是否为空
     *
     * @param network
     * @return
     */
    private boolean isContentEmpty(ChapterContentBean2 network) {
        // Content counts as present when either text or bytes exist: text "" with non-null bytes
        // is not empty, while null text with null bytes is.
        return network == null
                || (TextUtils.isEmpty(network.getChapterContent()) && network.getChapterBytes() == null);
    }

    /**
     * 获取章节正文
     * <p/>
     * 1. 特权免费、免费、包月、已购买的章节读取缓存
     * 2. 其余章节需要购买时显示购买按钮，否则自动购买后下载正文
     * 3. 缓存中没有正文时从网络下载，并处理各类错误码
     *
     * @param cid                 章节标识
     * @param needBuy             是否需要用户购买
     * @param bookId              书籍标识
     * @param Uid                 用户标识
     * @param sourceId            书籍原始 MD5
     * @param isPrivilegeFreeRead 是否特权免费阅读
     * @param catalog             章节目录
     * @param bookInfo            书籍信息
     * @param retryRequest        是否为重试请求
     * @return boolean 获取正文成功则返回 true 否则则返回 false
     */
    private boolean getChapterContent(final Context context, ChapterInfoBean initInfo2, String bookId, String sourceId, String Uid, final String cid, boolean needBuy, boolean isPrivilegeFreeRead, ChapterCatalogBean catalog, BookInfoBean bookInfo, boolean retryRequest) {

        // An empty content URL sends a missing-content load through downChapter, and a non-empty
        // one through requestChapterContent.
        String chapterContentUrl = catalog.getChapterContentUrl();
        // Used as the size argument for requestChapterContent when above zero; otherwise the
        // chapter state from initInfo2 is passed instead.
        int byts = catalog.getByteSize();

        AppLog.info(TAG, "input【getChapterContent】bookId=" + bookId + ",sourceId=" + sourceId + ",uid=" + Uid + ",cid=" + cid + ",needBuy=" + needBuy + ",isPrivilegeFreeRead=" + isPrivilegeFreeRead + ",url=" + chapterContentUrl);

        AppLog.info(TAG, "estimate: isPrivilegeFreeRead=" + isPrivilegeFreeRead + ",payMode==" + initInfo2.getCurPayMode() + ",paid=" + initInfo2.getCurPaid() + ", chapterType=" + initInfo2.getCurChapterType() + ",curDownloadState=" + initInfo2.getAuthState());

        ChapterContentBean2 chapterbytsBean = null;

        // Computed once and used both to choose the free/cache branch and to decide whether the
        // cache may be read.
        boolean result = dataSource.saveCatalogItemFor(bookId, catalog);

        //一拆为三，先判断该分支接下来只分下载和购买
        if (isPrivilegeFreeRead || String.valueOf(0).equals(initInfo2.getCurPayMode())
                || String.valueOf(3).equals(initInfo2.getCurPayMode())
                || String.valueOf(1).equals(initInfo2.getCurPaid())
                || result) {

            // The cache may be read only when saveCatalogItemFor or saveCatalogItem agrees and
            // this is not a retry; for example retryRequest true skips the cache, leaving the
            // content empty so it is downloaded below.
            boolean valid = true;//是否要读取缓存
            if ((result || dataSource.saveCatalogItem(catalog, isPrivilegeFreeRead)) && !retryRequest) {
                valid = true;
            } else {
                valid = false;
            }

            // addCatalogItem gates the cache read; when it returns false nothing is loaded here
            // and the empty-content download below runs.
            if (dataSource.addCatalogItem(catalog)) {
                if (valid) {//读取缓存内容
                    chapterbytsBean = dataSource.loadChapterByItem(bookId, Uid, cid, catalog);

                    if (chapterbytsBean != null) {
                        // A cache hit is stamped with code 200 so it passes the same success
                        // checks as a network response.
                        chapterbytsBean.setCode(200);
                        AppLog.info(TAG, "chapter is null=" + TextUtils.isEmpty(chapterbytsBean.getChapterContent()));
                    }
                }
            }

        } else {
            // Purchase branch: when needBuy is set the method returns false at once with type -4
            // and the need-buy message, with no network call and no error code.
            AppLog.info(TAG, "2.【getChapterContent】needBuy=" + needBuy + ",条件都不符合");

            //需要购买
            if (needBuy) {
                //购买按钮显示
                initInfo2.setCurChapterType(String.valueOf(-4));
                initInfo2.setMsg(context.getResources().getString(R.string.core_chapter_need_buy));
                return false;
            }

            BuyInfo buyInfo = new BuyInfo();
            buyInfo.setBookId(bookId);
            // curPayMode was filled from an int in fillChapterInfo, so it parses; an empty value
            // defaults to pay mode 2.
            if (!TextUtils.isEmpty(initInfo2.getCurPayMode())) {
                buyInfo.setPayMode(Integer.parseInt(initInfo2.getCurPayMode()));
            } else {
                buyInfo.setPayMode(2);
            }
            buyInfo.setPrice(initInfo2.getCurDiscountPrice());
            buyInfo.setChapterId(cid);
            buyInfo.setUserId(Uid);

            // Called after the basic buy fields are set and before the pay-mode check, so a
            // subclass override can adjust the BuyInfo, its pay mode included; it is empty in this
            // class.
            prepareBuyInfo(buyInfo, initInfo2, catalog);

            AppLog.info(TAG, "autoBuy: 【buyChapterOnline】bookId=" + buyInfo.getBookId() + ",cid=" + buyInfo.getChapterId() + ",uid=" + buyInfo.getUserId() + ",payMode=" + buyInfo.getPayMode() + ",price=" + buyInfo.getPrice());

            // 自动购买判断
            if (2 != buyInfo.getPayMode()) {
                // Only pay mode 2 is bought automatically; for example pay mode 1 gets error code
                // -8 and no purchase call.
                dataSource.applyErrorCode(initInfo2, -8);
                return false;
            }

            // 调用单章购买接口
            Result res = dataSource.getDataSource().buyBook(buyInfo);

            // A null purchase result gives -1 while connected and -7 offline.
            if (res == null) { //未获取数据
                AppLog.debug(TAG, "autoBuyChapter sdkInfo is null.");
                if (NetworkUtils.isNetworkConnected()) {
                    dataSource.applyErrorCode(initInfo2, -1);

                } else {
                    dataSource.applyErrorCode(initInfo2, -7);
                }

                return false;
            }

            // The result is cast before the code is checked and is dereferenced only on the 200
            // path below.
            BuyBookInfo buyBookInfo = (BuyBookInfo) res.getResult();

            AppLog.debug(TAG, "buyBookInfo.getType()=" + res.getCode());

            // Failure codes map to chapter types: 20201 to "2", 20302 and 20303 to "20", 20301 to
            // "21", and any other non-200 to "-4", each with the need-buy message.
            if (200 != res.getCode()) {
                if (20201 == res.getCode()) {
                    //购买按钮显示
                    initInfo2.setCurChapterType("2");
                    initInfo2.setMsg(context.getResources().getString(R.string.core_chapter_need_buy));
                    return false;

                } else if (20303 == res.getCode() || 20302 == res.getCode()) {
                    initInfo2.setCurChapterType("20");
                    initInfo2.setMsg(context.getResources().getString(R.string.core_chapter_need_buy));
                    return false;

                } else if (20301 == res.getCode()) {
                    initInfo2.setCurChapterType("21");
                    initInfo2.setMsg(context.getResources().getString(R.string.core_chapter_need_buy));
                    return false;
                }

                initInfo2.setCurChapterType("-4");
                initInfo2.setMsg(context.getResources().getString(R.string.core_chapter_need_buy));
                return false;

            } else {
                //购买成功状态
                initInfo2.setCurChapterType("1");
            }

            AppLog.debug(TAG, "购买成功 uid=" + buyBookInfo.getUserId() + ",bid=" + buyBookInfo.getBookId() + ",cid=" + buyBookInfo.getChapterInfo().getCid());

            // The purchased chapter id comes from the purchase response; that chapter is marked
            // paid in the store and then re-read so curPaid reflects the stored pay state.
            String buyCid = buyBookInfo.getChapterInfo().getCid();
            //更新单章数据为已支付 
            dataSource.getDataSource().updateCatalogToPaid(buyBookInfo.getUserId(), buyBookInfo.getBookId(), buyCid);


            //获取购买后的目录，更新支付状态
            ChapterCatalogBean buyPostion = dataSource.getBookCatalogByCid(Uid, bookId, sourceId, buyCid);


            if (buyPostion != null) {
                initInfo2.setCurPaid(String.valueOf(buyPostion.getPayState()));
            }

            if (!"1".equals(initInfo2.getCurChapterType())) {
                //购买下架
                if (String.valueOf(20303).equals(initInfo2.getCurChapterType())) {
                    initInfo2.setMsg("已下架，不可购买");
                } else {
                    initInfo2.setMsg(buyBookInfo.getMessage());
                }
                return false;
            }

            // 直接吐司处理的
            BuyBookExtInfo ext = buyBookInfo.getExtInfo();
            // The toast appears only when the pop content code is "200", its show type is "1" and
            // the message is non-empty.
            if (ext != null) {
                if ("200".equals(ext.getPop().getContent().getCode())) {
                    if ("1".equals(ext.getPop().getContent().getShowType())) {
                        //购买后吐司提醒
                        if (!TextUtils.isEmpty(ext.getPop().getContent().getMsg())) {
                            dataSource.getDataSource().showMsg(ext.getPop().getContent().getMsg());
                        }
                    }
                }
            }

            // After a purchase the content is requested here only when sourceId is empty;
            // otherwise chapterbytsBean stays null and the empty-content handling below runs.
            if (TextUtils.isEmpty(sourceId)) {
                chapterbytsBean = requestChapterContent(context, bookInfo, chapterContentUrl, byts, bookId, cid, retryRequest);
                if (chapterbytsBean != null && chapterbytsBean.getCode() == 200) {
                    dataSource.updateChapterPayInfo(sourceId, bookId, Uid, cid, chapterbytsBean);
                }
            }
        }

        // Set when a specific error type has already been written to initInfo2, so the generic
        // -1/-7 codes at the end are not applied over it.
        boolean hasResult = false;
        if (isContentEmpty(chapterbytsBean)) {
            AppLog.info(TAG, "文件没有缓存url=" + chapterContentUrl);
            // downChapter loads from the catalog's content URL and byte size only when sourceId is
            // empty, and it throws IllegalArgumentException if Uid is empty.
            if (TextUtils.isEmpty(chapterContentUrl)) {
                chapterbytsBean = downChapter(dataSource.getDataSource().getContext(), sourceId, bookId, cid, Uid, catalog, retryRequest);
                if (chapterbytsBean == null || TextUtils.isEmpty(chapterbytsBean.getChapterContent())) {
                    // Codes 20306 and 401 go to dealWith401Exception; 20308 sets -4 and refreshes
                    // the catalog; 20307 sets -4 and clears the monthly flag; 403 combines the 401
                    // handling with a refresh; 402 combines the 401 handling with clearing the
                    // monthly flag.
                    if (chapterbytsBean != null && chapterbytsBean.getCode() == 20306) {
                        dealWith401Exception(initInfo2, bookId, Uid, cid, sourceId, context);
                        hasResult = true;

                    } else if (chapterbytsBean != null && chapterbytsBean.getCode() == 20308) {
                        initInfo2.setCurChapterType(String.valueOf(-4));
                        initInfo2.setMsg(context.getResources().getString(R.string.core_chapter_need_buy));
                        dataSource.refreshCatalog(context, false);
                        hasResult = true;

                    } else if (chapterbytsBean != null && chapterbytsBean.getCode() == 20307) { //包月过期
                        initInfo2.setCurChapterType(String.valueOf(-4));
                        initInfo2.setMsg(context.getResources().getString(R.string.core_chapter_need_buy));
                        if (bookInfo != null) {
                            bookInfo.setMonthlyPaymentFlag("0");
                        }
                        initInfo2.setNeedUpdateMonthPay(true);
                        dataSource.updateBookInfo(bookInfo);
                        hasResult = true;

                    } else if (chapterbytsBean != null && chapterbytsBean.getCode() == 401) {
                        //401下载错误处理
                        dealWith401Exception(initInfo2, bookId, Uid, cid, sourceId, context);
                        hasResult = true;

                    } else if (chapterbytsBean != null && chapterbytsBean.getCode() == 403) {
                        //403下载错误处理，更改为需要购买状态
                        dealWith401Exception(initInfo2, bookId, Uid, cid, sourceId, context);
                        dataSource.refreshCatalog(context, false);
                        hasResult = true;

                    } else if (chapterbytsBean != null && chapterbytsBean.getCode() == 402) {
                        //402 包月过期处理
                        dealWith401Exception(initInfo2, bookId, Uid, cid, sourceId, context);
                        if (bookInfo != null) {
                            bookInfo.setMonthlyPaymentFlag("0");
                        }
                        initInfo2.setNeedUpdateMonthPay(true);
                        dataSource.updateBookInfo(bookInfo);
                        hasResult = true;
                    }
                }
            } else {
                // With a URL the request runs only for an empty sourceId; for example byts 2048 is
                // passed as 2048, while byts 0 passes getCurChapterState() instead.
                if (TextUtils.isEmpty(sourceId)) {
                    if (byts > 0) {
                        chapterbytsBean = requestChapterContent(context, bookInfo, chapterContentUrl, byts, bookId, cid, retryRequest);
                    } else {
                        chapterbytsBean = requestChapterContent(context, bookInfo, chapterContentUrl, initInfo2.getCurChapterState(), bookId, cid, retryRequest);
                    }
                    if (isContentEmpty(chapterbytsBean)) {
                        // Same mapping as the URL-less branch plus 20302, which
                        // requestChapterContent itself returns when readHideState is 0, giving
                        // type "20" and the bookcontent_close message.
                        if (chapterbytsBean != null && chapterbytsBean.getCode() == 20302) {
                            //正文已关闭
                            initInfo2.setCurChapterType("20");
                            initInfo2.setMsg(context.getResources().getString(R.string.bookcontent_close));
                            hasResult = true;

                        } else if (chapterbytsBean != null && chapterbytsBean.getCode() == 20306) {
                            dealWith401Exception(initInfo2, bookId, Uid, cid, sourceId, context);
                            hasResult = true;

                        } else if (chapterbytsBean != null && chapterbytsBean.getCode() == 20308) {
                            initInfo2.setCurChapterType(String.valueOf(-4));
                            initInfo2.setMsg(context.getResources().getString(R.string.core_chapter_need_buy));
                            dataSource.refreshCatalog(context, false);
                            hasResult = true;

                        } else if (chapterbytsBean != null && chapterbytsBean.getCode() == 20307) { //包月过期
                            initInfo2.setCurChapterType(String.valueOf(-4));
                            initInfo2.setMsg(context.getResources().getString(R.string.core_chapter_need_buy));
                            if (bookInfo != null) {
                                bookInfo.setMonthlyPaymentFlag("0");
                            }
                            dataSource.updateBookInfo(bookInfo);
                            initInfo2.setNeedUpdateMonthPay(true);
                            hasResult = true;

                        } else if (chapterbytsBean != null && chapterbytsBean.getCode() == 401) {
                            //401下载错误处理
                            dealWith401Exception(initInfo2, bookId, Uid, cid, sourceId, context);
                            hasResult = true;

                        } else if (chapterbytsBean != null && chapterbytsBean.getCode() == 403) {
                            //更改为需要购买状态
                            //403下载错误处理
                            dealWith401Exception(initInfo2, bookId, Uid, cid, sourceId, context);
                            dataSource.refreshCatalog(context, false);
                            hasResult = true;

                        } else if (chapterbytsBean != null && chapterbytsBean.getCode() == 402) {
                            //402 包月过期处理
                            dealWith401Exception(initInfo2, bookId, Uid, cid, sourceId, context);
                            if (bookInfo != null) {
                                bookInfo.setMonthlyPaymentFlag("0");
                            }
                            initInfo2.setNeedUpdateMonthPay(true);
                            dataSource.updateBookInfo(bookInfo);
                            hasResult = true;
                        }
                    }
                }
                // Pay info is updated only when text or bytes arrived; failed responses are not
                // recorded here.
                if (!isContentEmpty(chapterbytsBean)) {

                    dataSource.updateChapterPayInfo(sourceId, bookId, Uid, cid, chapterbytsBean);

                }
            }
        }

        //获取章节正文
        if (!isContentEmpty(chapterbytsBean)) {

            // Success overwrites any type set earlier, such as "1" after a purchase, and auth
            // state 1 marks the chapter as downloaded.
            initInfo2.setAuthState(1);    //记录当前章节下载
            initInfo2.setCurChapterType("1");      //记录当前章节类型
            initInfo2.setContentType(chapterbytsBean.getContentType());
            initInfo2.setCurChapterInfo(chapterbytsBean.getChapterContent());//记录当前章节内容
            initInfo2.setChapterIntro(chapterbytsBean.getChapterIntro());

            //有声书数据
            if (chapterbytsBean.getDuration() > 0) {
                // Audio duration replaces the update-time field only when above zero; otherwise
                // the value copied by fillChapterInfo stays.
                initInfo2.setCurUpdateTime(String.valueOf(chapterbytsBean.getDuration()));//有声书时长
            }

            //有声书数据
            if (chapterbytsBean.getBagSize() > 0) {
                // The audio package size is stored in the chapter-title field, and only when above
                // zero.
                initInfo2.setCurChapterTitle(String.valueOf(chapterbytsBean.getBagSize()));//有声书数据压缩包大小
            }

            if (chapterbytsBean.getSampleDuration() > 0) {
                // A positive sample duration replaces the sample length copied from the catalog.
                initInfo2.setSampleLength(chapterbytsBean.getSampleDuration());
            }
            return true;
        }

        // The generic codes apply only when no branch above handled the failure; for example an
        // offline request gets code 10102, matches no branch, and ends with -7 here.
        if (!hasResult) {
            if (NetworkUtils.isNetworkConnected()) { //有网络链接
                dataSource.applyErrorCode(initInfo2, -1);

            } else {
                dataSource.applyErrorCode(initInfo2, -7);
            }

        }

        return false;
    }

    /**
     * 401正文错误，处理方式
     *
     * @param initInfo2
     * @param Uid
     * @param cid
     * @param context
     */
    private void dealWith401Exception(ChapterInfoBean initInfo2, String bookId, String Uid, String cid, String sourceId, Context context) {
        //增加401处理，设置购买标题
        BookDataStore dataStore = dataSource.getDataSource();
        // The chapter summary is re-read from the store so the bean can be refilled; a null
        // summary or chapter takes the full-refresh branch below.
        ChapterItem sqOneChapterData = dataStore.getChapterSummary(bookId, Uid, cid, false);
        AppLog.info(TAG, "[dealWith401Exception] sqOneChapterData is null=" + (sqOneChapterData == null));
        ChapterCatalogBean cataLog = sqOneChapterData == null ? null : sqOneChapterData.chapter;
        AppLog.info(TAG, "[dealWith401Exception] 【getCurInfo】cataLog is null =" + (cataLog == null));
        if (cataLog != null) {
            initInfo2.setBookId(bookId); //记录书籍ID
            initInfo2.setUid(Uid);     //记录用户ID
            initInfo2.setCurChapterId(cataLog.getChapterId());  //当前章节标识
            initInfo2.setCurChapterOid(cataLog.getOId());      //章节标识
            initInfo2.setCurName(cataLog.getChapterName());   //当前章节名称
            initInfo2.setCurPaid(String.valueOf(cataLog.getPayState())); //支付状态
            initInfo2.setCurPayMode(String.valueOf(cataLog.getPayMode())); //当前章节付费模式
            initInfo2.setCurDiscountPrice(cataLog.getChapterPrice()); //折扣价格
            initInfo2.setCurWordCount(String.valueOf(cataLog.getChapterWordCount())); //章节字数
            initInfo2.setCurPayState(cataLog.getShelf()); //书籍付费状态
            initInfo2.setAuthState(cataLog.getDownloadState());   //授权状态
            initInfo2.setCurVolumeId(cataLog.getOriginalPrice());  //卷标识

            AppLog.error(TAG, "[dealWith401Exception] 首次拦截=" + sqOneChapterData.hide + ",readIsopen=" + sqOneChapterData.position);

            ChapterInfoBean hiddenInfo = checkBookClosed(context, initInfo2, sqOneChapterData.hide, sqOneChapterData.position);

            if (null != hiddenInfo) {
                initInfo2 = hiddenInfo;
            }
            // Type -4 is set even when the book is hidden, which keeps the book_close message but
            // replaces type 20301; this branch sets no message of its own.
            initInfo2.setCurChapterType(String.valueOf(-4));
            //更新目录的 PayMode 状态和单章地址
            dataSource.updateCatalogPayModeAndUrl(bookId, sourceId, Uid, cid, Integer.valueOf(initInfo2.getCurPayMode()), cataLog.getChapterContentUrl());
        } else {
            // Without a summary the bean is marked needing purchase and pay-mode update, and
            // updateCatalog is set to 2 so the next downloadCatalog chooses a full refresh.
            initInfo2.setCurChapterType(String.valueOf(-4));
            initInfo2.setMsg(context.getResources().getString(R.string.core_chapter_need_buy));
            initInfo2.setNeedUpdatePayMode(true);
            //标记书籍目录需要全量更新
            BookInfoBean bookInfo = dataSource.loadBookInfo(Uid, bookId, sourceId);
            if (bookInfo != null) {
                if (bookInfo.getUpdateCatalog() != 2) {
                    bookInfo.setUpdateCatalog(2);
                    dataSource.updateBookInfo(bookInfo);
                }
            }
        }
    }

    /**
     * 按地址请求章节正文，无网络、阅读隐藏或参数无效时返回对应错误码
     *
     * @param context
     * @param bookInfo
     * @param baseUrl
     * @param byts
     * @param bookId
     * @param cid
     * @return
     */
    private ChapterContentBean2 requestChapterContent(Context context, BookInfoBean bookInfo, String baseUrl, int byts, String bookId, String cid, boolean retryRequest) {
        // Checks run in order: a null context or empty URL gives 10002, no network gives 10102,
        // readHideState 0 gives 20302, and only then is loadChapter called.
        ChapterContentBean2 contentBean2;

        if (context != null && !TextUtils.isEmpty(baseUrl)) {

            //无网络链接
            if (!NetworkUtils.isNetworkConnected()) {
                contentBean2 = new ChapterContentBean2();
                AppLog.error(TAG, "warning：No Internet connection...");

                contentBean2.setCode(10102);
                contentBean2.setMessage("无网络连接");

                AppLog.debug(TAG, "【获取内容】code=" + contentBean2.getCode() + ",msg=" + contentBean2.getMessage());
                return contentBean2;
            } else if (bookInfo != null && bookInfo.getReadHideState() == 0) {
                //书籍阅读隐藏
                contentBean2 = new ChapterContentBean2();
                contentBean2.setCode(20302);
                contentBean2.setMessage(AppContextHolder.getApplication().getResources().getString(R.string.bookcontent_close));
                return contentBean2;
            }

            return dataSource.loadChapter(baseUrl, byts, bookId, cid, retryRequest);

        } else {
            contentBean2 = new ChapterContentBean2();
            AppLog.error(TAG, "warning：Incoming parameters is wrong...");

            contentBean2.setCode(10002);
            contentBean2.setMessage("参数无效");
        }

        AppLog.debug(TAG, "【获取内容】code=" + contentBean2.getCode() + ",msg=" + contentBean2.getMessage());

        return contentBean2;
    }

    /*下载正文*/
    private ChapterContentBean2 downChapter(Context context, String sourceId, String bookId, String chapterId, String Uid, ChapterCatalogBean catalog, boolean retryRequest) {
        // Throws IllegalArgumentException for a null context or empty bookId or Uid; it returns
        // null when no catalog entry is found or sourceId is non-empty, yet updateChapterPayInfo
        // still runs for a found entry.
        ChapterContentBean2 chapterContents = null;
        if (context != null && !TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(Uid)) {
        } else {
            throw new IllegalArgumentException("bookId is null or uid is illegal");
        }
        if (catalog == null) {
            //获取bookId(bid)当前卷 和用户 章节目录
            catalog = dataSource.getBookCatalogByCid(Uid, bookId, sourceId, chapterId);
        }

        if (catalog != null) {
            AppLog.debug(TAG, "[downChapter] 4.sourceId=" + sourceId);
            if (TextUtils.isEmpty(sourceId)) {
                chapterContents = dataSource.loadChapter(catalog.getChapterContentUrl(), catalog.getByteSize(), bookId, chapterId, retryRequest);
            }

            dataSource.updateChapterPayInfo(sourceId, bookId, Uid, chapterId, chapterContents);

        }
        return chapterContents;
    }


    /**
     * 根据目录中的阅读头地址下载阅读头内容
     *
     * @param context   Context
     * @param sourceId  书籍原始 ID
     * @param bookId    书籍 ID
     * @param chapterId 章节 ID
     * @param uid       用户 ID
     * @return 阅读头数据体或者 null
     */
    protected ChapterContentBean2 downReadHead(Context context, String sourceId, String bookId, String chapterId, String uid) {
        // Same preconditions as downChapter; a failed download is only logged, and the caller
        // checks the code and text of whatever comes back, null included.
        if (context == null || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("bookId is null or uid is illegal");
        }

        ChapterContentBean2 chapterContents = null;

        //获取bookId(bid)当前卷 和用户 章节目录
        ChapterCatalogBean catalog = dataSource.getBookCatalogByCid(uid, bookId, sourceId, chapterId);
        if (catalog != null) {

            AppLog.info(TAG, "downReadHead sourceId=" + sourceId);

            //原始资源 sourceID
            if (TextUtils.isEmpty(sourceId)) {
                chapterContents = dataSource.requestChapter(catalog.getReadHeadUrl(), -1, bookId, chapterId);

                //下载预读内容失败
                if (chapterContents == null || TextUtils.isEmpty(chapterContents.getChapterContent())) {
                    AppLog.debug(TAG, "【获取预读内容】chapterContents is null,bid=" + bookId + ",sourceID=" + sourceId + ",uid=" + uid);
                }

            }
        }

        return chapterContents;
    }

    /**
     * 客户端处理 cid 容错机制，取第一章的章节标识
     *
     * @param uid        用户 ID
     * @param bookId     书籍 ID
     * @param sourceId   书籍原始 MD5
     * @param lastPosion 阅读头章节标识
     * @return 第一章的章节标识，取不到时返回 "-1"
     */
    private String recoverChapterId(String uid, String bookId, String sourceId, String lastPosion) {

        // Tries the catalog entry at chapter index 1; if missing, it forces a full catalog update
        // with an empty hash and tries once more, returning errorFlag "-1" if that also fails.
        String cid;

        AppLog.debug(TAG, "cid 容错处理机制");
        ChapterCatalogBean cidCataLog = dataSource.getBookCatalogByChapterIndex(uid, bookId, sourceId, 1);
        AppLog.debug(TAG, "cidCataLog is null=" + (cidCataLog == null));

        if (cidCataLog == null) {

            //强制刷新目录
            dataSource.getDataSource().updateChapterStatus(uid, bookId, sourceId, 2, "");

            ChapterCatalogBean errorCatalog = dataSource.getBookCatalogByChapterIndex(uid, bookId, sourceId, 1);
            if (errorCatalog != null) { // 重置章节标识为第一章
                cid = errorCatalog.getChapterId();
                AppLog.info(TAG, "【A重置cid】cid=" + cid);
            } else {
                cid = errorFlag;
            }
        } else {
            cid = cidCataLog.getChapterId();
            AppLog.info(TAG, "【B重置cid】cid=" + cid);
        }
        return cid;
    }

    /**
     * 吐槽链接是否缓存检查
     *
     * @param uid
     * @param bookId
     * @param chapterId
     * @param authorWordsUrl
     */
    public void saveAuthorWordsUrl(String uid, String bookId, String chapterId, String authorWordsUrl) {
        // Acts only when the URL is non-empty and hasChapterCached reports false, and then passes
        // the URL to deleteChapterContent for that chapter.
        if (!TextUtils.isEmpty(authorWordsUrl) && !dataSource.hasChapterCached(uid, bookId, chapterId)) {
            dataSource.deleteChapterContent(uid, bookId, chapterId, authorWordsUrl);
        }
    }

    /**
     * 准备购买章节信息
     *
     * @param buyInfo
     * @param initInfo2
     * @param catalogData
     */
    protected void prepareBuyInfo(BuyInfo buyInfo, ChapterInfoBean initInfo2, ChapterCatalogBean catalogData) {

    }
}
