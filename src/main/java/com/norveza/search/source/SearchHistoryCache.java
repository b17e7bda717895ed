/*
 * Holds the loaded search history in memory and hands out at most its first ten entries.
 */
package com.norveza.search.source;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryCache {

	private List<String> values = new ArrayList<String>();

	public void init(List<String> histories) {
		if (histories == null) {
			return;
		}
		values.addAll(histories);
	}

	public List<String> getValues() {
		if (values.size() <= 10) {
			return values;
		}
		// Returns a view backed by the list, not a copy.
		return values.subList(0, 10);
	}
}
