/*
 * Builds and parses one lite-app search network request. The caller creates it with a result key
 * and adds query fields through setParams; the base task then calls getUrls, buildParams and
 * parseData. The result key picks the URL path from a static table and is also handed to the
 * parser. Parsing a response leaves a SearchResultParams behind for getSearchInfo. State lives in
 * the per-instance parameter map, which starts with the current user id.
 */
package com.norveza.search.source;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.android.utils.LogUtils;
import com.norveza.category.feed.CategoryContentRequest;
import com.norveza.common.CommonParams;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.search.stat.SearchResultParams;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 轻应用搜索请求
 *
 */
public class LiteAppSearchRequest extends NetRequestTask {

    private static final String TAG = CommonUtils.addSqPrefix(
            CategoryContentRequest.class.getSimpleName());

    /**
     * Maps result keys to server paths. Only "liteAppSearchResult" is registered, so any other key
     * makes getUrls return null.
     */
    private static Map<String, String> urlPaths = new HashMap<>();

    static {
        urlPaths.put("liteAppSearchResult", "/jsan/render/render/search/app");
    }

    private final Map<String, String> mParams = new HashMap<>();
    private SearchResultParams searchInfo;
    private String resultKey;

    @Override
    protected Object parseData(String respResult, Result result) {
        return parseResult(respResult, result);
    }

    /**
     * The user id is stored first, so a "userId" entry passed later to setParams replaces it.
     */
    public LiteAppSearchRequest(String resultKey) {
        mParams.put("userId", AccountUtil.getCurrentUserId());
        this.resultKey = resultKey;
    }

    /**
     * 设置搜索参数
     */
    public void setParams(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            mParams.putAll(params);
        }
    }

    @Override
    protected String[] getUrls() {
        String urlPath = urlPaths.get(resultKey);
        if (TextUtils.isEmpty(urlPath)) {
            return null;
        }
        final String[] urls = AppConfigManager.getServerUrls("aggregate", urlPath);
        LogUtils.i("getUrls() url = " + urls[0]);
        return urls;
    }

    @Override
    protected RequestParams buildParams() {
        final RequestParams params = new RequestParams(false);
        params.addParams(mParams);
        params.addParams(CommonParams.getCommonParams());
        NetworkParamKeys.getRequestTag(params);
        return params;
    }

    /**
     * 获取数据
     */
    protected SearchResultData parseResult(String respResult,
            Result result) {
        AppLog.debug(TAG, "respResult  =  " + respResult);
        if (TextUtils.isEmpty(respResult)) {
            return null;
        }
        // The query is read back from the caller's parameters, so it is null unless setParams
        // supplied a "query" key.
        String query = mParams.get("query");
        SearchResultData searchResultData = SearchResultData.parse(respResult, resultKey, query);
        String sessionId = searchResultData.getSid();
        String traceInfo = searchResultData.getIntention();
        searchInfo = new SearchResultParams(query, traceInfo, sessionId);
        return searchResultData;
    }

    /**
     * Stays null until parseResult has handled a non-empty response.
     */
    public SearchResultParams getSearchInfo() {
        return searchInfo;
    }
}
