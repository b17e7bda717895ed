/*
 * Stores and reads one book's chapter catalog for one user through an ORMLite DAO that
 * BookCatalogTableManager resolves from the user id and book id. A method that gets no DAO returns
 * a neutral value (false, 0, -1 or null) without touching the database. Most filters match
 * book_id, source_id and user_id, and most of them turn a null or empty source id into "". Two
 * private copy helpers convert between the stored BookCataLog rows and the ChapterCatalogBean
 * objects that callers see. The write paths do a full replace, an incremental merge, or
 * single-column updates of pay, download and comic state. Failures are caught and logged, then
 * mapped to the same neutral results.
 */
package com.norveza.database.dao.impl;

import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.CommonUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.TimeMarkRecorder;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.BookCataLog;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.support.global.AppLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 目录分表的数据库操作类
 */
public class BookCataLogSubTableDao extends BaseDao implements IBookCatalogDao {

	private static final String TAG = CommonUtils
			.addSqPrefix("BookCataLogDbDao");

	/**
	 * Column that getLastOid sorts on to find the highest oid; the other queries spell the same
	 * column as the literal "oid".
	 */
	private final String COLUMN_NAME_OID = "oid";

	/**
	 * 更新目录在数据库的数据：删除旧目录后写入新目录，并保留旧目录的下载状态
	 */
	@Override
	public boolean saveOrUpdateCatalog(final String uid, final String bookId,
                                       final String sourceId, final List<ChapterCatalogBean> catalog, boolean isNeedNotify) {
		try {
			// The DAO is resolved for this user and book on each call. Without one, nothing is
			// written and false is returned; otherwise the whole replace runs inside the Callable
			// handed to openTransactionManager.
			final RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager
					.getDao(uid, bookId);
			if (mDao == null) {
				return false;
			} else {
				// A SQLException thrown out of openTransactionManager reaches the outer catch and
				// gives false. The counters inside the callable are only logged, so a true result
				// does not say how many rows were inserted.
				openTransactionManager(
						NorvezaDatabaseHelper.getHelper(NorvezaApplication
								.getContext()),
						new Callable<Void>() {

							@Override
							public Void call() throws Exception {

								TimeMarkRecorder timeMarkRecorder = new TimeMarkRecorder();
								// The marks below label each phase for the timing recorder; they
								// carry only log text and do not steer control flow.
								timeMarkRecorder.start();
								// 书籍已被删除时，内容地址变化的已下载章节需要重新下载
								BookInfoBean norvezaBookInfo = BookInfoProvider
										.getInstance().getNorvezaBookInfo(bookId,
												uid);
								// isDelNorvezaBook is true only when stored book info exists and
								// its delete flag is exactly 1. Missing book info leaves it false,
								// so download states are then carried over without the url check.
								boolean isDelNorvezaBook = false;
								if (norvezaBookInfo != null
										&& (norvezaBookInfo.getDeleteFlag() == 1)) {
									isDelNorvezaBook = true;
								}

								// 组装旧数据HashMap
								List<ChapterCatalogBean> oldList = BookCatalogDataHelper
										.getInstance().getAllCatalog(uid,
												bookId, sourceId, false);
								timeMarkRecorder
										.mark("查询旧数据"
												+ (oldList == null ? "null"
														: oldList.size()));

								// Keys the old rows by chapter id so each incoming item finds its
								// predecessor with one lookup; if two old rows share a chapter id,
								// the later one in the list wins. oldMap stays null for a null or
								// empty old list, which turns off the carry-over branch below.
								Map<String, ChapterCatalogBean> oldMap = null;
								if (oldList != null && oldList.size() > 0) {
									oldMap = new HashMap<String, ChapterCatalogBean>(
											16);
									for (ChapterCatalogBean catalogBean : oldList) {
										oldMap.put(catalogBean.getChapterId(),
												catalogBean);
									}
								}
								if (oldList != null) {
									oldList.clear();
								}
								timeMarkRecorder.mark("组装旧数据");

								// 删除原有目录
								DeleteBuilder<BookCataLog, Integer> deleteBuilder = mDao
										.deleteBuilder();

								// The delete must follow the read above, because the download
								// states carried over below exist only in those old rows. Rows are
								// matched on book, user and source, and an empty or null sourceId
								// matches rows stored with source_id "".
								Where<BookCataLog, Integer> deleteWhere = deleteBuilder
										.where();
								deleteWhere.eq("book_id", bookId);
								if (TextUtils.isEmpty(sourceId)) {
									deleteWhere.and().eq("source_id", "");
								} else {
									deleteWhere.and().eq("source_id", sourceId);
								}
								deleteWhere.and().eq("user_id", uid);
								deleteBuilder.delete();

								// This flag is computed after the delete but from the map built
								// before it, so the loop still sees the old download states.
								boolean isOldCatalogNotNull = oldMap != null
										&& oldMap.size() > 0;
								timeMarkRecorder
										.mark("删除旧数据" + isOldCatalogNotNull);

								BookCataLog temp;

								// successNum counts inserted rows, hasDownNum counts chapters
								// whose downloaded state was carried over, and needDelNum counts
								// those reset because their content url changed; all three are
								// only logged.
								int successNum = 0;
								int hasDownNum = 0;
								int needDelNum = 0;

								// Each incoming item becomes a new row; the steps before the
								// insert decide which download_state it is stored with.
								for (ChapterCatalogBean catalogBean : catalog) {

									// A null or empty source id is replaced with "" on the
									// caller's bean, so the row matches the source_id "" filters
									// used by most reads and updates here.
									if (catalogBean != null
											&& TextUtils.isEmpty(catalogBean
													.getSourceId())) {
										catalogBean.setSourceId("");
									}
									// Carry-over applies only when old rows exist and the item has
									// a non-empty chapter id that is present among them.
									if (isOldCatalogNotNull
											&& catalogBean != null) {
										if (!TextUtils.isEmpty(catalogBean
												.getChapterId())
												&& oldMap != null
												&& oldMap.containsKey(catalogBean
														.getChapterId())) {
											ChapterCatalogBean existBook = oldMap
													.get(catalogBean
															.getChapterId());
											Integer downloadState = existBook
													.getDownloadState();
											// Only a stored state of exactly 1 is carried over;
											// otherwise the item keeps the state it came with.
											// Example: old chapter c7 with state 1 and a new c7
											// with state 0 is saved with state 1 and counted in
											// hasDownNum.
											if (downloadState != null && 1 == downloadState) {
												catalogBean
														.setDownloadState(1);
												++hasDownNum;
												Log.e("BookCataLogDao",
														"save has download cid = "
																+ catalogBean
																		.getChapterId());
												// For a book whose delete flag is 1, a downloaded
												// chapter whose new content url is non-null and
												// differs from the stored one is reset to 0 and
												// counted in needDelNum, so it will be fetched
												// again. Example: stored url A and new url B give
												// state 0; a null new url keeps state 1.
												if (isDelNorvezaBook) {
													if (catalogBean
															.getChapterContentUrl() != null
															&& !catalogBean
																	.getChapterContentUrl()
																	.equals(existBook
																			.getChapterContentUrl())) {
														catalogBean
																.setDownloadState(0);
														needDelNum++;
														Log.e("BookCataLogDao",
																"save need del cid = "
																		+ catalogBean
																				.getChapterId());
													}
												}
											}
										}
									}

									// A fresh entity is filled from the bean; the copy helper
									// fills and returns the same object it was given.
									temp = new BookCataLog();
									temp = dealBookCataLogBeanTransformBookCataLog(
											catalogBean, temp);
									// create returns the number of rows inserted, and the sum
									// feeds only the log line.
									successNum += mDao.create(temp);
								}

								timeMarkRecorder.mark("插入新数据" + successNum);

								timeMarkRecorder.computeIntervals();
								Log.i("BookCataLogDao",
										"saveOrUpdateCatalog() totalNum = "
												+ successNum
												+ " ,hasDownNum="
												+ hasDownNum
												+ ",needDelNum=" + needDelNum);
								return null;
							}

						});
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 章节目录的增量保存
	 */
	@Override
	public boolean updateCatalogList(final String uid, final String bookId,
                                     final String sourceId, final List<ChapterCatalogBean> catalog,
                                     boolean isNeedNotify) {
		AppLog.error("devuser", "增量更新:");
		try {
			// Unlike saveOrUpdateCatalog, nothing is deleted here: chapters already stored are
			// updated in place and the rest are inserted, all inside the callable given to
			// openTransactionManager.
			final RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager
					.getDao(uid, bookId);
			if (mDao == null) {
				return false;
			} else {
				openTransactionManager(
						NorvezaDatabaseHelper.getHelper(NorvezaApplication
								.getContext()),
						new Callable<Void>() {

							@Override
							public Void call() {
								AppLog.error("devuser", "需要更新的目录总条数："
										+ catalog.size());
								// Gathers the incoming chapter ids so that only the matching old
								// rows are loaded, not the whole catalog.
								List<String> chapterIds = new ArrayList<String>();
								for (ChapterCatalogBean catalogBean : catalog) {
									chapterIds.add(catalogBean.getChapterId());
								}
								// 组装旧数据HashMap
								QueryBuilder<BookCataLog, Integer> queryBuilder = mDao
										.queryBuilder();
								List<BookCataLog> oldList = null;
								Where<BookCataLog, Integer> queryWhere = queryBuilder
										.where();
								try {
									queryWhere.eq("book_id", bookId);
									// The literal string "null" is treated like an empty source id
									// here, as in getLastOid, so both queries select the same
									// rows.
									queryWhere
											.and()
											.eq("source_id",
													!TextUtils
															.isEmpty(sourceId)
															&& !"null"
																	.equals(sourceId) ? sourceId
															: "");
									queryWhere.and().eq("user_id", uid);
									queryWhere.and().in("chapter_id", chapterIds);
									oldList = queryBuilder.query();
								} catch (SQLException e) {
									e.printStackTrace();
								}

								Map<String, BookCataLog> oldMap = null;

								// Keys the loaded rows by chapter id for the match test in the
								// loop; a duplicate id keeps the later row.
								if (oldList != null && oldList.size() > 0) {
									oldMap = new HashMap<String, BookCataLog>(
											16);
									for (BookCataLog catalogBean : oldList) {
										oldMap.put(catalogBean.getChapterId(),
												catalogBean);
									}
								}
								if (oldList != null) {
									oldList.clear();
								}

								int successUpdateNum = 0;
								int successCreateNum = 0;
								BookCataLog temp;
								boolean isOldCatalogNotNull = oldMap != null
										&& oldMap.size() > 0;
								AppLog.error("devuser",
										"old catalog modify size:"
												+ (oldMap != null ? oldMap
														.size() : 0));
								// The highest stored oid is read once before the loop and then
								// advanced locally for each inserted chapter. getLastOid resolves
								// its own DAO and uses the same book, user and source filter.
								int lastOid = getLastOid(uid, bookId, sourceId);
								AppLog.error(TAG, "old catalog's last oid:"
										+ lastOid);
								for (ChapterCatalogBean catalogBean : catalog) {
									// A matching row is updated field by field on the loaded
									// entity, so its _id, oid, download state and any other column
									// not set here keep their stored values.
									if (isOldCatalogNotNull
											&& !TextUtils.isEmpty(catalogBean
													.getChapterId())
											&& oldMap
													.containsKey(catalogBean
															.getChapterId())) {
										temp = oldMap.get(catalogBean
												.getChapterId());
										// Book id, source id and chapter name are overwritten only
										// with non-empty values. The fields set after them are
										// copied as given, even when null or zero.
										if (!TextUtils.isEmpty(catalogBean
												.getBookId())) {
											temp.setBookId(catalogBean
													.getBookId());
										}
										if (!TextUtils.isEmpty(catalogBean
												.getSourceId())) {
											temp.setSourceId(catalogBean
													.getSourceId());
										}
										if (!TextUtils.isEmpty(catalogBean
												.getChapterName())) {
											temp.setChapterName(catalogBean
													.getChapterName());
										}
										temp.setTrialChapterState(catalogBean
												.getTrialChapter());
										temp.setChapterId(catalogBean
												.getChapterId());
										temp.setVolumeId(catalogBean
												.getVolumeId());
										temp.setChapterState(catalogBean
												.getChapterState());
										temp.setPayMode(catalogBean.getPayMode());
										temp.setChapterPrice(catalogBean
												.getChapterPrice());
										temp.setPayState(catalogBean
												.getPayState());
										temp.setPayType(catalogBean.getPayType());
										temp.setChapterContentUrl(catalogBean
												.getChapterContentUrl());
										temp.setChapterSourceUrl(catalogBean
												.getChapterSourceUrl());
										temp.setChapterWordCount(catalogBean
												.getChapterWordCount());
										temp.setReadHeadUrl(catalogBean
												.getReadHeadUrl());
										temp.setAuthorWordsUrl(catalogBean
												.getAuthorWordsUrl());
										temp.setOriginalPrice(catalogBean
												.getOriginalPrice());
										temp.setShelf(catalogBean.getShelf());
										temp.setUpdateType(catalogBean
												.getUpdateType());
										temp.setCheckupParam(catalogBean
												.getCheckupParams());
										// update writes the entity back by its id and returns the
										// number of rows changed, which is summed for the log.
										successUpdateNum += mDao.update(temp);
									} else {
										// A new chapter with a missing source id is stored with
										// "", so later source_id filters find it.
										if (TextUtils.isEmpty(catalogBean
												.getSourceId())) {
											catalogBean.setSourceId("");
										}
										// Only chapters with chapter_state 1 get a new oid; others
										// keep whatever oid the bean carries. Example: with
										// lastOid 120 and three new state-1 chapters, they receive
										// 121, 122 and 123 in list order.
										if (catalogBean.getChapterState() == 1) {
											lastOid++;
											catalogBean.setOId(lastOid);
										}
										temp = new BookCataLog();
										temp = dealBookCataLogBeanTransformBookCataLog(
												catalogBean, temp);
										successCreateNum += mDao.create(temp);
									}
								}
								AppLog.error("devuser", "real update num:"
										+ successUpdateNum);
								AppLog.error("devuser", "real create num:"
										+ successCreateNum);

								return null;
							}

						});
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	public int getLastOid(String uid, String bookId, String sourceId) {
		// Returns the oid of the row with the highest oid for this book, user and source. It gives
		// 0 when there is no DAO, no row, or the query fails. Sorting descending with a limit of 1
		// reads a single row instead of the whole catalog.
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return 0;
		}
		QueryBuilder<BookCataLog, Integer> queryBuilder = mDao.queryBuilder();
		List<BookCataLog> oldList = null;
		Where<BookCataLog, Integer> queryWhere = queryBuilder.where();
		try {
			queryWhere.eq("book_id", bookId);
			queryWhere.and().eq(
					"source_id",
					!TextUtils.isEmpty(sourceId) && !"null".equals(sourceId) ? sourceId
							: "");
			queryWhere.and().eq("user_id", uid);
			queryBuilder.orderBy(COLUMN_NAME_OID, false);
			queryBuilder.limit(1L);
			oldList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (oldList != null && oldList.size() > 0) {
			return oldList.get(0).getOId();
		}
		return 0;
	}

	/**
	 * 更新章节的漫画图片地址和画质
	 */
	@Override
	public int updateCatalogComicsUrls(BookCataLog catalog) {
		// Writes only comicsUrls and picQuality on the row that matches the entity's book, source,
		// user and chapter ids. Returns the number of rows updated, or 0 with no DAO or on a
		// SQLException.
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(
				catalog.getUserId(), catalog.getBookId());
		if (mDao == null) {
			return 0;
		}
		UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao
				.updateBuilder();
		try {
			Where<BookCataLog, Integer> where = updateBuilder.where();
			where.eq("book_id", catalog.getBookId());
			// An empty source id is replaced with "" on the caller's own entity before it goes
			// into the filter.
			if (TextUtils.isEmpty(catalog.getSourceId())) {
				catalog.setSourceId("");
			}
			where.and().eq("source_id", catalog.getSourceId());
			where.and().eq("user_id", catalog.getUserId());
			where.and().eq("chapter_id", catalog.getChapterId());
			updateBuilder.updateColumnValue("comicsUrls",
					catalog.getComicsUrls());
			updateBuilder.updateColumnValue("picQuality",
					catalog.getPicQuality());
			int updates = updateBuilder.update();
			return updates;
		} catch (SQLException e) {
			AppLog.debug(TAG, e.getMessage());
			return 0;
		}
	}

	/**
	 * 批量更新章节的漫画图片地址和画质
	 */
	public int updateCatalogComicsUrls(final String bookId,
			final String sourceId, final String uid,
			final List<BookCataLog> catalog) {

		// Returns 0 when there is no DAO or the list is null or empty. Otherwise it returns the
		// list size, which counts the items handed in, not the rows matched.
		final RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(
				uid, bookId);
		if (mDao == null || catalog == null || catalog.isEmpty()) {
			return 0;
		} else {
			try {
				openTransactionManager(NorvezaDatabaseHelper
						.getHelper(NorvezaApplication.getContext()),
						new Callable<Void>() {

							@Override
							public Void call() {
								try {
									// Each item gets its own UpdateBuilder, with its own filter on
									// the item's ids and its own column values.
									for (BookCataLog cacheCatalog : catalog) {
										UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao
												.updateBuilder();
										Where<BookCataLog, Integer> where = updateBuilder
												.where();
										where.eq("book_id",
												cacheCatalog.getBookId());
										// The method's sourceId decides whether the item's source
										// id is set to "". The filter then uses the item's own
										// source id, which stays as it was when sourceId is
										// non-empty.
										if (TextUtils.isEmpty(sourceId)) {
											cacheCatalog.setSourceId("");
										}
										where.and().eq("source_id",
												cacheCatalog.getSourceId());
										where.and().eq("user_id",
												cacheCatalog.getUserId());
										where.and().eq("chapter_id",
												cacheCatalog.getChapterId());
										updateBuilder.updateColumnValue(
												"comicsUrls",
												cacheCatalog.getComicsUrls());
										updateBuilder.updateColumnValue(
												"picQuality",
												cacheCatalog.getPicQuality());
										updateBuilder.update();
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}

								return null;
							}

						});

			} catch (SQLException e) {
				AppLog.debug(TAG, e.getMessage());
				return 0;
			}
			return catalog.size();
		}
	}

	/**
	 * 将全书籍目录设置为已购
	 */
	@Override
	public int updateCatalogAllToPaid(String uid, String bookId,
			String sourceId) {
		// Sets pay_state to 1 on every row of this book and user whose source_id is "". Returns
		// the number of rows changed, or 0 with no DAO or on a SQLException.
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return 0;
		}
		UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao
				.updateBuilder();
		try {
			Where<BookCataLog, Integer> where = updateBuilder.where();
			where.eq("book_id", bookId);
			where.and().eq("user_id", uid);
			where.and().eq("source_id", "");
			updateBuilder.updateColumnValue("pay_state", 1);
			int updates = updateBuilder.update();
			return updates;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 更新目录数据的payMode字段和章节内容地址
	 * 
	 * @param bookId
	 *            书籍id
	 * @param sourceId
	 *            书籍渠道id
	 * @param uid
	 *            用户id
	 * @param payMode
	 *            需要更新的payMode
	 * @param chapterId
	 *            章节id
	 * @return 更新数量
	 */
	@Override
	public int updateCatalogPayModeAndUrl(String bookId, String sourceId,
			String uid, String chapterId, int payMode,
			String chapterContentUrl) {
		// Writes pay_mode and chapter_content_url for one chapter and returns the number of rows
		// changed, also logged. A null sourceId matches source_id "".
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return 0;
		}
		UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao
				.updateBuilder();
		try {
			Where<BookCataLog, Integer> where = updateBuilder.where();
			where.eq("book_id", bookId);
			where.and().eq("user_id", uid);
			String tempSourceId = sourceId == null ? "" : sourceId;
			where.and().eq("source_id", tempSourceId);
			where.and().eq("chapter_id", chapterId);
			updateBuilder.updateColumnValue("pay_mode", payMode);
			updateBuilder.updateColumnValue("chapter_content_url",
					chapterContentUrl);
			int updates = updateBuilder.update();

			Log.d("BookCatalogDao", "update count is:" + updates
					+ " and pay mode is :" + payMode + " and cid is:"
					+ chapterId);
			return updates;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 将某书籍目录设置为已购
	 */
	@Override
	public int updateCatalogToPaid(String bookId, String sourceId, String uid,
			String chapterId) {
		// Marks one chapter as paid. A SQLException is logged through AppLog with its stack trace
		// and gives 0.
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return 0;
		}
		UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao
				.updateBuilder();
		try {
			Where<BookCataLog, Integer> where = updateBuilder.where();
			where.eq("book_id", bookId);
			where.and().eq("user_id", uid);
			String tempSourceId = sourceId == null ? "" : sourceId;
			where.and().eq("source_id", tempSourceId);
			where.and().eq("chapter_id", chapterId);
			updateBuilder.updateColumnValue("pay_state", 1);
			int updates = updateBuilder.update();
			return updates;
		} catch (SQLException e) {
			AppLog.errorTrace(TAG, e);
		}
		return 0;
	}

	/**
	 * 将指定章节目录批量设置为已购
	 */
	@Override
	public int updateCatalogListToPaid(String bookId, String sourceId,
			String uid, List<String> chapterIds, int payType) {
		// Returns 0 early for a null or empty id list, so no update is issued with an empty in
		// clause.
		if (chapterIds == null || chapterIds.isEmpty()) {
			return 0;
		}
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return 0;
		}
		UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao
				.updateBuilder();
		try {
			Where<BookCataLog, Integer> where = updateBuilder.where();
			where.eq("book_id", bookId);
			where.and().eq("user_id", uid);
			String tempSourceId = sourceId == null ? "" : sourceId;
			where.and().eq("source_id", tempSourceId);
			where.and().in("chapter_id", chapterIds);
			updateBuilder.updateColumnValue("pay_state", 1);
			// A payType of 0 leaves N_PAY_TYPE untouched; any other value is written together with
			// pay_state 1. Example: payType 2 on chapters c1 and c2 sets pay_state 1 and
			// N_PAY_TYPE 2 on both.
			if (payType != 0) {
				updateBuilder.updateColumnValue("N_PAY_TYPE", payType);
			}
			int updates = updateBuilder.update();
			return updates;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 将本地目录已购标记更新
	 */
	@Override
	public boolean attachUpdateCatalogToPaid(String bookId, String uid,
			String[] catalogArray) {
		// Wraps the array with Arrays.asList and delegates; a null or empty array returns false
		// without touching the database.
		if (catalogArray != null && catalogArray.length > 0) {
			return attachUpdateCatalogToPaidOnBookCover(bookId, uid,
					Arrays.asList(catalogArray));
		} else {
			return false;
		}
	}

	/**
	 * 将本地目录已购标记更新
	 */
	@Override
	public boolean attachUpdateCatalogToPaidOnBookCover(String bookId,
			String uid, List<String> catalogList) {
		// Returns true once the update runs, even if it matched no rows. It returns false for a
		// null or empty list, a missing DAO or a SQLException. Only rows with source_id "" are
		// changed.
		if (catalogList != null && !catalogList.isEmpty()) {
			RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
					bookId);
			if (mDao == null) {
				return false;
			}

			UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao
					.updateBuilder();
			try {
				Where<BookCataLog, Integer> where = updateBuilder.where();
				where.eq("book_id", bookId);
				where.and().eq("user_id", uid);
				where.and().eq("source_id", "");
				where.and().in("chapter_id", catalogList);
				updateBuilder.updateColumnValue("pay_state", 1);
				updateBuilder.update();
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 将某书籍目录设置为已下载
	 */
	@Override
	public int updateCatalogToDown(String bookId, String sourceId, String uid,
			String chapterId) {
		// Sets download_state to 1 on one chapter. A null sourceId matches "", and the result is
		// the number of rows changed, or 0.
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return 0;
		}
		UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao
				.updateBuilder();
		try {
			Where<BookCataLog, Integer> where = updateBuilder.where();
			where.eq("book_id", bookId);
			where.and().eq("user_id", uid);
			String tempSourceId = sourceId == null ? "" : sourceId;
			where.and().eq("source_id", tempSourceId);
			where.and().eq("chapter_id", chapterId);
			updateBuilder.updateColumnValue("download_state", 1);
			int updates = updateBuilder.update();
			return updates;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 将某章节的ReadHead标记为已下载
	 */
	@Override
	public int updateCatalogReadHeadToDown(String bookId, String sourceId,
			String uid, String chapterId) {
		// Sets N_READ_HEAD_DOWNLOAD to 1 on one chapter, using the same filter and return rules as
		// updateCatalogToDown.
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return 0;
		}
		UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao
				.updateBuilder();
		try {
			Where<BookCataLog, Integer> where = updateBuilder.where();
			where.eq("book_id", bookId);
			where.and().eq("user_id", uid);
			String tempSourceId = sourceId == null ? "" : sourceId;
			where.and().eq("source_id", tempSourceId);
			where.and().eq("chapter_id", chapterId);
			updateBuilder.updateColumnValue("N_READ_HEAD_DOWNLOAD", 1);
			int updates = updateBuilder.update();
			return updates;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 将本地目录下载标记更新
	 */
	@Override
	public int attachUpdateCatalogToDown(String bookId, String uid,
			List<String> catalogList) {
		// Sets download_state to 1 on the listed chapters among rows with source_id "". Returns
		// the number of rows changed, or 0 for an empty list, no DAO or an error.
		if (catalogList != null && !catalogList.isEmpty()) {
			RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
					bookId);
			if (mDao == null) {
				return 0;
			}
			UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao
					.updateBuilder();
			try {
				Where<BookCataLog, Integer> where = updateBuilder.where();
				where.eq("book_id", bookId);
				where.and().eq("user_id", uid);
				where.and().eq("source_id", "");
				where.and().in("chapter_id", catalogList);
				updateBuilder.updateColumnValue("download_state", 1);
				int updats = updateBuilder.update();
				return updats;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public int batchUpdateCatalogToUnDown(String uid, String bookId,
			String sourceId, List<String> chapterIds) {
		// The reverse of attachUpdateCatalogToDown: it sets download_state to 0 on the listed
		// chapters and honours sourceId, with null matching "".
		if (chapterIds == null || chapterIds.isEmpty()) {
			return 0;
		}
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return 0;
		}
		UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao
				.updateBuilder();
		try {
			Where<BookCataLog, Integer> where = updateBuilder.where();
			where.eq("book_id", bookId);
			where.and().eq("user_id", uid);
			String tempSourceId = sourceId == null ? "" : sourceId;
			where.and().eq("source_id", tempSourceId);
			where.and().in("chapter_id", chapterIds);
			updateBuilder.updateColumnValue("download_state", 0);
			int updates = updateBuilder.update();
			return updates;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public ChapterCatalogBean getBookCatalogByCid(String uid, String bookId,
			String sourceId, String cid) {
		// An empty cid returns null before any query. Throwable is caught, so any failure while
		// building or running the query gives null, as does a miss. When several rows share the
		// chapter id, only the first returned is converted.
		if (TextUtils.isEmpty(cid)) {
			return null;
		}
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return null;
		}
		QueryBuilder<BookCataLog, Integer> queryBuilder = mDao.queryBuilder();
		List<BookCataLog> queryRes = null;
		try {
			Where<BookCataLog, Integer> where = queryBuilder.where();
			where.eq("book_id", bookId);
			// An empty or null sourceId is matched as "", so chapters saved with a normalized
			// source id are found.
			String tempSourceId = TextUtils.isEmpty(sourceId) ? "" : sourceId;
			where.and().eq("source_id", tempSourceId);
			where.and().eq("user_id", uid);
			where.and().eq("chapter_id", cid);
			queryRes = queryBuilder.query();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		// 命中
		if (queryRes != null && queryRes.size() > 0) {
			ChapterCatalogBean data = new ChapterCatalogBean();
			dealBookCataLogTransformBookCataLogBean(queryRes.get(0), data);
			return data;
		} else {
			return null;
		}
	}

	private ChapterCatalogBean dealBookCataLogTransformBookCataLogBean(
			final BookCataLog temp, final ChapterCatalogBean data) {
		// Copies every column of the stored row into the given bean and returns that bean; if
		// either argument is null, nothing is copied and null is returned. Some pairs differ in
		// name, such as trialChapterState to trialChapter, sampleDuration to sampleLength and
		// checkupParam to checkupParams.
		if (temp == null || data == null) {
			return null;
		}
		data.setUserId(temp.getUserId());
		data.setBookId(temp.getBookId());
		data.setChapterId(temp.getChapterId());
		data.setChapterName(temp.getChapterName());
		data.setTrialChapter(temp.getTrialChapterState());
		data.setOId(temp.getOId());
		data.setChapterPrice(temp.getChapterPrice());
		data.setChapterContentUrl(temp.getChapterContentUrl());
		data.setChapterSourceUrl(temp.getChapterSourceUrl());
		data.setChapterState(temp.getChapterState());
		data.setChapterWordCount(temp.getChapterWordCount());
		data.setDownloadState(temp.getDownloadState());
		data.setPayMode(temp.getPayMode());
		data.setPayState(temp.getPayState());
		data.setPayType(temp.getPayType());
		data.setSourceId(temp.getSourceId());
		data.setVolumeId(temp.getVolumeId());
		data.setReadHeadDownloadState(temp.getReadHeadDownload());
		data.setReadHeadUrl(temp.getReadHeadUrl());
		data.setAuthorWordsUrl(temp.getAuthorWordsUrl());
		data.setVolOrder(temp.getVolOrder());
		data.setPicCount(temp.getPicCount());
		data.setNew(temp.isNew());
		data.setUpTime(temp.getUpTime());
		data.setmKey(temp.getmKey());
		data.setComicsUrls(temp.getComicsUrls());
		data.setPicQuality(temp.getPicQuality());
		data.setOriginalPrice(temp.getOriginalPrice());
		data.setSampleLength(temp.getSampleDuration());
		data.setChapterContentType(temp.getChapterContentType());
		data.setShelf(temp.getShelf());
		data.setCheckupParams(temp.getCheckupParam());
		data.setUpdateType(temp.getUpdateType());
		return data;
	}

	private BookCataLog dealBookCataLogBeanTransformBookCataLog(
			final ChapterCatalogBean temp, final BookCataLog data) {
		// Fills the entity to be inserted from a bean and returns the same entity. It sets no
		// volOrder, isNew or upTime, so inserted rows keep those as a new BookCataLog holds them.
		if (temp == null || data == null) {
			return null;
		}
		data.setUserId(temp.getUserId());
		data.setBookId(temp.getBookId());
		data.setChapterId(temp.getChapterId());
		data.setTrialChapterState(temp.getTrialChapter());
		data.setChapterName(temp.getChapterName());
		data.setOId(temp.getOId());
		data.setChapterPrice(temp.getChapterPrice());
		data.setChapterContentUrl(temp.getChapterContentUrl());
		data.setChapterSourceUrl(temp.getChapterSourceUrl());
		data.setChapterState(temp.getChapterState());
		data.setChapterWordCount(temp.getChapterWordCount());
		data.setDownloadState(temp.getDownloadState());
		data.setPayMode(temp.getPayMode());
		data.setPayState(temp.getPayState());
		data.setPayType(temp.getPayType());
		data.setSourceId(temp.getSourceId());
		data.setVolumeId(temp.getVolumeId());
		data.setReadHeadUrl(temp.getReadHeadUrl());
		data.setAuthorWordsUrl(temp.getAuthorWordsUrl());
		data.setReadHeadDownload(temp.getReadHeadDownloadState());
		data.setmKey(temp.getmKey());
		data.setComicsUrls(temp.getComicsUrls());
		data.setPicQuality(temp.getPicQuality());
		data.setOriginalPrice(temp.getOriginalPrice());
		data.setPicCount(temp.getPicCount());
		data.setSampleDuration(temp.getSampleLength());
		data.setChapterContentType(temp.getChapterContentType());
		data.setShelf(temp.getShelf());
		data.setCheckupParam(temp.getCheckupParams());
		data.setUpdateType(temp.getUpdateType());
		return data;
	}

	@Override
	public ChapterCatalogBean getBookCatalogBeanByCid(String uid,
			String bookId, String sourceId, String cid) {
		// Runs the same lookup as getBookCatalogByCid but catches only SQLException, so other
		// runtime failures reach the caller instead of giving null.
		if (TextUtils.isEmpty(cid)) {
			return null;
		}
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return null;
		}
		QueryBuilder<BookCataLog, Integer> queryBuilder = mDao.queryBuilder();
		List<BookCataLog> queryRes = null;
		try {
			Where<BookCataLog, Integer> where = queryBuilder.where();
			where.eq("book_id", bookId);
			String tempSourceId = TextUtils.isEmpty(sourceId) ? "" : sourceId;
			where.and().eq("source_id", tempSourceId);
			where.and().eq("user_id", uid);
			where.and().eq("chapter_id", cid);
			queryRes = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// 命中
		if (queryRes != null && queryRes.size() > 0) {
			ChapterCatalogBean data = new ChapterCatalogBean();
			dealBookCataLogTransformBookCataLogBean(queryRes.get(0), data);
			return data;
		} else {
			return null;
		}
	}

	@Override
	public ChapterCatalogBean getBookCatalogByChapterIndex(String uid,
			String bookId, String sourceId, int chapterIndex) {
		// Index 0 is treated as 1, so both pick the first chapter. The row is chosen by position
		// among chapter_state 1 rows ordered by _id, using offset chapterIndex - 1 and limit 1.
		// Example: chapterIndex 5 skips four rows and returns the fifth, or null when there are
		// fewer than five.
		if (chapterIndex == 0) {
			chapterIndex = 1;
		}
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return null;
		}
		QueryBuilder<BookCataLog, Integer> queryBuilder = mDao.queryBuilder();
		List<BookCataLog> queryRes = null;
		try {
			Where<BookCataLog, Integer> where = queryBuilder.where();
			where.eq("book_id", bookId);
			String tempSourceId = TextUtils.isEmpty(sourceId) ? "" : sourceId;
			where.and().eq("source_id", tempSourceId);
			where.and().eq("user_id", uid);
			where.and().eq("chapter_state", 1);
			queryBuilder.orderBy("_id", true);
			queryBuilder.limit(1L);
			queryBuilder.offset(Long.valueOf(chapterIndex - 1));
			queryRes = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// 命中
		if (queryRes != null && queryRes.size() > 0) {
			ChapterCatalogBean data = new ChapterCatalogBean();
			dealBookCataLogTransformBookCataLogBean(queryRes.get(0), data);
			return data;
		} else {
			return null;
		}

	}

	@Override
	public List<ChapterCatalogBean> getBookCatalogListFromChapterIndex(
			String uid, String bookId, String sourceId, int chapterIndex,
			int catalogNumber) {
		// The start here is an oid, not a position, and chapter_state is not filtered. It takes
		// rows with oid of at least chapterIndex, ordered by _id, up to catalogNumber of them.
		// Example: chapterIndex 10 and catalogNumber 20 return up to 20 rows from the first with
		// oid 10 or more. Returns null for no DAO, no match or an error.
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return null;
		}
		QueryBuilder<BookCataLog, Integer> queryBuilder = mDao.queryBuilder();
		List<BookCataLog> queryRes = null;
		try {
			Where<BookCataLog, Integer> where = queryBuilder.where();
			where.eq("book_id", bookId);
			String tempSourceId = TextUtils.isEmpty(sourceId) ? "" : sourceId;
			where.and().eq("source_id", tempSourceId);
			where.and().eq("user_id", uid);
			where.and().ge("oid", chapterIndex);
			queryBuilder.orderBy("_id", true);
			queryBuilder.limit((long) catalogNumber);
			queryRes = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// 命中
		if (queryRes != null && queryRes.size() > 0) {
			List<ChapterCatalogBean> datas = new ArrayList<ChapterCatalogBean>();
			for (BookCataLog temp : queryRes) {
				ChapterCatalogBean data = new ChapterCatalogBean();
				dealBookCataLogTransformBookCataLogBean(temp, data);
				datas.add(data);
			}
			return datas;
		} else {
			return null;
		}
	}

	@Override
	public List<ChapterCatalogBean> getBookCatalogBeanListFromChapterIndex(
			String uid, String bookId, String sourceId, int chapterIndex,
			int catalogNumber) {
		// Runs the same query and conversion as getBookCatalogListFromChapterIndex and returns
		// null in the same cases.
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return null;
		}
		QueryBuilder<BookCataLog, Integer> queryBuilder = mDao.queryBuilder();
		List<BookCataLog> queryRes = null;
		try {
			Where<BookCataLog, Integer> where = queryBuilder.where();
			where.eq("book_id", bookId);
			String tempSourceId = TextUtils.isEmpty(sourceId) ? "" : sourceId;
			where.and().eq("source_id", tempSourceId);
			where.and().eq("user_id", uid);
			where.and().ge("oid", chapterIndex);
			queryBuilder.orderBy("_id", true);
			queryBuilder.limit((long) catalogNumber);
			queryRes = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// 命中
		if (queryRes != null && queryRes.size() > 0) {
			List<ChapterCatalogBean> datas = new ArrayList<ChapterCatalogBean>();
			for (BookCataLog temp : queryRes) {
				ChapterCatalogBean data = new ChapterCatalogBean();
				dealBookCataLogTransformBookCataLogBean(temp, data);
				datas.add(data);
			}
			return datas;
		} else {
			return null;
		}
	}

	@Override
	public List<ChapterCatalogBean> getAllCatalog(String uid, String bookId,
			String sourceId) {
		// Reads the catalog in pages of 1000 rows, so no single query loads every row at once.
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return null;
		}
		// 查询中途出错时返回已读取的部分
		List<ChapterCatalogBean> chapterCatalogBeanList = null;
		try {
			QueryBuilder<BookCataLog, Integer> queryBuilder = mDao
					.queryBuilder();
			Where<BookCataLog, Integer> where = queryBuilder.where();
			where.eq("book_id", bookId);
			String tempSourceId = TextUtils.isEmpty(sourceId) ? "" : sourceId;
			where.and().eq("source_id", tempSourceId);
			queryBuilder.orderBy("_id", true);
			// countOf sizes the loop as countOf / 1000 + 1 pages. Example: 2500 rows give 3 pages
			// at offsets 0, 1000 and 2000. Exactly 2000 rows also give 3 pages; the last returns
			// nothing and adds no beans.
			long countOf = queryBuilder.countOf();
			long cycleCount = (countOf / 1000) + 1;
			chapterCatalogBeanList = new ArrayList<ChapterCatalogBean>();
			for (int i = 0; i < cycleCount; i++) {
				// Each page builds a new QueryBuilder with the same filter and _id order, so the
				// offsets walk one stable ordering.
				QueryBuilder<BookCataLog, Integer> tempQueryBuilder = mDao
						.queryBuilder();
				Where<BookCataLog, Integer> tempWhere = tempQueryBuilder.where();
				tempWhere.eq("book_id", bookId);
				String tempTempSourceId = TextUtils.isEmpty(tempSourceId) ? ""
						: tempSourceId;
				tempWhere.and().eq("source_id", tempTempSourceId);
				tempQueryBuilder.orderBy("_id", true);
				tempQueryBuilder.offset(Long.valueOf(i * 1000L)); // 跳过的行数
				tempQueryBuilder.limit(1000L);
				List<BookCataLog> queryRes = tempQueryBuilder.query();
				// 命中
				if (queryRes != null && queryRes.size() > 0) {
					for (BookCataLog temp : queryRes) {
						ChapterCatalogBean data = new ChapterCatalogBean();
						dealBookCataLogTransformBookCataLogBean(temp, data);
						chapterCatalogBeanList.add(data);
					}
				}
			}
			// Returns the list built so far on any failure; it is null only when the failure came
			// before the list was created.
			return chapterCatalogBeanList;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			AppLog.errorTrace(TAG, e);
		}
		return chapterCatalogBeanList;
	}

	/**
	 * 获取全部章节数据
	 */
	@Override
	public List<ChapterCatalogBean> getAllChapterCatalog(String uid,
			String bookId, String sourceId) {
		// Returns all chapter_state 1 rows for this book, source and user in _id order, in a
		// single query. Gives an empty list, not null, when nothing matches or the query fails;
		// null only when there is no DAO.
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return null;
		}
		QueryBuilder<BookCataLog, Integer> queryBuilder = mDao.queryBuilder();
		List<ChapterCatalogBean> chapterCatalogBeanList = new ArrayList<ChapterCatalogBean>();
		try {
			Where<BookCataLog, Integer> where = queryBuilder.where();
			where.eq("book_id", bookId);
			String tempTempSourceId = TextUtils.isEmpty(sourceId) ? ""
					: sourceId;
			where.and().eq("source_id", tempTempSourceId);
			where.and().eq("chapter_state", 1);
			where.and().eq("user_id", uid);
			queryBuilder.orderBy("_id", true);
			List<BookCataLog> queryRes = queryBuilder.query();
			// 命中
			if (queryRes != null && queryRes.size() > 0) {
				for (BookCataLog temp : queryRes) {
					ChapterCatalogBean data = new ChapterCatalogBean();
					dealBookCataLogTransformBookCataLogBean(temp, data);
					chapterCatalogBeanList.add(data);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return chapterCatalogBeanList;
	}

	/**
	 * 统计book的章节数量
	 */
	@Override
	public long getChapterCount(String uid, String bookId, String sourceId) {
		// Counts rows with chapter_state 1 for this book, source and user; 0 for no DAO or a
		// failed count.
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return 0;
		}
		QueryBuilder<BookCataLog, Integer> queryBuilder = mDao.queryBuilder();
		try {
			Where<BookCataLog, Integer> where = queryBuilder.where();
			where.eq("book_id", bookId);
			String tempSourceId = TextUtils.isEmpty(sourceId) ? "" : sourceId;
			where.and().eq("source_id", tempSourceId);
			where.and().eq("user_id", uid);
			where.and().eq("chapter_state", 1);
			return queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public long isDownLoadNorvezaBookCatalog(String uid, String bookId) {
		// Returns a count, not a flag: the same count as getChapterCount, with source_id fixed to
		// "". A value above 0 means such chapter rows are stored.
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return 0;
		}
		QueryBuilder<BookCataLog, Integer> queryBuilder = mDao.queryBuilder();
		try {
			Where<BookCataLog, Integer> where = queryBuilder.where();
			where.eq("book_id", bookId);
			where.and().eq("source_id", "");
			where.and().eq("user_id", uid);
			where.and().eq("chapter_state", 1);
			return queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;

	}

	/**
	 * 将某书籍全部目录标记为已下载
	 */
	@Override
	public int updateAllCatalogToDown(String bookId, String uid) {
		RuntimeExceptionDao<BookCataLog, Integer> catalogDao = BookCatalogTableManager.getDao(
				uid, bookId);
		if (catalogDao == null) {
			return 0;
		}
		// -1 marks a failed update, kept apart from 0 for no DAO or no matching rows. Only rows
		// with chapter_state 1 and source_id "" are set to downloaded.
		int num = -1;
		UpdateBuilder<BookCataLog, Integer> updateBuilder = catalogDao
				.updateBuilder();
		try {
			Where<BookCataLog, Integer> where = updateBuilder.where();
			where.eq("book_id", bookId);
			where.and().eq("user_id", uid);
			where.and().eq("source_id", "");
			where.and().eq("chapter_state", 1);
			updateBuilder.updateColumnValue("download_state", 1);
			num = updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		AppLog.info("BookCatalogDao", "updateAllCatalogToDown() bookId=" + bookId + " uid="
				+ uid + " num = " + num);
		return num;
	}

	/**
	 * 将某书籍全部目录标记为未下载
	 */
	@Override
	public int updateAllCatalogToUnDown(String bookId, String uid) {
		RuntimeExceptionDao<BookCataLog, Integer> catalogDao = BookCatalogTableManager.getDao(
				uid, bookId);
		if (catalogDao == null) {
			return 0;
		}
		// Same filter and return rules as updateAllCatalogToDown, but it writes download_state 0.
		int num = -1;
		UpdateBuilder<BookCataLog, Integer> updateBuilder = catalogDao
				.updateBuilder();
		try {
			Where<BookCataLog, Integer> where = updateBuilder.where();
			where.eq("book_id", bookId);
			where.and().eq("user_id", uid);
			where.and().eq("source_id", "");
			where.and().eq("chapter_state", 1);
			updateBuilder.updateColumnValue("download_state", 0);
			num = updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		AppLog.info("BookCatalogDao", "updateAllCatalogToDown() bookId=" + bookId + " uid="
				+ uid + " num = " + num);
		return num;
	}

	@Override
	public long getChapterDownLoadCount(String uid, String bookId) {
		// Counts rows with download_state 1 and source_id "" for this book and user; 0 for no DAO
		// or an error.
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return 0;
		}
		QueryBuilder<BookCataLog, Integer> queryBuilder = mDao.queryBuilder();
		try {
			Where<BookCataLog, Integer> where = queryBuilder.where();
			where.eq("book_id", bookId);
			where.and().eq("source_id", "");
			where.and().eq("user_id", uid);
			where.and().eq("download_state", 1);
			return queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取给定章节中尚未下载的章节id
	 */
	@Override
	public List<String> getNeedDownLoadCidList(String uid, String sourceId,
			String bookId, List<String> list) {
		// Returns the ids from list whose stored rows have download_state 0; ids with no row at
		// all are left out. Example: list c1, c2, c3 with c1 downloaded, c2 not, and c3 absent
		// gives c2. Null, never an empty list, comes back for empty input, no DAO, no match or a
		// failure.
		List<String> needDownLoadCidList = null;
		if (list != null && !list.isEmpty()) {
			RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(
					uid, bookId);
			if (mDao == null) {
				return null;
			}
			QueryBuilder<BookCataLog, Integer> queryBuilder = mDao
					.queryBuilder();
			List<BookCataLog> needDownLoadCid = null;
			try {
				Where<BookCataLog, Integer> where = queryBuilder.where();
				where.eq("book_id", bookId);
				where.and().eq("user_id", uid);
				if (sourceId == null) {
					where.and().eq("source_id", "");
				} else {
					where.and().eq("source_id", sourceId);
				}
				where.and().eq("download_state", 0);
				where.and().in("chapter_id", list);
				needDownLoadCid = queryBuilder.query();
				if (needDownLoadCid != null) {
					if (!needDownLoadCid.isEmpty()) {
						needDownLoadCidList = new ArrayList<String>();
						for (BookCataLog bookCataLog : needDownLoadCid) {
							needDownLoadCidList.add(bookCataLog.getChapterId());
						}
						return needDownLoadCidList;
					}
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 删除源自某个bookId的所有目录数据
	 */
	@Override
	public int deleteBookCatalogByBookId(String bookId, String sourceId,
			String uid) {
		// Deletes the rows of one book, source and user and returns how many were removed. Returns
		// -1 for a missing DAO or any exception, so a failure can be told apart from 0 deleted.
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return -1;
		}
		DeleteBuilder<BookCataLog, Integer> deleteBuilder = mDao
				.deleteBuilder();
		Where<BookCataLog, Integer> where = deleteBuilder.where();
		try {
			where.eq("book_id", bookId);
			if (sourceId == null) {
				where.and().eq("source_id", "");
			} else {
				where.and().eq("source_id", sourceId);
			}
			where.and().eq("user_id", uid);
			return deleteBuilder.delete();
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 删除目录表
	 */
	@Override
	public int deleteBookCatalogByList(final List<BookMarkInfo> bookMarkInfos) {
		// The list must be non-null. An empty list returns -1 without calling dropCatalogs;
		// otherwise dropCatalogs decides the result.
		if (bookMarkInfos.isEmpty()) {
			return -1;
		}
		return BookCatalogTableManager.dropCatalogs(bookMarkInfos);
	}

	public List<ChapterCatalogBean> getCatalogsByCids(String uid,
			String bookId, String sourceId, List<String> cidList) {
		// No ordering is requested, so rows come back in whatever order the database returns them.
		// IllegalStateException is caught alongside SQLException, and both give null.
		if (cidList == null || cidList.isEmpty()) {
			return null;
		}
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return null;
		}
		QueryBuilder<BookCataLog, Integer> queryBuilder = mDao.queryBuilder();
		List<BookCataLog> queryRes = null;
		try {
			Where<BookCataLog, Integer> where = queryBuilder.where();
			where.eq("book_id", bookId);
			String tempSourceId = TextUtils.isEmpty(sourceId) ? "" : sourceId;
			where.and().eq("source_id", tempSourceId);
			where.and().eq("user_id", uid);
			where.and().in("chapter_id", cidList);
			queryRes = queryBuilder.query();
		} catch (SQLException e) {
			AppLog.errorTrace(TAG, e);
		} catch (IllegalStateException e) {
			AppLog.errorTrace(TAG, e);
		}
		// 命中
		if (queryRes != null && queryRes.size() > 0) {
			List<ChapterCatalogBean> datas = new ArrayList<ChapterCatalogBean>();
			for (BookCataLog temp : queryRes) {
				ChapterCatalogBean data = new ChapterCatalogBean();
				dealBookCataLogTransformBookCataLogBean(temp, data);
				datas.add(data);
			}
			return datas;
		} else {
			return null;
		}
	}

	public List<ChapterCatalogBean> getBookCatalogListFromChapterId(String uid,
			String bookId, String sourceId, String startCid, String endCid) {
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		if (mDao == null) {
			return null;
		}
		QueryBuilder<BookCataLog, Integer> queryBuilder = mDao.queryBuilder();
		List<BookCataLog> queryRes = null;
		try {
			// Resolves the oids of startCid and endCid through getBookCatalogByCid, using -1 when
			// either is missing, then returns the rows whose oid lies between them inclusive,
			// ordered by oid. Example: start oid 5 and end oid 8 give rows 5 to 8. A start oid
			// above the end oid matches nothing and returns null.
			ChapterCatalogBean bookCatalogByCid = getBookCatalogByCid(uid,
					bookId, sourceId, startCid);
			int startIndex = bookCatalogByCid != null ? bookCatalogByCid
					.getOId() : -1;
			bookCatalogByCid = getBookCatalogByCid(uid, bookId, sourceId,
					endCid);
			int endIndex = bookCatalogByCid != null ? bookCatalogByCid.getOId()
					: -1;
			if (startIndex != -1 && endIndex != -1) {
				Where<BookCataLog, Integer> where = queryBuilder.where();
				where.eq("book_id", bookId);
				String tempSourceId = TextUtils.isEmpty(sourceId) ? ""
						: sourceId;
				where.and().eq("source_id", tempSourceId);
				where.and().eq("user_id", uid);
				where.and().ge("oid", startIndex);
				where.and().le("oid", endIndex);
				queryBuilder.orderBy("oid", true);
				queryRes = queryBuilder.query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// 命中
		if (queryRes != null && queryRes.size() > 0) {
			List<ChapterCatalogBean> datas = new ArrayList<ChapterCatalogBean>();
			for (BookCataLog temp : queryRes) {
				ChapterCatalogBean data = new ChapterCatalogBean();
				dealBookCataLogTransformBookCataLogBean(temp, data);
				datas.add(data);
			}
			return datas;
		} else {
			return null;
		}
	}

	/**
	 * 在bookId中使用chapterIds进行查找book章节数据
	 */
	public List<ChapterCatalogBean> getCatalogListByIdList(String uid,
			String bookId, String sourceId, List<String> chapterIds) {
		RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(uid,
				bookId);
		// Like getCatalogsByCids but ordered by _id and without the IllegalStateException catch. A
		// null or empty id list returns null, but only after the DAO lookup has run.
		if (mDao == null || chapterIds == null || chapterIds.isEmpty()) {
			return null;
		}
		QueryBuilder<BookCataLog, Integer> queryBuilder = mDao.queryBuilder();
		List<BookCataLog> queryRes = null;
		try {
			Where<BookCataLog, Integer> where = queryBuilder.where();
			where.eq("book_id", bookId);
			String tempSourceId = TextUtils.isEmpty(sourceId) ? "" : sourceId;
			where.and().eq("source_id", tempSourceId);
			where.and().eq("user_id", uid);
			where.and().in("chapter_id", chapterIds);
			queryBuilder.orderBy("_id", true);
			queryRes = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// 命中
		if (queryRes != null && queryRes.size() > 0) {
			List<ChapterCatalogBean> datas = new ArrayList<ChapterCatalogBean>();
			for (BookCataLog temp : queryRes) {
				ChapterCatalogBean data = new ChapterCatalogBean();
				dealBookCataLogTransformBookCataLogBean(temp, data);
				datas.add(data);
			}
			return datas;
		} else {
			return null;
		}

	}
}
