/*
 * Lazily created singleton that reads the search history from the database once, when first
 * created, keeps it in a SearchHistoryCache and returns copies of at most ten entries.
 */
package com.norveza.search.source;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.database.dao.impl.SearchHistoryDao;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDataManager {

	private static final String TAG = CommonUtils.addSqPrefix("SearchHistoryDataManager");

	private SearchHistoryCache historyCache;
	private static SearchHistoryDataManager instance;

	/**
	 * 获取实例
	 */
	public static synchronized SearchHistoryDataManager getInstance() {
		if (null == instance) {
			instance = new SearchHistoryDataManager();
		}
		return instance;
	}

	private SearchHistoryDataManager() {
		historyCache = new SearchHistoryCache();
		// Load search history
		SearchHistoryDao searchHistoryDao = SearchHistoryDao.getInstance();
		List<String> historys = searchHistoryDao.getSearchHistoryList();
		historyCache.init(historys);
	}

	/**
	 * 获取搜索历史列表
	 */
	public synchronized List<String> getSearchHistoryList() {
		// The copy keeps callers from changing the cache or its subList view.
		ArrayList<String> list = new ArrayList<String>(historyCache.getValues());// 返回副本
		return list;
	}
}
