/*
 * Builds and parses a request for one ad's details, and holds the JSON-to-AdInfoResult mapping
 * that is shared with AggregateAdRequest. buildParams merges the caller's map with fixed source,
 * timestamp, place, version, platform and screen keys plus the common parameters, and can apply
 * one timeout value to every phase. The response goes from parseData to parseResponse to
 * parseAdResponse, which checks for status 200 before handing the "data" object to parseAdInfo.
 * parseAdInfo is public and static because AggregateAdRequest calls it for every reading-page
 * slot, so a change to its field mapping affects both requests.
 */
package com.norveza.ad.business.request;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.ad.business.bean.AdInfoResult;
import com.norveza.ad.business.bean.AdStrategy;
import com.norveza.ad.business.data.AdApiPaths;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.common.CommonParams;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告详情请求
 */

public class AdDetailRequest extends NetRequestTask<AdInfoResult> {
    private static final String TAG = AdDetailRequest.class
            .getSimpleName();
    /**
     * The caller's map, kept by reference and read only when buildParams runs, so entries changed
     * before then are sent.
     */
    private Map<String, String> mParams;
    /**
     * Used as a timeout value when positive; it stays 0 with the one-argument constructor, and
     * then no timeout setter is called.
     */
    private int resourceType;

    public AdDetailRequest(Map<String, String> params) {
        mParams = params;
    }

    public AdDetailRequest(Map<String, String> params, int resourceType) {
        this(params);
        this.resourceType = resourceType;
    }

    @Override
    protected String[] getUrls() {
        // Server URLs come from app config under the "aggregate" group with the ad-info path;
        // checkUrls is the hook shared with AggregateAdRequest.
        String[] urls = AppConfigManager.getServerUrls("aggregate",AdApiPaths.SQLITE_AD_INFO_PATH);
        AggregateAdRequest.checkUrls(urls);
        return urls;
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams(false);
        // Caller entries are added first, then the fixed keys below, then the common parameters at
        // the end.
        params.addParams(mParams);
        String currentTime = String.valueOf(CommonUtils.currentTimeSeconds());
        params.addParam("requestSrc", "norveza");
        params.addParam("timestamp", currentTime);
        params.addParam("placeid", CommonParams.getPlaceId());
        params.addParam("appVer",
                CommonParams.getAppVersion());
        params.addParam("platform", "115");

        // The "wh" key carries the value from CommonParams.getSysInfo().
        String screensize = CommonParams.getSysInfo();
        params.addParam("wh", screensize);

        if (AppConfig.DEBUG) {
        }

        params.addParams(CommonParams.getCommonParams());

        // The same number goes to the custom, connect, read and write timeouts: for example,
        // resourceType 5 sets all four to 5, while 0 or a negative value sets none of them.
        if (resourceType > 0) {
            params.setCustomTimeout(resourceType);
            params.setConnectTimeout(resourceType);
            params.setReadTimeout(resourceType);
            params.setWriteTimeout(resourceType);
        }

        NetworkParamKeys.getRequestTag(params);
        return params;
    }

    @Override
    protected AdInfoResult parseData(String respResult,
                               Result<AdInfoResult> result) {
        // The Result argument is not read; parsing depends only on the response text.
        return parseResponse(respResult, result);
    }

    protected AdInfoResult parseResponse(String respResult,
                                                       Result result) {
        // The full response is logged before parsing.
        AppLog.debug(TAG, "respResult  =  " + respResult);
        return parseAdResponse(respResult);
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    /**
     * 解析广告返回的数据
     */
    public static AdInfoResult parseAdResponse(String respResult) {
        // Empty or null text yields null without any attempt to parse.
        if (TextUtils.isEmpty(respResult)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(respResult);
            // A missing or non-numeric status reads as 0, so only an explicit 200 produces a
            // result; any other status returns null.
            int status = jsonObject.optInt("status");
            AdInfoResult adInfoResult = null;
            if (status == 200) {
                JSONObject data = jsonObject.optJSONObject("data");
                // If "data" is absent, optJSONObject gives null and parseAdInfo returns a result
                // marked for deletion rather than null.
                adInfoResult = parseAdInfo(data);
            }
            return adInfoResult;
        } catch (JSONException e) {
            // Malformed JSON is logged and ends in null.
            AppLog.error(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Never returns null; problems are signalled through the needDelete flag or by leaving later
     * fields unset. Checks run in order: the time window first, then adSource, then the remaining
     * fields.
     */
    public static AdInfoResult parseAdInfo(JSONObject jsonData) {
        AdInfoResult adInfoResult = new AdInfoResult();

        if (jsonData != null) {
            try {
                adInfoResult.setStartTime(jsonData
                        .optLong("startTime"));
                adInfoResult.setEndTime(jsonData
                        .optLong("endTime"));
                // Start and end time must be set before this check; when it fails, the result
                // carries only those two times plus the delete flag.
                if (!adInfoResult.isAdTimeValid()) {
                    adInfoResult.setNeedDelete(true);
                    return adInfoResult;
                }
                final long adSource = jsonData
                        .optLong("adSource");

                // A missing adSource reads as 0, so an ad with no source, or with a value such as
                // -1, is marked for deletion and returned early.
                if (adSource <= 0) {
                    AppLog.debug(TAG, "adSource illegal " + adSource);
                    adInfoResult.setNeedDelete(true);
                    return adInfoResult;
                }
                adInfoResult.setAdSource(jsonData
                        .optLong("adSource"));
                adInfoResult.setResourceId(jsonData
                        .optLong("resourceId"));
                adInfoResult.setDeliveryId(jsonData
                        .optLong("deliveryId"));

                adInfoResult.setMaterialType(jsonData
                        .optInt("materialType"));
                adInfoResult.setAdPlanType(jsonData
                        .optInt("adPlanType"));

                // optString gives an empty string for a missing key, which leaves the code unset;
                // a code that is present is stored trimmed, so " abc " becomes "abc".
                String third = jsonData.optString("thirdAdCode");
                if (!TextUtils.isEmpty(third)) {
                    adInfoResult.setThirdAdCode(third
                            .trim());
                }

                String dataTrack = jsonData.optString("dataTracks");
                if (!TextUtils.isEmpty(dataTrack)) {
                    adInfoResult.setDataTracks(dataTrack);
                }

                // AdStrategy reads its fields from the same data object.
                adInfoResult.setAdStrategy(AdStrategy.parseAdStrategy(jsonData));

                // Unlike the opt calls, getJSONObject throws when "extInfo" is missing or is not
                // an object; the catch below then logs it, and the result is returned with the
                // fields set so far and no delete flag.
                JSONObject ext = jsonData.getJSONObject("extInfo");
                // The ext info holder comes from the result itself; when it is null, every extInfo
                // field is skipped.
                AdInfoResult.ExtInfo extInfo = adInfoResult.getExtInfo();
                if (extInfo != null){
                    extInfo.setBgUrl(ext.optString("bgUrl"));
                    extInfo.setJumpType(ext.optInt("jumpType"));
                    extInfo.setJumpParam(ext.optString("jumpParam"));
                    extInfo.setTitle(ext.optString("title"));

                    extInfo.setPrizeId(ext.optLong("prizeId"));
                    extInfo.setPrizeDesc(ext.optString("prizeDesc"));
                    extInfo.setPrizeFrequency(ext.optInt("prizeFrequency"));
                    extInfo.setChanceMaxCnt(ext.optInt("chanceMaxCnt"));
                    extInfo.setChanceCurrentCnt(ext.optInt("chanceCurrentCnt"));

                    extInfo.setImgUrl(ext.optString("imageUrl"));
                    extInfo.setShowAtBeginning(ext.optInt("showAtBeginning"));
                    extInfo.setShowAtEnd(ext.optInt("showAtEnd"));
                    extInfo.setShowInterval(ext.optInt("showInterval"));
                    extInfo.setShowRule(ext.optInt("showRule"));
                    extInfo.setShowAtBeginningNo(ext.optInt("showAtBeginningNo"));
                    extInfo.setShowAtBeginningLong(ext.optInt("showAtBeginningLong"));

                    extInfo.setAdNewUser(ext.optBoolean("adNewUser"));
                    extInfo.setEffectiveTime(ext.optInt("effectiveTime"));
                    extInfo.setLimitCount(ext.optInt("limitCount"));
                    extInfo.setRefreshInterval(ext.optInt("refreshInterval"));

                    extInfo.setShowAtEndNo(ext.optInt("showAtEndNo"));
                    extInfo.setButtonText(ext.optString("buttonText"));
                    extInfo.setShowAtEndText(ext.optString("showSubName"));

                    // 文字链
                    extInfo.setShowAtBeginningLimit(ext.optInt("firstShowChapterNo"));
                    // Several setters read JSON keys whose names differ from the setter, for
                    // example "showChapterCount" fills showAtEndLimit; the pairings here define
                    // which server key feeds which field.
                    extInfo.setShowAtEndLimit(ext.optInt("showChapterCount"));
                    extInfo.setWordLinkInterval(ext.optInt("wordLinkInterval"));
                    extInfo.setShowAtEndInterval(ext.optInt("chapterRule"));

                    extInfo.setShowStyleText(ext.optString("chapterIndexes"));
                    extInfo.setShowStyleType(ext.optInt("startChapterIndex"));
                    extInfo.setShowRepeatCount(ext.optInt("endChapterIndex"));
                    extInfo.setShowRepeatLimit(ext.optInt("chapterInterval"));

                    extInfo.setShowTitleText(ext.optString("showAdIndexes"));
                    extInfo.setShowTimesPerDay(ext.optInt("showTimesPerDay"));

                    extInfo.setPosition(ext.optInt("position"));
                    extInfo.setShowTime(ext.optInt("showTime"));

                    extInfo.setShowAtEndPlan(ext.optInt("prizeDelayTime"));

                    // Clickable only when the value is exactly 1; a missing key or any other
                    // number gives false.
                    extInfo.setAdClickable(ext.optInt("isUseMaskRenderSplashAd") == 1);
                }
            } catch (JSONException e) {
                AppLog.error(TAG, e.getMessage());
            }
        } else {
            // A null data object produces an empty result flagged for deletion.
            adInfoResult.setNeedDelete(true);
        }
        return adInfoResult;
    }
}
