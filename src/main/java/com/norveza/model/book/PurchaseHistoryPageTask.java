/*
 * Builds the request for one page of the user's purchase history from the aggregate server's buy
 * record list path; the task is typed with PurchaseHistoryInfo through the adapter base class.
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

public class PurchaseHistoryPageTask extends NetRequestTaskAdapter<PurchaseHistoryInfo> {

    /**
     * Pages start at 1 unless setPageIndex is called before the parameters are built.
     */
    private int pageIndex = 1;

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    protected RequestParams buildParams() {
        // 请求参数
        RequestParams params = new RequestParams(false);
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> keyValues = new HashMap<String, String>(16);
        keyValues.put("pageIndex", String.valueOf(pageIndex));
        // The page size is fixed at 20 records.
        keyValues.put("pageCount", 20 + "");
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
                UrlConstants.getBuyRecordListPath());
    }
}
