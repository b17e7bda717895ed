/*
 * Builds and parses the request for category feed pages. The pageKey passed to a constructor picks
 * a relative path from a static table, and getUrls resolves that path against the "aggregate"
 * server config. buildParams sends userId, any caller params and the common params. parseData
 * hands a non-empty body to CategoryFeedResult.parse together with the context strings stored at
 * construction. One constructor fills categoryName and tabKey, the other rankType, rankName and
 * fromSource, so whichever set was not given reaches the parser as null.
 */
package com.norveza.category.feed;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.android.utils.DebugLog;
import com.norveza.common.CommonParams;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.feed.container.source.FeedPageRequest;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;

import java.util.HashMap;
import java.util.Map;

public class CategoryContentRequest extends NetRequestTask {
    private static final String TAG = CommonUtils.addSqPrefix(CategoryContentRequest.class.getSimpleName());

    private final Map<String, String> mParams = new HashMap<>();

    /**
     * Merges caller params into the map that buildParams reads, so it must run before the request
     * is built. A caller key "userId" replaces the one put by the constructor, and null or empty
     * maps are ignored.
     */
    public void setParams(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            mParams.putAll(params);
        }
    }
    /**
     * Maps pageKey to a server path; a pageKey not listed here makes getUrls return null.
     */
    private static Map<String, String> pageUrls = new HashMap<>();
    static {
        pageUrls.put("homeCategoryContent", "/jsan/sqliteapi/bff/rank/content");//首页分类页
        pageUrls.put("categoryDetail", "/jsan/sqliteapi/bff/categoryAndTag/categoryDetail");//分类二级页
        pageUrls.put("tagDetail", "/jsan/sqliteapi/bff/categoryAndTag/tagDetail");//分类标签三级页
        pageUrls.put("categorySelection", FeedPageRequest.bookstorePath);//分类精选页
    }
    private String pageKey;
    private String rid;
    private String tabName;
    private String rankType;
    private String rankName;
    private String fromSource;
    private String categoryName;
    private String tabKey;
    public CategoryContentRequest(String pageKey, String rid, String tabName,
                                  String categoryName, String tabKey) {
        mParams.put("userId", AccountUtil.getCurrentUserId());
        this.pageKey = pageKey;
        this.rid = rid;
        this.tabName = tabName;
        this.categoryName = categoryName;
        this.tabKey = tabKey;
    }

    /**
     * Rank-list variant: categoryName and tabKey stay null and are passed to the parser as null.
     */
    public CategoryContentRequest(String pageKey, String rid, String tabName, String rankType
            , String rankName, String fromSource) {
        mParams.put("userId", AccountUtil.getCurrentUserId());
        this.pageKey = pageKey;
        this.rid = rid;
        this.tabName = tabName;
        this.rankType = rankType;
        this.rankName = rankName;
        this.fromSource = fromSource;
    }

    @Override
    protected String[] getUrls() {
        DebugLog.i("pageKey = " + pageKey);
        String url = pageUrls.get(pageKey);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String[] urls = AppConfigManager.getServerUrls("aggregate", url);
        DebugLog.i("getUrls() url = " + urls[0]);
        return urls;
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams crp = new RequestParams(false);
        crp.addParams(mParams);
        crp.addParams(CommonParams.getCommonParams());
        NetworkParamKeys.getRequestTag(crp);
        return crp;
    }

    @Override
    protected Object parseData(String data, Result result) {
        return parseResponse(data, result);
    }

    /**
     * Returns null for an empty body; otherwise it returns whatever CategoryFeedResult.parse
     * yields, which may also be null.
     */
    protected CategoryFeedResult parseResponse(String respResult, Result result) {
        AppLog.debug(TAG, "respResult  =  " + respResult);
        if(TextUtils.isEmpty(respResult)){
            return null;
        }
        return CategoryFeedResult.parse(respResult, fromSource, rid, tabName, rankType, rankName
                , categoryName, tabKey);
    }
}
