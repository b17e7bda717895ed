/*
 * Network task that fetches the bookshelf header card and turns the JSON reply into a
 * HeadCardRootBean. The base NetRequestTask drives the request: it takes URLs from getUrls and
 * parameters from buildParams, and it passes the response text to parseData. The constructor
 * stores the current user id, and callers may add or replace parameters through setParams before
 * the request is built.
 */
package com.norveza.bookshelf.biz.network;

import android.text.TextUtils;

import com.norveza.account2.AccountUtil;
import com.norveza.bookshelf.biz.bean.headcard.HeadCardRootBean;
import com.norveza.bookshelf.util.JsonUtils;
import com.norveza.common.CommonParams;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架头卡使用的Api
 */
public class HeadCardApi extends NetRequestTask {
    private final Map<String, String> mParams = new HashMap<>();

    @Override
    protected Object parseData(String s, Result result) {
        return parseResponse(s, result);
    }

    public HeadCardApi() {
        mParams.put("userId", AccountUtil.getCurrentUserId());
    }

    public void setParams(Map<String, String> params) {
        // A null or empty map is ignored. Matching keys overwrite earlier values, including
        // userId.
        if (params != null && !params.isEmpty()) {
            mParams.putAll(params);
        }
    }

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate",
                "/jsan/render/render/page/shelf");
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams(false);
        params.addParams(mParams);
        params.addParams(CommonParams.getParams());
        NetworkParamKeys.getRequestTag(params);
        return params;
    }

    /**
     * Returns null for empty text, malformed JSON, a status other than 200, or a missing data
     * object. Only the inner data object is mapped. For example, {"status":200,"data":{...}}
     * yields the bean parsed from the data object alone.
     */
    protected HeadCardRootBean parseResponse(String s, Result result) {
        AppLog.debug("BookshelfHeadOpCardAPI", "respResult  =  " + s);
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            JSONObject responseObj = new JSONObject(s);
            int status = responseObj.optInt("status");
            JSONObject data = responseObj.optJSONObject("data");
            if (status == 200 && data != null) {
                String dataStr = data.toString();
                return JsonUtils.parseObject(dataStr, HeadCardRootBean.class);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
