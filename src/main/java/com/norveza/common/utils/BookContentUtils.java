/*
 * Turns the reader's BookInfo2 and a Bookmark into a BookMarkInfo record, and hands it either to
 * the shelf sync or to the reading history. It also has helpers that remap book type codes and
 * delete a book's stored data. Every saveBookmarkToShelf and saveBookmarkToHistory overload goes
 * through buildBookMark. That method looks up the stored BookInfoBean, calls createBookMarkInfo
 * for the fixed fields, then adds position, percent and business type from the bookmark. The
 * overloads without bizType pass read type 0, and those with it pass 1.
 */
package com.norveza.common.utils;

import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.utils.FileUtils2;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.bookshelf.bookmark.BookMarkSyncManager;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.readhistory.utils.ReadHistoryManager;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.DbUserInfo;
import com.norveza.model.download.ChapterContentStore;
import com.norveza.support.global.AppLog;
import com.norveza.y4.common.file.ReaderUtils;
import com.norveza.y4.operation.data.BookOperationManager;

import java.io.File;

public class BookContentUtils {

    /**
     * Maps a reader book type to the stored code: 1 and 8 give 9, 2 gives 8, 3 to 6 give 4, 7
     * gives 3, and 9 gives 11. Any other value is logged and returned unchanged; for example, 10
     * returns 10.
     */
    public static int convertBookType(int bookType) {
        int type = bookType;
        switch (bookType) {
            case 1:
            case 8:
                type = 9;
                break;
            case 2:
                type = 8;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                type = 4;
                break;
            case 7:
                type = 3;
                break;
            case 9:
                type = 11;
                break;
            default :
                Log.e("BookContentUtils", "convert error: error booktype " + bookType + ",this error value " +
                        "-1 will be return");
                break;
        }
        return type;
    }

    /**
     * Returns null when bookInfo or its current chapter is null. Fields from BookInfo2 are set
     * first. When dbBookInfo is given, read type, checkup params, format, status, cover, chapter
     * count, author and name are then taken from it, and the stored name replaces the reader's
     * name.
     */
    public static BookMarkInfo createBookMarkInfo(BookInfo2 bookInfo, com.norveza.core.bean.BookInfoBean dbBookInfo) {
        BookMarkInfo bookMarkInfo = null;
        if (bookInfo == null) {
            return bookMarkInfo;
        }
        if (bookInfo.getCurrentChapter() == null) {
            return null;
        }
        bookMarkInfo = new BookMarkInfo();
        // Differs from convertBookType in three ways. Type 1 becomes 1 when isPayFree and 9
        // otherwise. Type 10 becomes 14 and stores getBookDesc as the external id. Type 4 and
        // unknown types leave the book type unset.
        switch (bookInfo.getBookType()) {
            case 1:
                bookMarkInfo.setBookType(bookInfo.isPayFree() ? 1 : 9);
                if (!TextUtils.isEmpty(bookInfo.getCurrentChapter().getName())) {
                    bookMarkInfo.setChapterName(bookInfo.getCurrentChapter().getName());
                }
                break;
            case 2:
                bookMarkInfo.setBookType(8);
                break;
            case 3:
                bookMarkInfo.setBookType(4);
                // Fallback name for type 3. The later chapter-name step replaces it whenever the
                // current chapter has a non-empty name.
                bookMarkInfo.setChapterName("本地书签");
                break;
            case 5:
            case 6:
                final String chapterName = bookInfo.getCurrentChapter().getName();
                bookMarkInfo.setChapterName(TextUtils.isEmpty(chapterName) ? "本地书签" : chapterName);
                bookMarkInfo.setBookType(4);

                break;
            case 7:
                bookMarkInfo.setBookType(3);
                break;
            case 8:
                bookMarkInfo.setBookType(9);
                break;
            case 9:
                bookMarkInfo.setBookType(11);
                break;
            case 10:
                bookMarkInfo.setBookType(14);
                bookMarkInfo.setExternalId(bookInfo.getBookDesc());
                break;
            default:
                break;
        }
        // Only sub types 4, 1 and 5 set a class string; all others leave it unset.
        switch (bookInfo.getBookSubType()) {
            case 4:
                bookMarkInfo.setBookClass("777");
                break;
            case 1:
                bookMarkInfo.setBookClass("667");
                break;
            case 5:
                bookMarkInfo.setBookClass("503");
                break;
            default:
                break;
        }
        // The discount is copied unless the dis type is exactly "7"; a null dis type still copies
        // it.
        if (!TextUtils.equals(bookInfo.getDisType(), "7")) {
            bookMarkInfo.setDiscount(bookInfo.getDiscount());
        }
        bookMarkInfo.setAddTime(bookInfo.getAddTime());
        bookMarkInfo.setBookName(bookInfo.getBookName()); // 只能书名，不能是作者名。
        bookMarkInfo.setSourceId(bookInfo.getPublisher());
        // Local books get a null book id. All others use getBookCover, the same value
        // buildBookMark passes to BookInfoProvider for the lookup.
        if (ReaderUtils.isLocalBook(bookInfo)) {
            // 本地书不记录书籍ID
            bookMarkInfo.setBookId(null);
        } else {
            bookMarkInfo.setBookId(bookInfo.getBookCover());
        }
        bookMarkInfo.setChapterId(bookInfo.getCurrentChapter().getCid());
        // This runs for every type, so a non-empty chapter name overrides the "本地书签" fallback set
        // for types 3, 5 and 6.
        if (!TextUtils.isEmpty(bookInfo.getCurrentChapter().getName())) {
            bookMarkInfo.setChapterName(bookInfo.getCurrentChapter().getName());
        }
        bookMarkInfo.setPayMode(bookInfo.getCurrentChapter().getPayMode());
        DbUserInfo dbUserInfo = AccountManagerProvider.getInstance().getUserInfo();
        // The logged-in account's user id wins. The id stored on bookInfo is used only when the
        // account manager has no user info.
        String userId = dbUserInfo == null ? bookInfo.getUserID() : dbUserInfo.getUserId();
        bookMarkInfo.setUserId(userId);
        bookMarkInfo.setFilePath(bookInfo.getCurrency());
        // Update flag, end flag and catalog update count start at 0 on every record built here.
        bookMarkInfo.setUpdateFlag(0);
        bookMarkInfo.setIsEndFlag(0);
        bookMarkInfo.setCatalogSortAsc(bookInfo.isCatalogSortAsc());
        bookMarkInfo.setCatalogUpdateNum(0);
        bookMarkInfo.setCkey(bookInfo.getCurrentChapter().getContentKey());
        bookMarkInfo.setMonthlyFlag(bookInfo.isBookOffline() ? "1" : "0");
        if (dbBookInfo != null) {
            // buildBookMark later replaces this read type with the one its caller passes.
            bookMarkInfo.setReadType(dbBookInfo.getReadType());
            bookMarkInfo.setCheckupParams(dbBookInfo.getCheckupParams());
            bookMarkInfo.setFormat(dbBookInfo.getFormat());
            bookMarkInfo.setSerializeFlag(dbBookInfo.getBookStatus());
            String url1 = bookInfo.getImageUrl();
            // The reader's image url is preferred; the stored cover url is used only when it is
            // empty.
            if (TextUtils.isEmpty(bookInfo.getImageUrl())) {
                url1 = dbBookInfo.getBookCoverImgUrl();
            }
            bookMarkInfo.setBookCoverImgUrl(url1);
            bookMarkInfo.setTotalChapter(dbBookInfo.getBookMaxOid());
            bookMarkInfo.setAuthor(TextUtils.isEmpty(dbBookInfo.getBookAuthorName())
                    ? bookInfo.getBookAuthor() : dbBookInfo.getBookAuthorName());
            // Overwrites the name taken from bookInfo above, even when the stored name is empty.
            bookMarkInfo.setBookName(dbBookInfo.getBookName());
        }
        return bookMarkInfo;
    }
    /**
     * 保存书签到书架，包含更新本人的书架信息
     *
     * @param bookInfo 书籍信息
     * @param bookmark 书签
     * @param percent  书籍阅读进度
     */
    public static void saveBookmarkToShelf(BookInfo2 bookInfo, Bookmark bookmark, float percent) {
        // Read type 0 and biz type 0. buildBookMark then copies the biz type from the shelf record
        // of the same book when one exists.
        saveToShelf(bookInfo, bookmark, percent, 0, 0);
    }

    /**
     * 保存书签到书架，包含更新本人的书架信息
     *
     * @param bookInfo 书籍信息
     * @param bookmark 书签
     * @param percent  书籍阅读进度
     * @param bizType  业务类型
     */
    public static void saveBookmarkToShelf(BookInfo2 bookInfo, Bookmark bookmark, float percent, int bizType) {
        // Read type 1, so buildBookMark stores the given bizType as it is.
        saveToShelf(bookInfo, bookmark, percent, 1, bizType);
    }

    /**
     * @param bookInfo 书籍信息
     * @param bookmark 书签
     * @param percent  书籍阅读进度
     * @apiNote 保存浏览记录
     */
    public static void saveBookmarkToHistory(BookInfo2 bookInfo, Bookmark bookmark, float percent) {
        // Any Throwable from building or saving is swallowed without logging, so a failed history
        // write never reaches the caller.
        try {
            saveToHistory(bookInfo, bookmark, percent, 0, 0);
        } catch (Throwable e) {
        }
    }

    /**
     * @param bookInfo 书籍信息
     * @param bookmark 书签
     * @param percent  书籍阅读进度
     * @param bizType  业务类型
     * @apiNote 保存浏览记录
     */
    public static void saveBookmarkToHistory(BookInfo2 bookInfo, Bookmark bookmark, float percent, int bizType) {
        try {
            saveToHistory(bookInfo, bookmark, percent, 1, bizType);
        } catch (Throwable e) {
        }
    }

    private static void saveToHistory(BookInfo2 bookInfo, Bookmark bookmark,
                                      float percent, int bookType, int bizType) {
        // Null when createBookMarkInfo returned null, in which case nothing is saved.
        final BookMarkInfo bookMarkInfo = buildBookMark(bookInfo, bookmark, percent, bookType, bizType);
        if (bookMarkInfo != null) {
            ReadHistoryManager.getInstance().saveHistory(bookMarkInfo);
        }
    }

    /**
     * 保存书签到书架，包含更新本人的书架信息
     *
     * @param bookInfo 书籍信息
     * @param bookmark 书签
     * @param percent  书籍阅读进度
     * @param bizType  业务类型
     */
    private static void saveToShelf(BookInfo2 bookInfo, Bookmark bookmark,
                                    float percent, int bookType, int bizType) {
        final BookMarkInfo bookMarkInfo = buildBookMark(bookInfo, bookmark, percent, bookType, bizType);
        if (bookMarkInfo != null) {
            BookMarkSyncManager.getInstance().syncBookMarkByType(bookMarkInfo);
        }
    }

    /**
     * bookInfo must be non-null, because it is read here before createBookMarkInfo's null check.
     * bookmark is read only when a record was built.
     */
    private static BookMarkInfo buildBookMark(BookInfo2 bookInfo, Bookmark bookmark,
                                              float percent, int bookType, int bizType) {
        BookInfoBean dbBookInfo = BookInfoProvider.getInstance().getBookInfoBean(bookInfo.getPublisher(),
                bookInfo.getBookCover(), bookInfo.getUserID());
        BookMarkInfo localInfo = createBookMarkInfo(bookInfo, dbBookInfo);
        if (localInfo != null) {
            AppLog.debug("BookContentUtils", "saveBookMarkInfo" +
                            ":bookName=" + localInfo.getBookName() +
                            ",authorName=" + localInfo.getAuthor() +
                            ",chapterId=" + localInfo.getChapterId() +
                            ",contentKey=" + localInfo.getCkey()
            );
            // Negative offsets are clamped to 0.
            localInfo.setBookReadByte(Math.max(bookmark.getOffset(), 0));
            localInfo.setOffsetType(String.valueOf(bookmark.getType()));
            localInfo.setChapterIndex(bookmark.getChapterIndex());
            // Replaces the stored book's read type with the caller's value: 0 from the overloads
            // without bizType, 1 from those with it.
            localInfo.setReadType(bookType);
            if (1 == bookType) {
                localInfo.setBizType(bizType);
            } else if (dbBookInfo != null) {
                BookMarkInfo tempShelfInfo = BookMarkInfoManager.getInstance().
                        getBookMarkInfo2(dbBookInfo.getBookId(), 1);
                if (tempShelfInfo != null) {
                    localInfo.setBizType(tempShelfInfo.getBizType());
                }
            }
            // A non-zero percent is scaled by 100, so 0.5 is stored as 50. Exactly 0 is stored as
            // 0 only while the chapter index is below 0; otherwise it becomes 0.01.
            if (percent == 0f) {
                if (bookmark.getChapterIndex() < 0) {
                    localInfo.setPercent(0f);
                } else {
                    localInfo.setPercent(0.01f);// 已进入章节时进度不记为0
                }
            } else {
                localInfo.setPercent(percent * 100);
            }
            // When the current chapter had no cid, the bookmark's chapter index is used as text;
            // for example, index 3 gives "3".
            if (TextUtils.isEmpty(localInfo.getChapterId())) {
                localInfo.setChapterId(String.valueOf(bookmark.getChapterIndex()));
            }
            return localInfo;
        }
        return null;
    }

    /**
     * 删除书籍数据，包含书籍内容、目录、操作
     */
    public static void deleteBookData(String userId, String sourceId, String bookId) {
        // 删除内容
        deleteFileQuietly(ChapterContentStore.CHAPTER_DIR + sourceId + "/" + bookId);
        // Each store below takes the same three ids but in its own parameter order, so keep them
        // matched when editing.
        deleteFileQuietly(ChapterContentStore.CHAPTER_HEAD_DIR + sourceId + File.separator + bookId + File.separator);

        // 删除书籍
        BookInfoProvider.getInstance().delBookInfo(bookId, userId, sourceId);

        // 删除操作
        BookOperationManager.getInstance().deleteBookOperations(sourceId, userId, bookId);

        // 删除目录
        BookCatalogDataHelper.getInstance().deleteBookCatalogByBookId(bookId, userId, sourceId);
    }

    /**
     * A null or empty path is ignored; anything else is handed to FileUtils2.deleteFile.
     */
    public static void deleteFileQuietly(String path) {
        if (!TextUtils.isEmpty(path)) {
            FileUtils2.deleteFile(new File(path));
        }
    }
}
