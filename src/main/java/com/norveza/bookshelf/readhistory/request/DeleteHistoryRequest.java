/*
 * Request that sends a reading-history deletion to the aggregate service's delete endpoint and
 * returns the raw response text. The constructor seeds the parameter map with the current user's
 * id, and setParams merges caller entries into it. buildParams then copies those entries, followed
 * by the common params, into an untagged RequestParams and tags it. parseData returns null for an
 * empty body and otherwise passes the string through unchanged.
 */
package com.norveza.bookshelf.readhistory.request;

import android.text.TextUtils;

import com.norveza.account2.AccountUtil;
import com.norveza.common.CommonParams;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.support.appconfig.AppConfigManager;

import java.util.HashMap;
import java.util.Map;

public class DeleteHistoryRequest extends NetRequestTask<String> {

    private Map<String, String> mParams = new HashMap<>();

    public DeleteHistoryRequest() {
        mParams.put("userId", AccountUtil.getCurrentUserId());
    }

    /**
     * putAll overwrites existing keys, so a caller-supplied userId replaces the one set in the
     * constructor.
     */
    public void setParams(Map<String, String> params) {
        if (mParams != null) {
            mParams.putAll(params);
        }
    }

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate", "/jsan/sqliteapi/bff/api/v1/shelf/history/delete");
    }

    @Override
    protected RequestParams buildParams() {
        final RequestParams params = new RequestParams(false);
        params.addParams(mParams);
        params.addParams(CommonParams.getCommonParams());
        NetworkParamKeys.getRequestTag(params);
        return params;
    }

    @Override
    protected String parseData(String resultString, Result<String> result) {
        return TextUtils.isEmpty(resultString) ? null : resultString;
    }
}
