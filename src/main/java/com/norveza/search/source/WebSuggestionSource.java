/*
 * Provides web search suggestions and builds the web search URL for a keyword, with history stored
 * under its source id. search skips empty keywords, and fetchSuggestions sends a
 * SearchSuggestionRequest. getNetData returns the result directly, so the call blocks whichever
 * thread runs search.
 */
package com.norveza.search.source;

import android.text.TextUtils;

import com.bravadex.android.utils.NetworkUtils;
import com.norveza.common.UrlConstants;
import com.norveza.common.WebkitUrlDealer;
import com.norveza.controller.network.data.Result;
import com.norveza.search.model.SearchSuggestionBean;
import com.norveza.search.model.SearchSuggestionBean.Data;
import com.norveza.search.model.SearchSuggestionBean.Suggests;
import com.norveza.support.global.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页搜索源．
 */
public class WebSuggestionSource extends SearchSource {

    /**
     * 获取联想词
     */
    private List<SearchResult> fetchSuggestions(SearchRequest request) {
        List<SearchResult> suggestions = new ArrayList<>();
        // When offline, no request is sent and the empty list is returned.
        if (!NetworkUtils.isNetworkConnected()) {
            return suggestions;
        }
        final SearchSuggestionRequest requestTask = new SearchSuggestionRequest();
        requestTask.setKeyword(request.keyword);
        final Result<SearchSuggestionBean> result = requestTask.getNetData();
        // Any code other than 200, or a missing bean, data or suggestion list, leaves the list
        // empty.
        if (result.getCode() == 200) {
            final SearchSuggestionBean info = result.getResult();
            if (info != null) {
                final Data data = info.getData();
                if (data != null) {
                    final List<Suggests> suggests = data.getSuggests();
                    if (suggests != null && suggests.size() != 0) {
                        for (final Suggests item : suggests) {
                            // Each suggestion becomes a result with its display name as text, its
                            // kind as subText and its jump URL as extraText.
                            suggestions.add(createResultWithExtras(request, item.getShowName(),
                                    item.getKind(), item.getJumpUrl()));
                        }
                    }
                }
            }
        }
        return suggestions;
    }

    @Override
    public String buildUrl(String query) {
        String url = UrlConstants.getSearchUrl(query);
        // The app's parameters are appended to the search URL from UrlConstants. createResult
        // stores this URL as each history entry's payload.
        url = WebkitUrlDealer.addAppParamsToUrl(url);
        if (DEBUG) {
            AppLog.debug("SearchSource", "Search " + query + " url: " + url);
        }
        return url;
    }

    @Override
    protected String getSourceId() {
        return "websearch";
    }

    @Override
    public List<SearchResult> search(SearchRequest request) {
        // Returns null here but an empty list when offline. Callers receive both values through
        // SuggestionSearchTask.
        if (TextUtils.isEmpty(request.keyword)) {
            // 空关键字，不作任何处理．
            return null;
        }
        return fetchSuggestions(request);
    }
}
