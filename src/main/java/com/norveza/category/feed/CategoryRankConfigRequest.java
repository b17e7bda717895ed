/*
 * Fetches the rank configuration from a fixed path on the "aggregate" server. Params are built the
 * same way as in CategoryContentRequest (userId, caller params, common params). parseData does no
 * parsing: it returns the raw body, or null when the body is empty, and leaves the JSON to the
 * caller.
 */
package com.norveza.category.feed;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.common.CommonParams;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;

import java.util.HashMap;
import java.util.Map;

public class CategoryRankConfigRequest extends NetRequestTask<String> {
    private static final String TAG = CommonUtils.addSqPrefix(CategoryRankConfigRequest.class.getSimpleName());

    private final Map<String, String> mParams = new HashMap<>();

    /**
     * Must be called before the request is built. A caller "userId" replaces the constructor's
     * value, and null or empty maps are ignored.
     */
    public void setParams(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            mParams.putAll(params);
        }
    }

    /**
     * Reads the current user id once, at construction time.
     */
    public CategoryRankConfigRequest() {
        mParams.put("userId", AccountUtil.getCurrentUserId());
    }

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate",
                "/jsan/sqliteapi/bff/rank/config");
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
    protected String parseData(String respResult, Result result) {
        AppLog.debug(TAG, "respResult  =  " + respResult);
        if(TextUtils.isEmpty(respResult)){
            return null;
        }

        return respResult;
    }
}
