/*
 * Declares the operations on stored chapter catalogs, each scoped by user ID, book ID and usually
 * a source or book type. They cover saving and replacing catalog lists, reading chapters by cid or
 * chapter index, counting chapters, and setting paid and downloaded flags for one chapter, a list
 * of chapters or a whole book. Return types mix boolean results, int and long values and catalog
 * beans. Many parameters are adjacent Strings whose order differs between methods, so a swapped
 * argument still compiles.
 */
package com.norveza.database.dao.impl;

import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.database.model.BookCataLog;
import com.norveza.database.model.BookMarkInfo;

import java.util.List;

public interface IBookCatalogDao {

	/**
	 * 存储或更新最新章节信息
	 * 
	 * @param sourceType
	 *            内容所属地址
	 */
	boolean saveOrUpdateCatalog(String userId, String bookId,
			String sourceType, List<ChapterCatalogBean> catalogList,
			boolean isInShelf);

	/** 获取最后的oid */
	int getLastOid(String userId, String bookID, String type);

	/**
	 * 获取数据库中指定地址下的数据
	 * 
	 * @param isFirstGetRecommend
	 *            第一次获取是否缓冲推荐信息
	 */
	List<ChapterCatalogBean> getBookCatalogBeanListFromChapterIndex(
			String userId, String bookId, String sourceType, int startIndex,
			int isFirstGetRecommend);

	/**
	 * 更新本地目录
	 * 
	 * @param isDelOldData
	 *            是否删除本地书籍所有目录重新下载
	 */
	boolean updateCatalogList(String userId, String bookId, String bookType,
			List<ChapterCatalogBean> newCatalogList, boolean isDelOldData);

	/** 删除指定bookId的书籍目录信息 */
	int deleteBookCatalogByBookId(String userId, String bookID,
			String sourceType);

	/**
	 * 根据书籍的bookID和cID去数据库中取出对应的章节信息
	 * 
	 * @param sourceType
	 *            内容所属地址
	 */
	ChapterCatalogBean getBookCatalogByCid(String userId, String bookID,
			String cID, String sourceType);

	/**
	 * 将指定章节更新为已付费状态
	 */
	boolean attachUpdateCatalogToPaid(String userId, String bookId,
			String[] chapterIds);

	/**
	 * 更新所有章节的状态为未下载状态
	 */
	int updateAllCatalogToUnDown(String userId, String bookId);

	/**
	 * 更新所有章节的状态为已下载状态
	 */
	int updateAllCatalogToDown(String userId, String bookId);

	/**
	 * 将指定章节更新为已下载状态
	 */
	int attachUpdateCatalogToDown(String userId, String bookId,
			List<String> paidChapteridList);

	/**
	 * 添加指定范围书架书籍付费章节编号
	 */
	boolean attachUpdateCatalogToPaidOnBookCover(String userId, String bookId,
			List<String> paidChapteridList);

	/**
	 * 获取图书目录
	 */
	List<ChapterCatalogBean> getAllCatalog(String userId, String bookId,
			String bookType);

	/** 根据书籍的bookID和章节的排序，去数据库中取出对应的章节信息 */
	ChapterCatalogBean getBookCatalogByChapterIndex(String userId,
			String bookID, String sourceType, int chapterIndex);

	/** 根据书签列表删除书籍目录 */
	int deleteBookCatalogByList(List<BookMarkInfo> list);

	/**
	 * 根据BookID获取该书已下载的章节个数
	 */
	long getChapterDownLoadCount(String userId, String bookID);

	/**
	 * 根据userId bookId 和 cid 更新catalog的是否下载标志
	 */
	int updateCatalogToDown(String userId, String bookId, String sourceType,
			String cid);

	/**
	 * 根据userId bookId 和cid 更新catalog的免费阅读断点章节是否下载标志
	 */
	int updateCatalogReadHeadToDown(String userId, String bookId,
			String sourceType, String cid);

	/**
	 * 更新catalog特惠类型及预览地址
	 */
	int updateCatalogPayModeAndUrl(String userId, String bookId,
			String sourceType, String cid, int payMode, String url);

	/**
	 * Single-chapter counterpart of updateCatalogListToPaid and updateCatalogAllToPaid, addressed
	 * by cid.
	 */
	int updateCatalogToPaid(String userId, String bookId, String sourceType,
			String cid);

	/**
	 * Takes a start index and a count, whereas getBookCatalogBeanListFromChapterIndex takes a
	 * start index and an int recommendation flag instead of a count.
	 */
	List<ChapterCatalogBean> getBookCatalogListFromChapterIndex(
			String userid, String bookId, String bookType, int startIndex,
			int count);

	/**
	 * Unlike the other update methods, it takes a single BookCataLog model rather than separate
	 * user, book and chapter IDs.
	 */
	int updateCatalogComicsUrls(BookCataLog param1);

	/**
	 * Applies to the whole book, with no chapter ID argument.
	 */
	int updateCatalogAllToPaid(String userId, String bookId, String sourceType);

	/**
	 * The caller supplies the paid value as an int; the other to-paid methods take no flag value.
	 */
	int updateCatalogListToPaid(String userId, String bookId,
			String sourceType, List<String> paidChapterid, int paid);

	/**
	 * Takes the same parameters as getAllCatalog.
	 */
	List<ChapterCatalogBean> getAllChapterCatalog(String userId,
			String bookId, String bookType);

	/**
	 * Differs from getBookCatalogByCid in argument order: here the type comes before cid, there
	 * cID comes before sourceType, and all four are Strings.
	 */
	ChapterCatalogBean getBookCatalogBeanByCid(String userId, String bookId,
			String bookType, String cid);

	/**
	 * Returns a long rather than a boolean.
	 */
	long isDownLoadNorvezaBookCatalog(String userId, String bookId);

	/**
	 * Unlike getChapterDownLoadCount, it also takes a book type.
	 */
	long getChapterCount(String userId, String bookId, String bookType);

	/**
	 * Takes a list of chapter IDs and returns a list of chapter IDs as Strings.
	 */
	public List<String> getNeedDownLoadCidList(String userId, String bookId,
			String bookType, List<String> cids);

}
