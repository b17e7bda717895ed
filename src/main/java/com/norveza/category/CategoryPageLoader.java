/*
 * Loads category feed pages over the network. For the home category channel it also uses a string
 * cache keyed by the channel plus the request parameter values. loadFirstPage and loadNextPage
 * share pageIndex and hasMoreData. The first call starts at page 1, each later call asks for the
 * page after the one the server last reported, and hasMore tells whether more remains until clear
 * resets both. loadPage and loadCachedPage are one-shot loads that leave this paging state
 * untouched.
 */
package com.norveza.category;

import android.text.TextUtils;

import com.bravadex.android.utils.NetworkUtils;
import com.norveza.android.utils.LogUtils;
import com.norveza.category.feed.CategoryContentRequest;
import com.norveza.category.feed.CategoryDataCache;
import com.norveza.category.feed.CategoryFeedResult;
import com.norveza.controller.network.data.Result;
import com.norveza.feed.container.source.DefaultFeedSource;
import com.norveza.feed.container.source.FeedModule;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CategoryPageLoader extends DefaultFeedSource {

    /**
     * Last page number reported by the server; 0 initially and after clear.
     */
    private int pageIndex;
    private boolean hasMoreData;

    public CategoryPageLoader(String channel, String refer) {
        super(channel, refer);
    }

    /**
     * Returns null when nothing is cached under the key or parse returns null. Unlike in loadPage,
     * the key suffix is built here for any channel.
     */
    public List<FeedModule<?>> loadCachedPage(LinkedHashMap<String, String> params, String firstCid,
                                              String secondId, String filterFields, String tabId) {
        // Each value is appended after an underscore, in the map's insertion order. For example,
        // page key "homeCategoryContent" with values "3" and "hot" gives
        // "homeCategoryContent_3_hot".
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (String value : params.values()) {
                sb.append("_" + value);
            }
        }
        String json = CategoryDataCache.loadValue(getPageKey() + sb.toString());
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        CategoryFeedResult feedResult = CategoryFeedResult.parse(json, tabId, getExtra(), firstCid, secondId,
                filterFields, "", "");
        return feedResult != null ? feedResult.getItems() : null;
    }

    public List<FeedModule<?>> loadPage(LinkedHashMap<String, String> params, String firstCid, String secondId,
                                        String filterFields, String tabId) {
        String channel = getPageKey();
        // Caching and the offline fallback apply only when the page key is exactly
        // "homeCategoryContent". Other channels always go to the network and get an empty key
        // suffix.
        boolean isHomeCategory = TextUtils.equals("homeCategoryContent", channel);
        StringBuilder sb = new StringBuilder();
        if (isHomeCategory && params != null) {
            for (String value : params.values()) {
                sb.append("_" + value);
            }
        }
        // 无网络情况
        if (!NetworkUtils.isNetworkConnected() && isHomeCategory) {
            String json = CategoryDataCache.loadValue(channel + sb.toString());
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            CategoryFeedResult feedResult = CategoryFeedResult.parse(json, tabId, getExtra(), firstCid, secondId,
                    filterFields, "", "");
            return feedResult != null ? feedResult.getItems() : null;
        }

        CategoryContentRequest request = new CategoryContentRequest(channel, getExtra(), firstCid, secondId, filterFields, tabId);
        request.setParams(params);

        Result<CategoryFeedResult> netData = request.getNetData();
        if (netData == null || netData.getResult() == null) {
            return null;
        }
        if (netData.getCode() == 200) {
            CategoryFeedResult feedResult = netData.getResult();
            List<FeedModule<?>> feedModules = feedResult.getItems();
            if (feedModules != null && !feedModules.isEmpty()) {
                // Only a non-empty home category reply overwrites the cache, so an empty page
                // never replaces earlier cached content.
                if (isHomeCategory) {
                    CategoryDataCache.saveValue(channel + sb.toString(), feedResult.getJson());
                }
            }
            return feedModules;
        }
        return null;
    }

    /**
     * Writes curPage=1 into the caller's map, so params must be mutable. A non-200 code or a
     * missing body returns null and leaves pageIndex at 1.
     */
    public List<FeedModule<?>> loadFirstPage(Map<String, String> params, String firstCid, String secondId,
                                             String filterFields) {

        String channel = getPageKey();

        CategoryContentRequest request = new CategoryContentRequest(channel, getExtra(), firstCid, secondId,
                filterFields);
        pageIndex = 1;
        params.put("curPage", String.valueOf(pageIndex));
        request.setParams(params);

        Result<CategoryFeedResult> netData = request.getNetData();
        if (netData == null || netData.getResult() == null) {
            return null;
        }
        if (netData.getCode() == 200) {
            CategoryFeedResult feedResult = netData.getResult();
            List<FeedModule<?>> feedModules = feedResult.getItems();
            pageIndex = feedResult.getPage();
            // More data exists only when the reported page is below the reported total and the
            // list is non-empty. For example, page 2 of 5 with items gives true, and page 5 of 5
            // gives false.
            hasMoreData = feedResult.getPage() < feedResult.getTotal() && feedModules != null
                    && !feedModules.isEmpty();
            return feedModules;
        }

        return null;
    }

    public List<FeedModule<?>> loadNextPage(Map<String, String> params, String firstCid, String secondId,
                                            String filterFields) {
        String channel = getPageKey();

        CategoryContentRequest request = new CategoryContentRequest(channel, getExtra(), firstCid, secondId,
                filterFields);
        // Asks for 10 items on page pageIndex + 1; after a first page that reported page 1, the
        // request is for curPage 2. This also changes the caller's map.
        params.put("pageSize", String.valueOf(10));
        params.put("curPage", String.valueOf(pageIndex + 1));
        request.setParams(params);

        Result<CategoryFeedResult> netData = request.getNetData();
        if (netData == null || netData.getResult() == null) {
            return null;
        }
        if (netData.getCode() == 200) {
            CategoryFeedResult feedResult = netData.getResult();
            List<FeedModule<?>> feedModules = feedResult.getItems();
            pageIndex = feedResult.getPage();
            hasMoreData = feedResult.getPage() < feedResult.getTotal() && feedModules != null
                    && !feedModules.isEmpty();
            LogUtils.i("mPageIndex : " + pageIndex);
            LogUtils.i("mHasMore : " + hasMoreData);
            return feedModules;
        }
        return null;
    }

    @Override
    public boolean hasMore() {
        return hasMoreData;
    }

    @Override
    public void clear() {
        hasMoreData = false;
        pageIndex = 0;
    }
}
