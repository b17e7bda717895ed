/*
 * Wraps a book-purchase call as a NetRequestTaskAdapter that yields BuyBookInfo. The base class
 * takes the URLs from getUrls and the body from buildParams. buildParams copies the caller's map
 * into RequestParams, calls enableRetry and then passes the params to
 * NetworkParamKeys.getRequestTag.
 */
package com.norveza.buy;

import com.norveza.buy.singlebook.BuyBookInfo;
import com.norveza.controller.network.NetRequestTaskAdapter;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.NetworkParamKeys;

import java.util.Map;

/**
 * 购买书籍请求
 */
public class BuyBookRequest extends NetRequestTaskAdapter<BuyBookInfo> {
    private Map<String, String> mParams;

    private String[] urls;

    public BuyBookRequest(String[] urls, Map<String, String> params) {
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
