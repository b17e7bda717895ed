/*
 * Holds the launch entry point and push id that WaStatistics adds to click events; both start as
 * empty strings.
 */
package com.norveza.base.log;

import java.util.HashMap;

public class EntryInfo {

	private static String pushId = "";

	private static String entryPoint = "";

	private static HashMap<String, String> cache = new HashMap<String, String>();

	public static String getPushId() {
		return pushId;
	}

	public static String getEntryPoint() {
		return entryPoint;
	}
}
