/*
 * Describes a paged request for the ticket list. Callers set the page index, and buildParams sends
 * it with a fixed page size of 20, a millisecond timestamp and the common parameters.
 */
package com.norveza.net.ticket;

import com.norveza.common.CommonParams;
import com.norveza.common.UrlConstants;
import com.norveza.controller.network.NetRequestTaskAdapter;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.model.bean.gson.DouTicketInfo;
import com.norveza.support.appconfig.AppConfigManager;

import java.util.HashMap;

/**
 * 书券列表
 */
public class DouTicketRequest extends NetRequestTaskAdapter<DouTicketInfo> {

    /**
     * Defaults to 1, so a request whose index was never set asks for the first page; the value is
     * sent unchanged.
     */
    private int pageIndex = 1;

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams requestParams = new RequestParams(false);

        HashMap<String, String> param = new HashMap<>(16);
        String timeStamp = String.valueOf(System.currentTimeMillis());
        param.put("pageIndex", String.valueOf(pageIndex));
        param.put("pageCount", "20");
        param.put("timestamp", timeStamp);
        // Added last, so a common parameter with the same key as pageIndex, pageCount or timestamp
        // replaces the value set above.
        param.putAll(CommonParams.getCommonParams());

        requestParams.addParams(param);
        NetworkParamKeys.getRequestTag(requestParams);

        return requestParams;
    }

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate",
                UrlConstants.getTicketListPath());
    }
}
