/*
 * Network task that asks the bookstore page endpoint for one page key and turns the response into
 * a FeedPageParser. The setters add pagination, module ids and variable params to the request map
 * before the task runs, and buildParams merges that map with the common params.
 */
package com.norveza.feed.container.source;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.common.CommonParams;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedPageRequest extends NetRequestTask {

    private static final String TAG = CommonUtils.addSqPrefix(FeedPageRequest.class.getSimpleName());
    public static String bookstorePath = "/jsan/render/render/page/bookstore";

    /**
     * "page" holds the page key from construction; the setters add or replace the other keys.
     */
    private final Map<String, String> mParams = new HashMap<>();

    private String mPageKey;

    private String channel;

    public FeedPageRequest(String pageKey, String channel) {
        this.mPageKey = pageKey;
        this.channel = channel;
        mParams.put("page", pageKey);
    }

    /**
     * Stores the pagination as JSON text, e.g. (3, 0) gives an object with page 3 and pageSize 0.
     */
    public void setPagination(int currentPage, int pageCount) {
        try {
            JSONObject object = new JSONObject();
            object.put("page", currentPage);
            object.put("pageSize", pageCount);
            mParams.put("pagination", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the single value as the text form of a one-element list, e.g. "abc" becomes "[abc]".
     */
    public void setModuleIds(String columnGender) {
        List<String> list = new ArrayList<>();
        list.add(columnGender);
        mParams.put("moduleIds", list.toString());
    }

    public void setVariableParams(String params) {
        // Empty text is ignored so no empty variableParams key is sent.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        mParams.put("variableParams", params);
    }

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate", bookstorePath);
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams requestParams = new RequestParams(false);
        requestParams.addParams(mParams);
        requestParams.addParams(CommonParams.getCommonParams());
        NetworkParamKeys.getRequestTag(requestParams);
        return requestParams;
    }

    // 解析接口数据
    @Override
    protected Object parseData(String originalResponse, Result result) {
        return parseResponse(originalResponse, result);
    }

    /**
     * Empty responses give null; others are parsed with the page key and channel given at
     * construction.
     */
    protected FeedPageParser parseResponse(String respResult, Result result) {
        AppLog.debug(TAG, "respResult  =  " + respResult);
        if (TextUtils.isEmpty(respResult)) {
            return null;
        }

        return FeedPageParser.parseFeedPage(respResult, mPageKey, channel);
    }

}
