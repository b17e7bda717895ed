/*
 * Requests the reading-page aggregate ads and turns the reply into a ReaderAdInfo that holds one
 * AdInfoResult per slot. Parameters are built the same way as in AdDetailRequest, but without the
 * caller timeouts. After a status-200 check, each slot object under "data" is passed to
 * AdDetailRequest.parseAdInfo; a missing slot instead marks the slot already held by ReaderAdInfo
 * for deletion. The tail and last-chapter slots also get an ad mode, and "userInfo" fills the
 * user's ad state.
 */
package com.norveza.ad.business.request;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.ad.business.bean.AdInfoResult;
import com.norveza.ad.business.bean.ReaderAdInfo;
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
 * 聚合广告请求
 */

public class AggregateAdRequest extends NetRequestTask {
    private static final String TAG = CommonUtils.addSqPrefix(AggregateAdRequest.class
            .getSimpleName());
    /**
     * The caller's map, read when buildParams runs.
     */
    private Map<String, String> mParams;

    public AggregateAdRequest(Map<String, String> params) {
        mParams = params;
    }

    @Override
    protected String[] getUrls() {
        // Uses the reading-page ad path under the "aggregate" config group.
        String[] urls = AppConfigManager.getServerUrls("aggregate",AdApiPaths.READ_PAGE_AD_PATH);
        checkUrls(urls);
        return urls;
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams(false);
        // Same parameter order as AdDetailRequest: caller entries first, then the fixed keys, then
        // the common parameters.
        params.addParams(mParams);
        String currentTime = String.valueOf(CommonUtils.currentTimeSeconds());
        params.addParam("requestSrc", "norveza");
        params.addParam("timestamp", currentTime);
        params.addParam("placeid", CommonParams.getPlaceId());
        params.addParam("appVer",
                CommonParams.getAppVersion());
        params.addParam("platform", "115");

        String screensize = CommonParams.getSysInfo();
        params.addParam("wh", screensize);

        if (AppConfig.DEBUG) {
        }
        params.addParams(CommonParams.getCommonParams());

        NetworkParamKeys.getRequestTag(params);
        return params;
    }

    @Override
    protected Object parseData(String respResult,
                               Result result) {
        // Delegates to the reading-page parser, which does not use the Result argument.
        return parseAggregateResponse(respResult, result);
    }

    /**
     * 解析阅读页的聚合广告数据
     *
     * @param respResult 服务端返回的内容
     * @return ReaderAdInfo
     */
    protected ReaderAdInfo parseAggregateResponse(String respResult,
                                                                Result result) {
        AppLog.debug(TAG, "respResult  =  " + respResult);
        // Empty text gives null; the response is logged before this check, so an empty reply still
        // appears in the log.
        if (TextUtils.isEmpty(respResult)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(respResult);
            int status = jsonObject.optInt("status");
            ReaderAdInfo adResultInfo = null;
            // Any status other than 200, including a missing status read as 0, leaves the result
            // null.
            if (status == 200) {
                adResultInfo = new ReaderAdInfo();
                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    // With no "data", only the head, middle, tail and last-chapter slots are
                    // flagged for deletion; the word-link, recommend, bottom and chapter-video
                    // slots keep their default state.
                    adResultInfo.getHeadAd().setNeedDelete(true);
                    adResultInfo.getMiddleAd().setNeedDelete(true);
                    adResultInfo.getTailAd().setNeedDelete(true);
                    adResultInfo.getLastChapterAd().setNeedDelete(true);
                    return adResultInfo;
                }
                JSONObject headObj = data.optJSONObject("head");
                JSONObject middleObj = data.optJSONObject("middle");
                JSONObject tailObj = data.optJSONObject("tail");
                // JSON keys and slot names differ: "recommend" fills the chapter ad, "bottom"
                // fills the bottom ad and "chapterVideo" fills the top ad.
                JSONObject middleChapterObj = data.optJSONObject("recommend");
                JSONObject sqHomeBottomObj = data.optJSONObject("bottom");
                JSONObject top = data.optJSONObject("chapterVideo");
                JSONObject lastChapterObj = data.optJSONObject("lastChapter");
                JSONObject wordLink = data.optJSONObject("wordLink");
                JSONObject userAdState = data.optJSONObject("userInfo");
                JSONObject readTask = data.optJSONObject("readTask");

                // 文字链广告
                if (wordLink == null) {
                    // Every slot follows the same rule: an absent key flags the default slot, and
                    // a present key replaces it with the parsed result, which parseAdInfo may
                    // itself have flagged for deletion.
                    adResultInfo.getWordLinkAd().setNeedDelete(true);
                } else {
                    AdInfoResult wordLinkInfo = AdDetailRequest
                            .parseAdInfo(wordLink);
                    adResultInfo.setWordLinkAd(wordLinkInfo);
                }

                // 头部广告
                if (headObj == null) {
                    adResultInfo.getHeadAd().setNeedDelete(true);
                } else {
                    AdInfoResult headInfo = AdDetailRequest.parseAdInfo(headObj);
                    adResultInfo.setHeadAd(headInfo);
                }
                // 中间广告
                if (middleObj == null) {
                    adResultInfo.getMiddleAd().setNeedDelete(true);
                } else {
                    AdInfoResult middleInfo = AdDetailRequest
                            .parseAdInfo(middleObj);
                    adResultInfo.setMiddleAd(middleInfo);
                }

                // 推荐广告
                if (middleChapterObj == null) {
                    adResultInfo.getChapterAd().setNeedDelete(true);
                } else {
                    AdInfoResult topInfo = AdDetailRequest
                            .parseAdInfo(middleChapterObj);
                    adResultInfo.setChapterAd(topInfo);
                }
                // 尾部正文广告
                if (tailObj == null) {
                    adResultInfo.getTailAd().setNeedDelete(true);
                } else {
                    AdInfoResult tailInfo = AdDetailRequest.parseAdInfo(tailObj);
                    // The tail mode depends on the source: adSource 9 gives mode 2 and any other
                    // value gives mode 1, including 0 when parseAdInfo stopped early on an invalid
                    // time window.
                    if (9L == tailInfo.getAdSource()){
                        tailInfo.setAdMode(2);
                    }else {
                        tailInfo.setAdMode(1);
                    }
                    adResultInfo.setTailAd(tailInfo);
                }
                // 阅读页底部广告
                if (sqHomeBottomObj == null) {
                    adResultInfo.getBottomAd().setNeedDelete(true);
                } else {
                    AdInfoResult bottomInfo = AdDetailRequest.parseAdInfo(sqHomeBottomObj);
                    adResultInfo.setBottomAd(bottomInfo);
                }

                // 用户赚币信息
                if (userAdState != null) {
                    // A new state object is built only when "userInfo" is present; otherwise the
                    // state already in ReaderAdInfo is left as it is. Missing fields read as 0.
                    ReaderAdInfo.UserAdState adState = new ReaderAdInfo.UserAdState();
                    adState.setUserFreeAdTime(userAdState
                            .optLong("userFreeAdTime"));
                    adState.setUserTodayCoin(userAdState
                            .optInt("userTodayCoin"));
                    adResultInfo.setUserAdState(adState);
                }

                // 章节视频广告
                if (top == null) {
                    adResultInfo.getTopAd().setNeedDelete(true);
                } else {
                    AdInfoResult topInfo = AdDetailRequest
                            .parseAdInfo(top);
                    adResultInfo.setTopAd(topInfo);
                }

                // 章末广告
                if (lastChapterObj == null) {
                    adResultInfo.getLastChapterAd().setNeedDelete(true);
                } else {
                    AdInfoResult lastChapterInfo = AdDetailRequest
                            .parseAdInfo(lastChapterObj);
                    // The last-chapter slot always gets mode 3, whatever its source.
                    lastChapterInfo.setAdMode(3);
                    adResultInfo.setLastChapterAd(lastChapterInfo);
                }
            }
            return adResultInfo;

        } catch (JSONException e) {
            // Malformed JSON is logged and the method returns null, so callers see the same value
            // as for an empty reply or a non-200 status.
            AppLog.error(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Called by the getUrls of both this class and AdDetailRequest after the URLs are fetched; it
     * returns nothing, so getUrls returns the same array it passed in.
     */
    public static void checkUrls(String[] urls) {
        if (AppConfig.DEBUG) {
        }
    }
}
