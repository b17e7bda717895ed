/*
 * Stores search words as SearchHistory rows, and deleteById is passed the word itself, so the word
 * serves as the row ID. Saving the same word again therefore refreshes its time instead of adding
 * a row. Each save that pushes the count above ten deletes the single oldest row, and reads return
 * at most the ten newest words, newest first. A lazily created singleton holds the one
 * RuntimeExceptionDao that all three methods share.
 */
package com.norveza.database.dao.impl;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.norveza.app.NorvezaApplication;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.SearchHistory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索记录数据库操作类<BR>
 */
public class SearchHistoryDao extends BaseDao {

	private static SearchHistoryDao mInstance;
	private RuntimeExceptionDao<SearchHistory, String> mDao;

	public synchronized static SearchHistoryDao getInstance() {
		if (mInstance == null) {
			mInstance = new SearchHistoryDao(NorvezaApplication.getContext());
		}
		return mInstance;
	}

	private SearchHistoryDao(Context context) {
		mDao = NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext())
				.getRuntimeExceptionDao(SearchHistory.class);
	}

	/** 获取搜索记录列表 */
	public List<String> getSearchHistoryList() {
		// Returns at most ten words ordered by search_time descending, or null if the query fails.
		QueryBuilder<SearchHistory, String> queryBuilder = mDao.queryBuilder();
		queryBuilder.orderBy("search_time", false);
		queryBuilder.limit(10l);
		try {
			List<SearchHistory> list = queryBuilder.query();
			List<String> strList = new ArrayList<String>();
			for (SearchHistory history : list) {
				strList.add(history.getHistory());
			}
			return strList;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 保存最新一条搜索记录 */
	public void saveSearchHistory(String searchWord) {
		// Empty or null words are ignored.
		if (TextUtils.isEmpty(searchWord)) {
			return;
		}
		SearchHistory history = new SearchHistory();
		history.setHistory(searchWord);
		history.setSearchTime(System.currentTimeMillis());
		// createOrUpdate replaces an existing row with the same word, so repeating a search moves
		// it to the newest time rather than duplicating it.
		mDao.createOrUpdate(history);

		// Trims one row per save: with 11 rows after saving, the row with the oldest search_time
		// is deleted, leaving 10. Only one row goes, so a table above 11 shrinks by one per call.
		if (mDao.countOf() > 10) {
			QueryBuilder<SearchHistory, String> queryBuilder = mDao.queryBuilder();
			queryBuilder.orderBy("search_time", true);
			try {
				SearchHistory mSearchHistory = queryBuilder.queryForFirst();
				if (mSearchHistory != null && !TextUtils.isEmpty(mSearchHistory.getHistory())) {
					mDao.deleteById(mSearchHistory.getHistory());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 清空搜索历史记录 */
	public void clearAllSearchHistory(){
		// No where clause is set, so every stored search word is removed.
		DeleteBuilder<SearchHistory, String> mDeleteBuilder = mDao.deleteBuilder();
		try {
			mDeleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
