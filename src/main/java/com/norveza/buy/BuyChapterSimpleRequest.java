/*
 * Builds the same chapter-purchase request as BuyChapterRequest, except that buildParams never
 * calls enableRetry. The caller's map is added as given, and getUrls returns the constructor's URL
 * array unchanged.
 */
package com.norveza.buy;

import com.norveza.buy.singlechapter.BuyChapterInfo;
import com.norveza.controller.network.NetRequestTaskAdapter;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.NetworkParamKeys;

import java.util.Map;

/**
 * 购买章节请求，不启用重试
 */
public class BuyChapterSimpleRequest extends NetRequestTaskAdapter<BuyChapterInfo> {

    private Map<String, String> mParams;

    private String[] urls;

    public BuyChapterSimpleRequest(String[] urls, Map<String, String> params) {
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
        NetworkParamKeys.getRequestTag(params);
        return params;
    }
}
