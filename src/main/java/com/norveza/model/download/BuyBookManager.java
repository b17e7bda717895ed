/*
 * Records a finished book purchase: it stores the book as paid, marks every catalog chapter of the
 * book as paid, and saves a bookmark for it. An existing bookmark of type 100, 1, 9 or 13 is
 * reused when found. Otherwise a new type-9 mark is built from the stored book info, with reading
 * position and serialize flag taken from any existing type-9 mark.
 */
package com.norveza.model.download;

import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.support.global.AppLog;

/** 购买后的书籍管理 */
public class BuyBookManager {

    public static void buyBookIsFinished(String bookId, String firstCid, String uid, String serializeFlag,PaymentBookType type)

    {
        AppLog.info("BuyBookManager", "RDO购买buyBookIsFinished,bookId="+bookId+",firstCid="+firstCid);
        BookInfoBean bookInfoBean;
        BookMarkInfo localBookMark;
        // An existing type-9 bookmark supplies the chapter, byte counts, progress and serialize
        // flag used if a new mark is built.
        BookMarkInfo bookMarkInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, 0);
        if (bookMarkInfo != null && bookMarkInfo.getBookType() == 9) {
            localBookMark = bookMarkInfo;
        } else {
            localBookMark = null;
        }

        // Only id, user and pay state are set here. The full record is read back afterwards for
        // the catalog update and the bookmark fields.
        bookInfoBean = new BookInfoBean();
        bookInfoBean.setBookId(bookId);
        bookInfoBean.setUserId(uid);
        // 更新本地购买的数据
        bookInfoBean.setBookPayState(1);
        BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);
    	// 拼装书架对应的书籍信息。
        float progress = -1;
        // Defaults used when no type-9 mark exists: progress -1, zero byte counts, the given first
        // chapter and flag "0".
        int book_pdf_size_total = 0;
        int book_pdf_size_read = 0;
        String cid = firstCid;
        String cName = "";
        String bSerialize_flag = "0";
        BookInfoProvider bookInfoProvider = BookInfoProvider.getInstance();
        bookInfoBean = bookInfoProvider.getBookInfoBean("", bookId, uid);
        
        // 将目录中的所有章节标记为已购买
        BookCatalogDataHelper.getInstance().updateCatalogAllToPaid(uid,bookId,bookInfoBean.getSourceId());
        
        if (localBookMark != null) {
        	bSerialize_flag = localBookMark.getSerializeFlag();
            cid = localBookMark.getChapterId();
            cName = localBookMark.getChapterName();
            book_pdf_size_total = localBookMark.getBookTotalByte();
            book_pdf_size_read = localBookMark.getBookReadByte();
            progress = localBookMark.getPercent();
        }
        
        // 已有这几类书签时直接沿用，否则新建购买本书签
        BookMarkInfo mBookMarkInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, 0);
        BookMarkInfo markInfo = null;
        // A matching existing mark is saved again unchanged, and none of the values gathered above
        // are applied to it.
        if (mBookMarkInfo != null
                && (mBookMarkInfo.getBookType() == 100 || mBookMarkInfo.getBookType() == 1
            ||  mBookMarkInfo.getBookType() == 9  || mBookMarkInfo.getBookType() == 13)) {
            markInfo = mBookMarkInfo;
        }
        if (markInfo == null) {
            markInfo = new BookMarkInfo();
            markInfo.setBookId(bookId);
            markInfo.setUserId(uid);
            markInfo.setBookName(bookInfoBean.getBookName());
            markInfo.setBookType(9);
            markInfo.setBookReadByte(book_pdf_size_read);
            markInfo.setBookTotalByte(book_pdf_size_total);
            markInfo.setBookCoverImgUrl(bookInfoBean.getBookCoverImgUrl());
            markInfo.setChapterId(cid);
            markInfo.setChapterName(cName);
            markInfo.setPercent(progress);
            markInfo.setTotalChapter(bookInfoBean.getBookMaxOid());
            markInfo.setPayMode(String.valueOf(1));
            markInfo.setFormat(bookInfoBean.getFormat());
            // serializeFlag "-1" or "0" maps to "0", "1" and "2" are kept, and any other non-null
            // value leaves the flag unset. Null falls back to the flag from the local mark, or
            // "0".
            if (serializeFlag != null) {
                if ("-1".equals(serializeFlag) || "0".equals(serializeFlag)) {
                    markInfo.setSerializeFlag("0");
                } else if ("1".equals(serializeFlag)) {
                    markInfo.setSerializeFlag("1");
                } else if ("2".equals(serializeFlag)) {
                    markInfo.setSerializeFlag("2");
                }
            } else {
            	markInfo.setSerializeFlag(bSerialize_flag);
            }
        }
        BookMarkInfoManager.getInstance().saveBookMark2(markInfo, true, 1);
    }
}
