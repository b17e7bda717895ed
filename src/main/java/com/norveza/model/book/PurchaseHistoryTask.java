/*
 * Builds the request for one page of a single book's purchase records from the aggregate server's
 * buy record path. It sends bookId, pageIndex, a fixed page size of 20 and a millisecond timestamp
 * together with the common parameters.
 */
package com.norveza.model.book;

import com.norveza.common.CommonParams;
import com.norveza.common.UrlConstants;
import com.norveza.controller.network.NetRequestTaskAdapter;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.model.bean.gson.PurchaseHistoryInfo;
import com.norveza.support.appconfig.AppConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：单本书的购买记录
 */
public class PurchaseHistoryTask extends NetRequestTaskAdapter<PurchaseHistoryInfo> {

    private int pageIndex = 1;
    /**
     * Must be set through setBookId before the parameters are built; otherwise null is put under
     * bookId.
     */
    private String mBookId;

    public void setBookId(String bookId) {
        this.mBookId = bookId;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    protected RequestParams buildParams() {
        // 请求参数
        RequestParams params = new RequestParams(false);
        // Taken when the parameters are built, so each build gets a fresh value.
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> keyValues = new HashMap<>(16);
        keyValues.put("bookId", mBookId);
        keyValues.put("pageIndex", String.valueOf(pageIndex));
        keyValues.put("pageCount", String.valueOf(20));
        keyValues.put("timestamp", timestamp);
        // 公共参数
        keyValues.putAll(CommonParams.getCommonParams());
        params.addParams(keyValues);
        NetworkParamKeys.getRequestTag(params);
        return params;
    }

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate",
                UrlConstants.getBuyRecordPath());
    }
}
