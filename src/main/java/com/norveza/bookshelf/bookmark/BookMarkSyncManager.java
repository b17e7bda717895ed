/*
 * Reconciles an incoming bookmark with the up to two bookmarks stored per book, one with read type
 * 0 and one with read type 1. Each sync method first loads both stored types through
 * BookMarkInfoManager and then picks a branch by which of them exist. In most branches it writes
 * cloned copies, so the incoming content reaches both types while the stored timestamps are kept
 * where needed. When the matching type is missing, ReadHistoryManager can supply a cached record,
 * looked up by the key that buildKey forms. The singleton holds no state, so calls do not need to
 * come in any order.
 */
package com.norveza.bookshelf.bookmark;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.readhistory.utils.ReadHistoryManager;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.support.global.AppLog;

public class BookMarkSyncManager {

    private static BookMarkSyncManager instance;
    private static final String TAG = BookMarkSyncManager.class.getSimpleName();

    /**
     * Creates the single instance lazily on first call. The class lock is taken only while it is
     * still null.
     */
    public static BookMarkSyncManager getInstance() {
        if (instance == null) {
            synchronized (BookMarkSyncManager.class) {
                if (instance == null) {
                    instance = new BookMarkSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Forms the history lookup key as bookId, an underscore, then the type; for example "abc" with
     * type 1 gives "abc_1". It returns "" for an empty id or for any type other than 0 or 1.
     */
    public static String buildKey(String bookId, int readType) {
        if (TextUtils.isEmpty(bookId)) {
            return "";
        }
        if (readType != 0 && readType != 1) {
            return "";
        }
        return bookId + "_" + readType;
    }

    /**
     * Type 0 wins: the type 1 record is returned only when no type 0 record exists, and null when
     * neither exists.
     */
    public static BookMarkInfo findBookMark(String bookId) {
        BookMarkInfo bookD = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, 0);
        if (bookD != null) {
            return bookD;
        }
        BookMarkInfo bookT = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, 1);
        if (bookT != null) {
            return bookT;
        }

        return null;
    }

    public void syncBookMarkByType(BookMarkInfo bookMark) {
        String bookId = bookMark.getBookId();
        int typeRead = bookMark.getReadType();
        int chapterIdx = bookMark.getChapterIndex();

        //查询出本地数据
        BookMarkInfo bookD = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, 0);
        BookMarkInfo bookT = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, 1);

        // Neither type is stored yet. A history record under the same id and type replaces the
        // incoming object. Whichever object ends up used has its add time set in place, so the
        // caller's instance or the cached one is changed.
        if (bookD == null && bookT == null) {
            //本地当前两种类型都没有，查找是否有历史记录中有
            BookMarkInfo cachedBook = ReadHistoryManager.getInstance().findBookMarkByUniqueId(buildKey(bookId, typeRead));
            if (cachedBook != null) {
                bookMark = cachedBook;
            }
            bookMark.setAddTime(CommonUtils.currentTimeSeconds());
            BookMarkInfoManager.getInstance().saveBookMark2(bookMark, true, 1);
            AppLog.error(BookMarkSyncManager.class.getSimpleName(), "两个都没");
        } else if (bookD != null && bookT != null) {
            //本地两种都存在

            if (chapterIdx < bookD.getChapterIndex() || chapterIdx < bookT.getChapterIndex()) {
                return;
            }

            // Both copies take the incoming content. The type 0 copy keeps its stored update and
            // add times and is saved with false. The type 1 copy gets the current time as update
            // time and is saved with true. For types other than 0 or 1 this branch writes nothing.
            if (typeRead == 1) {
                //有存听
                BookMarkInfo newBookMarkD = bookMark.cloneNewInstance();
                BookMarkInfo bookMarkInfoT = bookMark.cloneNewInstance();

                newBookMarkD.setReadType(0);
                newBookMarkD.setUpdateTime(bookD.getUpdateTime());
                newBookMarkD.setAddTime(bookD.getAddTime());
                BookMarkInfoManager.getInstance().saveBookMark2(newBookMarkD, false, 2);

                bookMarkInfoT.setReadType(1);
                bookMarkInfoT.setUpdateTime(CommonUtils.currentTimeSeconds());
                bookMarkInfoT.setAddTime(bookT.getAddTime());
                BookMarkInfoManager.getInstance().saveBookMark2(bookMarkInfoT, true, 2);
                AppLog.error(TAG, "两个都有存听");
            } else if (typeRead == 0) {
                //有存读

                BookMarkInfo newBookMarkD = bookMark.cloneNewInstance();
                BookMarkInfo bookMarkInfoT = bookMark.cloneNewInstance();

                newBookMarkD.setReadType(0);
                newBookMarkD.setUpdateTime(CommonUtils.currentTimeSeconds());
                newBookMarkD.setAddTime(bookD.getAddTime());
                BookMarkInfoManager.getInstance().saveBookMark2(newBookMarkD, true, 2);

                bookMarkInfoT.setReadType(1);
                bookMarkInfoT.setUpdateTime(bookT.getUpdateTime());
                bookMarkInfoT.setBizType(bookT.getBizType());
                bookMarkInfoT.setAddTime(bookT.getAddTime());
                BookMarkInfoManager.getInstance().saveBookMark2(bookMarkInfoT, false, 2);
                AppLog.error(TAG, "两个都有存读");
            }

        } else if ((bookD != null && bookMark.getReadType() == 0) || (bookT != null && bookMark.getReadType() == 1)) {
            //本地有其中一个类型，且类型一致
            BookMarkInfoManager.getInstance().saveBookMark2(bookMark, true, 2);
            AppLog.error(TAG, "同类型");
        } else {
            //本地有其中一个类型，但是类型不一致
            BookMarkInfo cachedBook = ReadHistoryManager.getInstance().findBookMarkByUniqueId(buildKey(bookId, typeRead));
            // These checks read the type of the cached record when one replaced the incoming
            // object, not the type that was passed in.
            if (cachedBook != null) {
                bookMark = cachedBook;
            }
            if (bookD != null && bookT == null && bookMark.getReadType() == 1) {
                //存听在前，存读在后
                BookMarkInfo bookMarkInfoT1 = bookMark.cloneNewInstance();
                BookMarkInfo bookMarkInfoT2 = bookMark.cloneNewInstance();
                bookMarkInfoT1.setAddTime(CommonUtils.currentTimeSeconds());
                bookMarkInfoT1.setReadType(1);
                BookMarkInfoManager.getInstance().saveBookMark2(bookMarkInfoT1, true, 1);

                bookMarkInfoT2.setUpdateTime(bookD.getUpdateTime());
                bookMarkInfoT2.setReadType(0);
                bookMarkInfoT2.setAddTime(bookD.getAddTime());
                BookMarkInfoManager.getInstance().saveBookMark2(bookMarkInfoT2, false, 2);
                AppLog.error(TAG, "交叉听");
            }

            if (bookD == null && bookT != null && bookMark.getReadType() == 0) {
                //存读在前，存听在后
                BookMarkInfo bookMarkInfoD1 = bookMark.cloneNewInstance();
                BookMarkInfo bookMarkInfoD2 = bookMark.cloneNewInstance();

                bookMarkInfoD1.setReadType(0);
                bookMarkInfoD1.setAddTime(CommonUtils.currentTimeSeconds());
                BookMarkInfoManager.getInstance().saveBookMark2(bookMarkInfoD1, true, 1);

                bookMarkInfoD2.setUpdateTime(bookT.getUpdateTime());
                bookMarkInfoD2.setBizType(bookT.getBizType());
                bookMarkInfoD2.setAddTime(bookT.getAddTime());
                bookMarkInfoD2.setReadType(1);
                BookMarkInfoManager.getInstance().saveBookMark2(bookMarkInfoD2, false, 2);
                AppLog.error(TAG, "交叉读");
            }
        }

    }

    /**
     * Unlike syncBookMarkByType, this changes the passed object in place and writes it under the
     * one type that is already stored, keeping that record's times. It does nothing when both
     * types, or neither type, are stored, or when the incoming type matches the stored one.
     */
    public void syncCrossReadMark(BookMarkInfo bookMark) {
        String bookId = bookMark.getBookId();

        //查询出本地数据
        BookMarkInfo bookD = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, 0);
        BookMarkInfo bookT = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, 1);

        if (bookD != null && bookT == null && bookMark.getReadType() == 1) {
            //本地仅有读类型，传入为听类型，按读类型保存
            bookMark.setUpdateTime(bookD.getUpdateTime());
            bookMark.setAddTime(bookD.getAddTime());
            bookMark.setReadType(0);
            BookMarkInfoManager.getInstance().saveBookMark2(bookMark, false, 2);
            AppLog.error(TAG, "交叉听");
        }

        if (bookD == null && bookT != null && bookMark.getReadType() == 0) {
            //本地仅有听类型，传入为读类型，按听类型保存
            bookMark.setUpdateTime(bookT.getUpdateTime());
            bookMark.setBizType(bookT.getBizType());
            bookMark.setAddTime(bookT.getAddTime());
            bookMark.setReadType(1);
            BookMarkInfoManager.getInstance().saveBookMark2(bookMark, false, 2);
            AppLog.error(TAG, "交叉读");
        }
    }


}
