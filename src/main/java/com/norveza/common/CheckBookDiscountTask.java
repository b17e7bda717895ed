/*
 * Defines the request that queries discount and privilege information for a list of books. Callers
 * set the book ids, an optional last-buy time and whether filter 2 is wanted. buildParams reads
 * those fields, so the setters must run before it.
 */
package com.norveza.common;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.controller.network.NetRequestTaskAdapter;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.model.bean.gson.BookDiscountAndPrivilegeInfo;
import com.norveza.support.appconfig.AppConfigManager;

import java.util.HashMap;

/**
 * 查询书籍折扣及特权信息
 */

public class CheckBookDiscountTask extends NetRequestTaskAdapter<BookDiscountAndPrivilegeInfo> {

    private final String TAG = CommonUtils.addSqPrefix("CheckBookDiscountTask");
    /**
     * 书籍id 列表
     */
    private String bookIds;
    private String lastBuyTime;
    private boolean includeFilterTwo;

    public void setBookIds(String bookIds) {
        this.bookIds = bookIds;
    }

    public void setLastBuyTime(String lastBuyTime) {
        this.lastBuyTime = lastBuyTime;
    }

    public void setIncludeFilterTwo(boolean includeFilterTwo) {
        this.includeFilterTwo = includeFilterTwo;
    }

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate",UrlConstants.getSpendBookInfoPath());
    }

    @Override
    protected RequestParams buildParams() {
        final RequestParams requestParams = new RequestParams(false);
        // Unix time in whole seconds.
        String timestamp = System.currentTimeMillis() / 1000 + "";
        HashMap<String, String> params = new HashMap<>(16);
        params.put("bookIds", bookIds);
        params.put("timestamp", timestamp);
        // The filter depends on both inputs. With no lastBuyTime it is "1,2" or "1". With a
        // lastBuyTime it is "2" when includeFilterTwo is set and is left out otherwise, while
        // lastBuyTime itself is always sent.
        if (TextUtils.isEmpty(lastBuyTime)) {
            if (includeFilterTwo) {
                params.put("filter", "1,2");
            } else {
                params.put("filter", "1");
            }
        } else {
            if (includeFilterTwo) {
                params.put("filter", "2");
            }
            params.put("lastBuyTime", lastBuyTime);
        }
        // Common parameters are merged last, so on any key clash they replace the values set
        // above.
        params.putAll(CommonParams.getCommonParams());
        requestParams.addParams(params);
        NetworkParamKeys.getRequestTag(requestParams);
        return requestParams;
    }
}
