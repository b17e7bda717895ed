/*
 * Turns a stored bookmark record into the ReadBookInfo the reader opens with. create picks a path
 * by book type: types 9 and 13 go through createOnlineBook, type 4 with a file path goes through
 * createLocalFileBook, and anything else returns null. Both paths build a ReadBookInfo around a
 * PayInfo, preload settings, fill base fields and progress through applyBaseInfo, then record the
 * starting chapter with applyChapterProgress. The online path adds format, sub type and, for type
 * 9 only, privilege pricing and preloading. The local path takes its pay mode from the file
 * extension and returns null for unsupported files.
 */
package com.norveza.reader;

import android.text.TextUtils;

import com.bravadex.android.utils.FileUtils2;
import com.norveza.android.reader.bean.BookProgressData;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.EpubPayInfo;
import com.norveza.android.reader.bean.NovelPayInfo;
import com.norveza.android.reader.bean.OnlineChapterInfo;
import com.norveza.android.reader.bean.PayInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.bean.gson.PrivilegeBookInfo;
import com.norveza.model.bean.gson.PrivilegeInfo;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 阅读实时信息构造工具类
 *
 */
public class ReadBookInfoCreator {

    /*
     * 创建 ReadBookInfo
     *
     * @param bookMarkInfo bookMarkInfo
     * @param object 用于判断书籍是否享受专区折扣的信息
     * @return 阅读所需要的数据类 ReadBookInfo
     */
    public static ReadBookInfo create(BookMarkInfo bookMarkInfo, Object object, final boolean noChapterInfo) {

        final int bookType = bookMarkInfo.getBookType();
        // Stays null for a type-4 bookmark with an empty file path and for any type other than 4,
        // 9 and 13.
        ReadBookInfo readBookInfo = null;
        if (9 == bookType  || 13 == bookType) {// 网络书籍
            readBookInfo = createOnlineBook(bookMarkInfo, object,noChapterInfo);
        } else if (4 == bookType &&
                !TextUtils.isEmpty(bookMarkInfo.getFilePath())) {

            readBookInfo = createLocalFileBook(bookMarkInfo, noChapterInfo);
        }
        return readBookInfo;
    }


    private static ReadBookInfo createLocalFileBook(BookMarkInfo bookMarkInfo, final boolean noChapterInfo) {
        PayInfo payInfo = new PayInfo();
        // This is a plain PayInfo, so applyProgress takes its non-novel branch and parses the
        // chapter id into an index.
        ReadBookInfo readBookInfo = new ReadBookInfo(payInfo);
        ReaderDataPreLoader.preloadSettings(readBookInfo);
        BookProgressData bookProgressData = new BookProgressData();
        readBookInfo.setProgressData(bookProgressData);
        // Base info is filled before the file check, so for .umd and .epub files
        // applyLocalFileInfo may replace the book name set here.
        applyBaseInfo(bookMarkInfo, readBookInfo, bookProgressData, noChapterInfo);

        // A plain ChapterInfo is used; applyLocalFileInfo sets type 3, so applyChapterProgress
        // keys it by chapter index.
        ChapterInfo chapterInfo = new ChapterInfo();
        // 设置本地书籍的文件路径
        final boolean hasFile = applyLocalFileInfo(bookMarkInfo, readBookInfo);
        // An unrecognised extension throws away the partly filled object and the caller gets null.
        if (!hasFile) {
            return null;
        }

        applyChapterProgress(bookMarkInfo, readBookInfo, chapterInfo);

        return readBookInfo;
    }

    /*
     * 创建 ReadBookInfo
     *
     */
    private static ReadBookInfo createOnlineBook(BookMarkInfo bookMarkInfo, Object object,final boolean noChapterInfo) {
        // Bookmarks whose book class is "777" are not opened here; isEpub repeats this check.
        final boolean isNormalBook = isNormalBook(bookMarkInfo);
        if (!isNormalBook) {
            return null;
        }
        final boolean isEpub = isEpub(bookMarkInfo);
        // The PayInfo subtype decides later branches, because applyProgress treats NovelPayInfo
        // and EpubPayInfo differently.
        PayInfo payInfo = isEpub ? new EpubPayInfo() : new NovelPayInfo();
        ReadBookInfo readBookInfo = new ReadBookInfo(payInfo);
        ReaderDataPreLoader.preloadSettings(readBookInfo);
        // EPUB gets type 1 and other online books get type 2. ReaderFactory switches on this value
        // to choose the updater, presenter, page drawer and pay handler, and applyChapterProgress
        // uses it to choose the map key.
        readBookInfo.setType(isEpub ? 1 : 2);
        if (!isEpub) {
            readBookInfo.setFileFormat(1);
        } else {
            readBookInfo.setFileFormat(2);
        }
        // applySubType runs after the format is known; its format check can overwrite the sub type
        // chosen from the book class.
        applySubType(bookMarkInfo, readBookInfo);

        BookProgressData bookProgressData = new BookProgressData();
        readBookInfo.setProgressData(bookProgressData);
        // The progress object is attached before applyBaseInfo fills it, so readBookInfo holds the
        // same instance that gets filled.
        applyBaseInfo(bookMarkInfo, readBookInfo, bookProgressData, noChapterInfo);
        readBookInfo.setImageUrl(bookMarkInfo.getBookCoverImgUrl());
        // Only book type 9 gets privilege pricing and startPreload; type 13 skips both.
        if (9 == bookMarkInfo.getBookType()) {
            applyPrivilege(readBookInfo, bookMarkInfo, object);
            ReaderDataPreLoader.startPreload(readBookInfo);
        }
        OnlineChapterInfo onlineChapterInfo = new OnlineChapterInfo();
        applyChapterProgress(bookMarkInfo, readBookInfo, onlineChapterInfo);
        // A negative catalog index marks the progress as needing realtime progress (1); otherwise
        // it is 0.
        bookProgressData.setNeedRealtimeProgress(isCatalogIndexInvalid(bookMarkInfo) ? 1 : 0);
        // EPUB不预加载
        if (!isEpub && !ActivityStack.hasActivity(NorvezaReaderActivity.class)) {
            // Besides EPUB, preloading is also skipped whenever a NorvezaReaderActivity is already
            // on the activity stack.
            ReaderDataPreLoader.preload(bookMarkInfo, readBookInfo, noChapterInfo);
        }
        return readBookInfo;
    }


    private static boolean isEpub(BookMarkInfo bookMarkInfo) {
        // The format string "2" marks EPUB; applySubType uses the same test to set sub type 3.
        return isNormalBook(bookMarkInfo) && TextUtils.equals("2", bookMarkInfo.getFormat());
    }

    private static boolean isCatalogIndexInvalid(BookMarkInfo bookMarkInfo) {
        return bookMarkInfo.getCatalogIndex() < 0;
    }

    /*
     * bookInfo 设置书籍优惠信息
     */
    private static void applyPrivilege(ReadBookInfo bookInfo, BookMarkInfo bookMarkInfo, Object object) {
        // Limited-free is reset to false first, whether or not privilege data is present.
        bookInfo.setLimitedFree(false);
        PayInfo payInfo = bookInfo.getPayInfo();
        String bookId = bookMarkInfo.getBookId();
        // The bookmark's discount is applied even when object is null.
        payInfo.setDiscount(bookMarkInfo.getDiscount());
        if (object != null) {
            // The caller must pass a PrivilegeInfo or null, because any other type throws
            // ClassCastException at this cast.
            PrivilegeInfo privilegeInfo = (PrivilegeInfo) object;
            // For a whole-book discount the prices come from disActivityInfo. Otherwise card
            // availability follows the activity flag, and the per-activity entry under key "501"
            // supplies prices if it exists.
            if (privilegeInfo.isAllBookDiscount()) {
                payInfo.setBatchPrice(privilegeInfo.getDisActivityInfo().getOrgSdou());
                payInfo.setVipPrice(privilegeInfo.getDisActivityInfo().getSdou());
                payInfo.setMonthlyText(privilegeInfo.getDisActivityInfo().getPayType());
            } else {
                boolean isActivity = privilegeInfo.getIsActivity();
                payInfo.setCardAvailable(isActivity);
                PrivilegeBookInfo privilegeBookInfo = privilegeInfo.getActivityInfo().get("501");
                if (privilegeBookInfo != null) {
                    payInfo.setOrderId(privilegeBookInfo.getOrgPrice());
                    payInfo.setBatchPrice(privilegeBookInfo.getOrgSdou());
                    payInfo.setOriginPrice(privilegeBookInfo.getPrice());
                    payInfo.setVipPrice(privilegeBookInfo.getSdou());
                    payInfo.setMonthlyText(privilegeBookInfo.getPayType());
                }
            }
            // The monthly count is set from the transaction status in both branches, so
            // getTransactionInfo() is dereferenced for every non-null object.
            payInfo.setMonthlyCount(privilegeInfo.getTransactionInfo().getTransactionStatus());
        } else {
            AppLog.debug("ReadBookInfoCreator", "object is null !");

        }
    }

    private static boolean isNormalBook(BookMarkInfo bookInfo) {
        return !TextUtils.equals(bookInfo.getBookClass(), "777");
    }

    /*
     * bookInfo 设置子类型
     */
    private static void applySubType(final BookMarkInfo bookMarkInfo, final ReadBookInfo bookInfo) {
        // Class "667" gives sub type 1 and class "503" gives sub type 5; any other class leaves
        // the sub type as it was.
        String bookClass = bookMarkInfo.getBookClass();
        if (TextUtils.equals(bookClass, "667")) {
            bookInfo.setSubType(1);
        } else if (TextUtils.equals(bookClass, "503")) {
            bookInfo.setSubType(5);
        }
        // Format "2" overrides any class-based sub type with 3; for example, class "667" with
        // format "2" ends up as 3.
        if (TextUtils.equals("2", bookMarkInfo.getFormat())) {
            bookInfo.setSubType(3);
        }
    }

    private static void applyChapterProgress(BookMarkInfo bookMarkInfo,
                                             ReadBookInfo bookInfo, ChapterInfo chapterInfo) {
        String cid = bookMarkInfo.getChapterId();
        if (TextUtils.isEmpty(cid)) {
            // An empty or null chapter id becomes the literal string "null", so cid is never null.
            // This matters because the ConcurrentHashMap below rejects null keys.
            cid = "null";
        }

        chapterInfo.setCid(cid);

        int oid = bookMarkInfo.getCatalogIndex();
        // oid keeps the raw catalog index even when it is negative, while the chapter index is set
        // only for oid >= 0 and otherwise keeps ChapterInfo's default.
        chapterInfo.setOid(bookMarkInfo.getCatalogIndex());

        if (oid >= 0) {
            chapterInfo.setChapterIndex(oid);
        }

        int chapterIndex = chapterInfo.getChapterIndex();
        // Type 2 (non-EPUB online) keys the single-entry map by chapter id, and other types key it
        // by chapter index. For example, an empty cid and catalog index 7 on type 2 give the map
        // {"null" -> chapter with index 7}.
        if (bookInfo.getType() == 2) {
            bookInfo.setCurrentChapterIndex(chapterIndex);
            Map<String, ChapterInfo> last = new ConcurrentHashMap<>(4);
            last.put(cid, chapterInfo);
            bookInfo.setChapterKeyInfoMap(last);
        } else {
            bookInfo.setCurrentChapterIndex(chapterIndex);
            Map<Integer, ChapterInfo> last = new ConcurrentHashMap<>(4);
            last.put(chapterIndex, chapterInfo);
            bookInfo.setChapterInfoMap(last);
        }
    }

    /*
     * bookInfo 设置基础信息
     */
    private static void applyBaseInfo(final BookMarkInfo bookMarkInfo, final ReadBookInfo bookInfo, final BookProgressData progressData, final boolean noChapterInfo) {

        bookInfo.setBookId(bookMarkInfo.getBookId());
        bookInfo.setCatalogSortAsc(bookMarkInfo.isCatalogSortAsc());
        bookInfo.setAddTime(bookMarkInfo.getAddTime());
        bookInfo.setAuthor(bookMarkInfo.getAuthor());
        // Auto-buy is on only when the monthly flag is exactly "1"; a null flag gives false.
        bookInfo.getPayInfo().setAutoBuy("1".equals(bookMarkInfo.getMonthlyFlag()));
        bookInfo.setBookName(bookMarkInfo.getBookName());
        bookInfo.setUserId(bookMarkInfo.getUserId());
        // Progress is filled last because applyProgress branches on the PayInfo subtype that the
        // caller already created.
        applyProgress(bookMarkInfo, bookInfo, progressData, noChapterInfo);
    }

    /*
     * bookInfo 设置Progress
     */
    private static void applyProgress(BookMarkInfo bookMarkInfo,
                                      ReadBookInfo bookInfo, BookProgressData progressData, final boolean noChapterInfo) {
        // start setProgressData
        progressData.setOffset(bookMarkInfo.getBookReadByte());
        int offsetType = 0;
        try {
            // A missing or non-numeric offset type leaves 0; the exception is printed only in
            // debug builds.
            offsetType = Integer.parseInt(bookMarkInfo.getOffsetType());
        } catch (Exception e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
        }
        progressData.setOffsetType(offsetType);
        float percent = bookMarkInfo.getPercent();
        // Written as !(percent >= 0) so that NaN becomes -1 as well as negative values. For
        // example, 0.35 is stored as "0.35" and NaN as "-1.0".
        if (!(percent >= 0)) {
            percent = -1;
        }
        progressData.setLastProgress(String.valueOf(percent));
        PayInfo payInfo = bookInfo.getPayInfo();
        if (payInfo instanceof EpubPayInfo && progressData.getOffset() < 0) {
            progressData.setOffsetCatalogIndex(bookMarkInfo.getCatalogIndex());
        }

        String cid = bookMarkInfo.getChapterId();
        if (TextUtils.isEmpty(cid)) {
            cid = "null";
        }

        // Novel books keep the chapter id (or "-1" when noChapterInfo is set) and leave the index
        // at -1. All other books carry the position as a numeric index parsed from the id.
        if (payInfo instanceof NovelPayInfo) {
            if(noChapterInfo) {
                progressData.setCid("-1");
            }else {
                progressData.setCid(cid);
            }
            progressData.setChapterIndex(-1);

        } else {
            progressData.setCid(null);
            if (!TextUtils.isEmpty(cid) && !TextUtils.equals(cid, "null")) {
                // For example, cid "12" gives index 12 and a null cid; the parse is not wrapped in
                // a try, so a non-numeric id throws from here.
                progressData.setChapterIndex(Integer.valueOf(cid));
            } else {
                // An empty id or "null" gives index -1 and cid "-1".
                progressData.setChapterIndex(-1);
                progressData.setCid(String.valueOf(-1));
            }
        }
    }

    private static boolean applyLocalFileInfo(BookMarkInfo bookMarkInfo, ReadBookInfo bookInfo) {
        final String filePath = bookMarkInfo.getFilePath();
        boolean isSuccess = true;
        // The extension match ignores case and surrounding spaces, so " Book.TXT " matches .txt;
        // the path stored later is the untrimmed original.
        if (filePath.trim().toLowerCase().endsWith(".txt")) {
            // Pay mode is 1 for txt, 3 for umd and 2 for epub.
            bookInfo.setPayMode(1);
        } else if (filePath.trim().toLowerCase().endsWith(".umd")) {
            //顺便给书名赋值
            bookInfo.setBookName(TextUtils.isEmpty(bookMarkInfo.getBookName()) ?
                    FileUtils2.getFileName(filePath, ".umd") : bookMarkInfo.getBookName());
            bookInfo.setPayMode(3);
        } else if (filePath.trim().toLowerCase().endsWith(".epub")) {
            //顺便给书名赋值
            bookInfo.setBookName(TextUtils.isEmpty(bookMarkInfo.getBookName()) ?
                    FileUtils2.getFileName(filePath, ".epub") : bookMarkInfo.getBookName());
            bookInfo.setPayMode(2);
        } else {
            isSuccess = false;
        }
        // Type 3, the path and the cover are set only for recognised extensions, so
        // ReaderFactory's type-3 branches only ever see supported files.
        if (isSuccess) {
            bookInfo.setType(3);
            bookInfo.setFilePath(filePath);
            bookInfo.setImageUrl(bookMarkInfo.getBookCoverImgUrl());
        }
        return isSuccess;
    }

}
