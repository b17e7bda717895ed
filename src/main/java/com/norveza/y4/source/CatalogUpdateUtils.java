/*
 * Checks a freshly loaded catalog result for a book. When the book's dis type is "1", the chapter
 * index is 0 and the list holds a payable entry, it reports the book, marks its stored record with
 * update-catalog state 2, and asks the chapter source to recheck the current chapter. Every path
 * returns the passed task result object itself, so callers can chain it.
 */
package com.norveza.y4.source;

import android.text.TextUtils;

import com.bravadex.android.utils.task.TaskResult;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.base.log.ExceptionReporter;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.chapter.ChapterSource;
import com.norveza.database.dao.impl.BookInfoProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读书目信息的工具类
 */
public class CatalogUpdateUtils {

	/**
	 * 检查书目信息是否更新
	 * 
	 * @param t
	 *            书目信息
	 * @param aidnex
	 *            章节序号
	 */
	public static TaskResult refreshCatalogState(BookInfo2 bookInfo,
			int aidnex, final TaskResult t,
			final ChapterSource mChapterSource) {
		if (bookInfo == null) {
			return t;
		}

		// The check runs only at chapter index 0, and only the first element of the result array
		// is read, cast to a CatalogInfo list.
		if (TextUtils.equals("1", bookInfo.getDisType()) && aidnex == 0) {
			Object result[] = t.getResults();
			if (result != null && result.length > 0) {

				if (hasAdChapter((ArrayList<CatalogInfo>) result[0])) {
					// 上报异常
					ExceptionReporter.reportBookError(bookInfo.getBookCover());

					BookInfoBean goodsInfo = BookInfoProvider.getInstance()
							.getBookInfoBean(bookInfo.getPublisher(),
									bookInfo.getBookCover(),
									bookInfo.getUserID());
					// Without a stored book record, nothing is marked and no recheck happens,
					// though the book error has already been reported.
					if (goodsInfo == null) {
						// 不需要处理
						return t;
					}
					// The record is saved before the current chapter is looked up, so the marker
					// is stored even when there is no current chapter.
					goodsInfo.setUpdateCatalog(2);
					BookInfoProvider.getInstance().saveOrUpdateBookInfo(
							goodsInfo);

					BookInfo2.ChapterInfo chapter = bookInfo.getCurrentChapter();
					if (chapter == null) {
						return t;
					}

					// 重拉一次书目信息
					if (mChapterSource.checkChapterUpdate(
							bookInfo.getUserID(), bookInfo.getBookCover(),
							bookInfo.getPublisher(), chapter.getCid(), "") == 0) {
						// 重拉结果为 0 时上报章节异常
						ExceptionReporter.reportChapterError(bookInfo
								.getBookCover());
					}
				}
			}
		}

		return t;
	}

	/**
	 * 是否有赠送章节（广告章节）
	 * 
	 * @param list
	 *            书目信息
	 * @return true：有，false:没有
	 */
	private static boolean hasAdChapter(List<CatalogInfo> list) {
		// Null and empty lists count as having no payable entry; null elements are skipped, and
		// the first payable element ends the scan with true.
		if (list == null || list.isEmpty()) {
			return false;
		}

		for (CatalogInfo bean : list) {
			if (bean == null) {
				continue;
			}

			if (bean.isPayable()) {
				return true;
			}

		}

		return false;
	}

}
