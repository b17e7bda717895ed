/*
 * Sends a prize-draw claim and reads the reply into a PrizeDrawResponse with Gson. Callers set the
 * resource, delivery, source and the optional book and chapter through the setters before the task
 * runs. buildParams reads those fields together with the current user id, the wua values, a
 * timestamp and the common parameters.
 */
package com.norveza.ad.business.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.norveza.ad.business.bean.PrizeDrawResponse;
import com.norveza.browser.jsapi.business.JsCommonBusiness;
import com.norveza.common.UrlConstants;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.common.CommonParams;
import com.norveza.support.appconfig.AppConfigManager;

/**
 * 领取抽奖奖励的request
 */

public class PrizeDrawRequest extends NetRequestTask {

    /**
     * Stays 0 and is sent as "0" unless its setter is called; deliveryId behaves the same way.
     */
    private long resourceId;
    private long deliveryId;
    /**
     * Defaults to an empty string, so requestSrc still has a value when setFrom is never called.
     */
    private String from = "";
    private String bookId;
    private String chapterId;

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate", UrlConstants.getSqliteLotteryPath());
    }

    @Override
    protected Object parseData(String respResult, Result result) {
        return parsePrizeDrawResponse(respResult, result);
    }

    protected PrizeDrawResponse parsePrizeDrawResponse(String respResult, Result<PrizeDrawResponse> result) {
        PrizeDrawResponse response = null;
        // Empty or null text gives null; otherwise Gson maps the JSON fields onto
        // PrizeDrawResponse by name.
        if (!TextUtils.isEmpty(respResult)) {
            Gson gson = new Gson();
            response = gson.fromJson(respResult, PrizeDrawResponse.class);
        }
        return response;
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams(false);
        // The user id is read from the account manager each time the parameters are built, not
        // stored in a field.
        params.addParam("userId", AccountManagerProvider.getInstance().getUserInfo().getUserId());
        params.addParam("resourceId", String.valueOf(resourceId));
        params.addParam("requestSrc", from);
        params.addParam("deliveryId", String.valueOf(deliveryId));
        // Book and chapter are sent together or not at all; if either one is empty, neither is
        // added.
        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(chapterId)) {
            params.addParam("bookId", bookId);
            params.addParam("chapterId", chapterId);
        }
        params.addParam("wua", JsCommonBusiness.getWua());
        params.addParam("miniWua", JsCommonBusiness.getMiniWua());
        params.addParam("platform", "115");
        // Whole seconds since the epoch, with the remainder dropped by integer division: 12345678
        // ms becomes 12345.
        params.addParam("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        // Common parameters are added last, after the request-specific keys.
        params.addParams(CommonParams.getCommonParams());

        NetworkParamKeys.getRequestTag(params);
        return params;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public void setDeliveryId(long deliveryId) {
        this.deliveryId = deliveryId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    @Override
    protected int getMethod() {
        return 1;
    }
}
