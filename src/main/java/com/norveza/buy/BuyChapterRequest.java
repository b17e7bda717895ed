/*
 * Sends a chapter-purchase call as a NetRequestTaskAdapter whose result type is BuyChapterInfo.
 * buildParams copies the caller's map, calls enableRetry and passes the params to
 * NetworkParamKeys.getRequestTag, while getUrls returns the list given at construction.
 * BuyBatchChapterModel builds this request and reads the reply through getNetData.
 */
package com.norveza.buy;

import com.norveza.buy.singlechapter.BuyChapterInfo;
import com.norveza.controller.network.NetRequestTaskAdapter;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.NetworkParamKeys;

import java.util.Map;

/**
 * 购买章节请求
 */
public class BuyChapterRequest extends NetRequestTaskAdapter<BuyChapterInfo> {
    private Map<String, String> mParams;

    private String[] urls;

    public BuyChapterRequest(String[] urls, Map<String, String> params) {
        this.urls = urls;
        mParams = params;
    }

    @Override
    protected String[] getUrls() {
        return urls;
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams(false);
        params.addParams(mParams);
        params.enableRetry();
        NetworkParamKeys.getRequestTag(params);
        return params;
    }
}
