/*
 * Stores search records as strings in one shared-preferences file, keyed per signed-in user by
 * appending the current user id to the caller's key.
 */
package com.norveza.search.source;

import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.account2.AccountUtil;

/**
 * <li>搜索功能数据存取
 * 
 */
public class SearchDataStore {

	/** 存放搜索词记录 */
	private static final String FILE_SEARCH_DATA = "file_search_data";

	/**
	 * <li>保存对应搜索词的记录
	 * 
	 * @param key
	 *            记录的key
	 * @param value
	 *            记录的内容
	 */
	public static void saveSearchData(String key, String value) {
		// Empty keys or values are dropped, so saving an empty value cannot clear an existing
		// record.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			return;
		}
		key = buildKey(key);
		putString(key, value);
	}

	/**
	 * <li>获取对应搜索词的记录
	 * 
	 * @param key
	 *            记录的key
	 * @return 记录的内容，没有则为null
	 */
	public static String loadSearchhHistData(String key) {
		String value = getString(buildKey(key));
		// A missing record comes back from preferences as the empty default and is turned into
		// null here.
		value = TextUtils.isEmpty(value) ? null : value;
		return value;
	}

	private static String buildKey(String key) {
		// For key hist and user id 42 the stored key is hist42.
		return key + AccountUtil.getCurrentUserId();
	}

	// //////////////////// SharedPreferences 封装 start ////////////////////
	private static void putString(String key, String value) {
		SharedPrefsUtils.putString(FILE_SEARCH_DATA, key, value);
	}

	private static String getString(String key) {
        return SharedPrefsUtils.getString2(FILE_SEARCH_DATA, key, "");
	}
	// //////////////////// SharedPreferences 封装 end ////////////////////
}
