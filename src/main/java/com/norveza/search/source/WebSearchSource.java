/*
 * Search source whose results are the stored search history, capped at the request's maximum
 * count, and whose result URLs are search page URLs with app parameters added.
 */
package com.norveza.search.source;

import android.text.TextUtils;

import com.norveza.common.UrlConstants;
import com.norveza.common.WebkitUrlDealer;
import com.norveza.support.global.AppLog;

import java.util.List;

import org.json.JSONArray;

public class WebSearchSource extends SearchSource {

    private List<SearchResult> limitResults(SearchRequest request) {
        List<SearchResult> result = loadHistory();
        if (result.size() >= request.maxCount) {
            // Returns a view of the history list: with maxCount 5 and 8 entries, the first 5 come
            // back.
            return result.subList(0, request.maxCount);
        }
        return result;
    }

    @Override
    protected String normalizeHistoryJson(String historyJson) {
        // When no stored history JSON exists, the manager's database-loaded history, at most ten
        // entries, is turned into a JSON array before the base class normalizes it.
        if (TextUtils.isEmpty(historyJson)) {
            SearchHistoryDataManager sm = SearchHistoryDataManager.getInstance();
            List<String> historyList = sm.getSearchHistoryList();
            JSONArray array = new JSONArray();
            for (String h : historyList) {
                array.put(h);
            }
            historyJson = array.toString();
        }
        return super.normalizeHistoryJson(historyJson);
    }

    @Override
    public String buildUrl(String keyword) {
        String url = UrlConstants.getSearchUrl(keyword);
        url = WebkitUrlDealer.addAppParamsToUrl(url);
        if (DEBUG) {
            AppLog.debug("SearchSource", "Search " + keyword + " url: " + url);
        }
        return url;
    }

    @Override
    protected String getSourceId() {
        return "websearch";
    }

    @Override
    public List<SearchResult> search(SearchRequest request) {
        return limitResults(request);
    }

}
