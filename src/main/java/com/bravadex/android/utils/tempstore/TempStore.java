package com.bravadex.android.utils.tempstore;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 临时存储异步传参的值
 * 保存后，get后，就删除，只能使用一次，保证不会造成空间泄露
 */
public final class TempStore {

	private static HashMap<String, Object> values = new HashMap();

	/**
	 * Null values and empty keys are ignored, leaving any earlier value for that key in place.
	 */
	public static void put(String key, Object value) {
		if (value == null) {
			return;
		}
		if (TextUtils.isEmpty(key)) {
			return;
		}
		values.put(key, value);
	}

	public static Object get(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		// Reading removes the entry, so a second get for the same key returns null.
		Object result = values.get(key);
		values.remove(key);
		return result;
	}

	/**
	 * The int stored under the key (and removed, as get does), or defaultValue when none is.
	 */
	public static int getInt(String key, int defaultValue) {
		Object value = get(key);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	/**
	 * The boolean stored under the key (and removed, as get does), or defaultValue when none is.
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		Object value = get(key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	public static void remove(String key) {
		values.remove(key);
	}

	public static boolean containsKey(String key) {
		return values.containsKey(key);
	}
	
}
