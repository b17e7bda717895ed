/*
 * Fetches the tab configuration for one page key from the "aggregate" server URLs and turns the
 * response into BrowserTabParams. The constructor stores the key, and buildParams sends it with
 * the common parameters. parseData hands the body to parseBrowserTabParams, which copies the
 * envelope's state and message into the Result, then parses the "data" payload. The raw payload is
 * cached under the same page key.
 */
package com.norveza.bookstore.aggregate;

import android.text.TextUtils;

import com.norveza.bookstore.BookStoreTabUtils;
import com.norveza.browser.BrowserTabParams;
import com.norveza.common.CommonParams;
import com.norveza.common.UrlConstants;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.support.appconfig.AppConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AggregateRequest extends NetRequestTask<BrowserTabParams> {

    private String mPageKey;

    @Override
    protected BrowserTabParams parseData(String data, Result result) {
        return parseBrowserTabParams(data, result);
    }

    public AggregateRequest(String title) {
        mPageKey = title;
    }

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate", UrlConstants.getTabPath());
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams(false);
        params.addParam("pagekey", mPageKey);
        params.addParams(CommonParams.getCommonParams());
        NetworkParamKeys.getRequestTag(params);
        return params;
    }

    /**
     * Returns null for an empty body, or when the "data" field is JSON null. It also returns null
     * when a JSONException is thrown before parsing succeeds, and the exception is only printed.
     */
    protected BrowserTabParams parseBrowserTabParams(String json, Result<BrowserTabParams> result) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        BrowserTabParams browserTabParams = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            result.setCode(jsonObject.optInt("state"));
            result.setMsg(jsonObject.optString("message"));
            String data = jsonObject.optString("data");
            // For a JSON null value, Android's optString returns the text "null", so it is
            // compared as a string here.
            if (data == null || TextUtils.equals(data, "null")) {
                return null;
            }
            browserTabParams = BookStoreTabUtils.parseBrowserTabParams(data);
            // The cache is written only after the parse call returns, so a body that throws leaves
            // the earlier cached JSON for this page key in place.
            saveCache(data.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return browserTabParams;
    }

    private void saveCache(String json) {
        BookStoreTabUtils.saveCachedTabsJson(mPageKey, json);
    }

}
