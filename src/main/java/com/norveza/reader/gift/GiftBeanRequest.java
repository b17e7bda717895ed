/*
 * Network task that asks the ad aggregation server for the reading gift of one book and turns the
 * reply into a GiftBean. The base task calls getUrls, buildParams and getMethod to send the
 * request, then passes the body to parseData. parseData logs the body and delegates to the static
 * parseGiftBean, which needs no task instance.
 */
package com.norveza.reader.gift;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.ad.business.data.AdApiPaths;
import com.norveza.ad.business.data.AdLocationEnum;
import com.norveza.common.CommonParams;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;

import org.json.JSONObject;

public class GiftBeanRequest extends NetRequestTask {

    private String bookId;

    public GiftBeanRequest(String bookId) {
        this.bookId = bookId;
    }

    @Override
    protected String[] getUrls() {
        // Server URLs come from app config under the "aggregate" key together with the ad info
        // path.
        return AppConfigManager.getServerUrls("aggregate",
                AdApiPaths.SQLITE_AD_INFO_PATH);
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams(false);
        // Identifies the reading-gift ad location by its enum code.
        params.addParam("resourceId", String.valueOf(AdLocationEnum.READ_GIFT.getCode()));
        // Timestamp is in whole seconds.
        String timestamp = String.valueOf(CommonUtils.currentTimeSeconds());
        params.addParam("requestSrc", "norveza");
        params.addParam("bookId", bookId);

        params.addParam("timestamp", timestamp);
        params.addParam("placeid", CommonParams.getPlaceId());
        params.addParam("appVer", CommonParams.getAppVersion());
        params.addParam("platform", "115");
        params.addParam("wh", CommonParams.getScreenSize());

        // Shared parameters are added after the request-specific ones.
        params.addParams(CommonParams.getCommonParams());

        NetworkParamKeys.getRequestTag(params);
        return params;
    }

    @Override
    protected Object parseData(String respResult, Result result) {
        return parseResponse(respResult, result);
    }

    protected GiftBean parseResponse(String respResult, Result<GiftBean> result) {
        AppLog.debug("GiftBeanRequestTask", "respResult  =  " + respResult);
        return parseGiftBean(respResult);
    }

    /**
     * Returns null for an empty body, for any status other than 200, and when parsing throws; in
     * the last case only the exception message is logged. Only the data member of a 200 reply is
     * mapped, e.g. {"status":200,"data":{...}} becomes a GiftBean built from the inner object.
     */
    public static GiftBean parseGiftBean(String respResult) {
        if (TextUtils.isEmpty(respResult)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(respResult);
            int status = obj.optInt("status");
            if (status == 200) {
                return JSON.parseObject(obj.optString("data"), GiftBean.class);
            }
        } catch (Exception e) {
            AppLog.error("GiftBeanRequestTask", e.getMessage());
        }
        return null;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

}
