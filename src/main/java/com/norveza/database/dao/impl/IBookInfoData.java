/*
 * Declares the book-information store. It covers loading and saving book records and beans,
 * per-book auto-buy state with gold and percentage free-read values, browsing history, download
 * counts, catalog-update flags and discount-driven catalog checks. Nearly every method is keyed by
 * user ID and book ID, passed as Strings in an order that varies between methods.
 */
package com.norveza.database.dao.impl;

import com.norveza.common.bookmark.bean.BookmarkUpdateItem;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.model.BookInfo;
import com.norveza.model.bean.BookInfo2;
import com.norveza.model.bean.gson.BookDiscountAndPrivilegeData;

import java.util.List;

public interface IBookInfoData {
	/**
	 * Takes the book ID before the user ID, like getBookInfo, updateFreeReadActInfo and
	 * clearEpubKey; most other methods take the user ID first.
	 */
	BookInfoBean getNorvezaBookInfo(String bookId, String userId);

	void saveBookInfo(BookInfo2 bookInfo);

	/** 获取书籍Bean */
	BookInfoBean getBookInfoBean(String userId, String bookId, String type);

	/** 获取书籍 */
	BookInfo getBookInfo(String bookId, String sourceType, String userId);

	/** 设置本月有阅读记录 */
	void setMonthlyRead(String userId, String bookId);

	/** 查询自动购买的全部书籍BookInfoBean */
	List<BookInfoBean> getAllAutoBuyBook(String userId, boolean isAsc);

	/** 更新一条自动购买的状态 */
	void updateAutoBuyBookAllState(String userId, String bookId, String state, int goldFreeRead, int percetagefreeread);

	/** 更新了一条自动购买的状态 */
	void updateAutoBuyBookState(String userId, String bookId, int goldFreeRead, int percetagefreeread);

	/** 更新一条指定类型书籍的自动购买状态 */
	void updateAutoBuyBookState(String userId, String bookId, String bookType, int percetagefreeread);

	/** 更新一条自动购买的状态 */
	void updateAutoBuyUIBookState(String userId, String bookId, String bookType, int percetagefreeread);

	/** 更新一组自动购买的状态 */
	void updateAutoBuyBookListAllState(List<String> bookIdList, String userId, int goldFreeRead, int percetagefreeread);

	/** 查询所有自动购买的书籍<br/> */
	List<BookInfo> getAllAutoBuyBookInfo(String userId, boolean isNoContainsBookShelf);

	/** 获取当前用户的浏览历史纪录数据 */
	List<BookInfoBean> getBrowsingHistorys(String userId);

	/**
	 * 清楚特定类型的书籍
	 * 
	 * @param type
	 *            ：为空时，清楚全部类型
	 */
	void delBookInfo(String userId, String bookId, String type);

	/**
	 * Takes the user ID first and no type argument, unlike getBookInfoBean.
	 */
	BookInfoBean getShenMaBookInfoBean(String userId, String bookId);

	/** 获取书籍列表 */
	List<BookInfoBean> getNorvezaBookInfoList();

	/** 获取付费书籍列表 */
	List<BookInfoBean> getNorvezaBookInfoList(String userId);

	/** 根据书籍id更新下载数 */
	int updateDownCount(String userId, String bookId, int downCount);

	/** 根据书籍id列表获取书籍信息 */
	List<BookInfoBean> getBookInfoOfNorvezaBookMark(String userId, List<String> bookIds);

	/** 更新删除目录标志 */
	void updateNorvezaDelCatalogFlag(String userId, String bookId, int flag);

	/** 全文缓存或全本缓存是否需要更新目录 */
	void callBookCatalogNeedUpdate(String userId, List<BookmarkUpdateItem> list);

	/** 根据特惠信息判断是否需要更新目录 */
	void callCatalogNeedUpdateForDiscount(String userId, List<BookDiscountAndPrivilegeData> sqInfos, List<BookInfoBean> bookList);

	/**
	 * Single-book overload of callBookCatalogNeedUpdate; the other overload takes a list of
	 * BookmarkUpdateItem entries.
	 */
	void callBookCatalogNeedUpdate(String userId, String bookId);

	/**
	 * Returns an int, unlike saveBookInfo, which returns nothing and takes a BookInfo2.
	 */
	int saveOrUpdateBookInfo(BookInfoBean bookInfoBean);

	/** 获取咪咕书籍信息列表 */
	List<BookInfoBean> getMiguUselessBookInfoList(String userId);

	/** 更新免费阅读活动信息 */
	int updateFreeReadActInfo(String bookId, String userId, boolean isDigiestPrice);

	/**
	 * Uses the same bookId-first order as getNorvezaBookInfo.
	 */
	boolean clearEpubKey(String bookID, String userId);

}
