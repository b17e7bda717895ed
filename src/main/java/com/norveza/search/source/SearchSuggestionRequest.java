/*
 * Builds the network request for keyword suggestions. setKeyword stores the keyword in the
 * parameter map, and the base task then reads the fixed suggestion URL from getUrls and the merged
 * parameters from buildParams.
 */
package com.norveza.search.source;

import com.norveza.common.UrlConstants;
import com.norveza.controller.network.NetRequestTaskAdapter;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.common.CommonParams;
import com.norveza.search.model.SearchSuggestionBean;
import com.norveza.support.appconfig.AppConfigManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索联想请求
 *
 */
public class SearchSuggestionRequest extends NetRequestTaskAdapter<SearchSuggestionBean> {

    private final Map<String, String> mParams = new HashMap<>();

    private String keyword = "";

    /**
     * Call this before the request runs; without it the map holds no keyword entry.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        mParams.put("keyword", keyword);
    }

    @Override
    protected String[] getUrls() {
        try {
            keyword = URLEncoder.encode(keyword, UrlConstants.defaultCharset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return AppConfigManager.getServerUrls("aggregate", "/jsan/sqliteapi/bff/api/v1/search/keywords");
    }

    @Override
    protected RequestParams buildParams() {
        // The keyword parameter sits in mParams and is added before the shared common parameters.
        final RequestParams params = new RequestParams(false);
        params.addParams(mParams);
        params.addParams(CommonParams.getCommonParams());
        NetworkParamKeys.getRequestTag(params);
        return params;
    }

    @Override
    protected int getMethod() {
        return 1;
    }
}
