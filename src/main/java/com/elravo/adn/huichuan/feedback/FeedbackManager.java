/*
 * Turns a FeedbackConfig into the tracking URLs to request and starts one FeedbackHandler per
 * non-empty URL. collectUrls dispatches on the type: 1 sends the ad's vurls, 2 the curls with an
 * optional hc_subid, 3 the furl with a mapped error code, 4 to 8 the videoPlayUrl with an event id
 * and comma-joined event data, and 9 the scheme feedback URL with jump details. Every path except
 * types 4 to 8 passes templates through replaceTimestamp, which accepts only http or https URLs of
 * at most 4096 characters and substitutes {TS} with the current time in seconds. Nothing is sent
 * for a null config, a null ad, an unknown type or an empty result.
 */
package com.elravo.adn.huichuan.feedback;

import android.text.TextUtils;

import com.elravo.adn.huichuan.api.ApiConfig;
import com.elravo.adn.huichuan.constant.ErrorCode;
import com.elravo.adn.huichuan.constant.FeedbackType;
import com.elravo.adn.huichuan.data.AdItem;
import com.elravo.adn.huichuan.data.VideoPlayData;
import com.elravo.adn.huichuan.utils.HcThreadUtils;
import com.elravo.adn.huichuan.utils.log.AdLog;

import java.util.ArrayList;
import java.util.List;

public class FeedbackManager {

    private static final String LOG_TAG = "HCFeedBackManager";
    private static final boolean DEBUG = ApiConfig.DEBUG;

    private static final String PARAM_SUB_ID = "hc_subid";
    public static final int TYPE_SUB_ID = 2;
    /**
     * Templates longer than this are dropped by replaceTimestamp, not truncated.
     */
    private static final int MAX_URL_LENGTH = 4096;
    /**
     * eid values sent per video event type; eventIdForType falls back to the type 8 value for any
     * other type.
     */
    private static final String EVENT_ID_TYPE_4 = "1002";
    private static final String EVENT_ID_TYPE_5 = "1003";
    private static final String EVENT_ID_TYPE_6 = "1005";
    private static final String EVENT_ID_TYPE_7 = "6";
    private static final String EVENT_ID_TYPE_8 = "1004";
    private static final String PARAM_EID = "eid";
    private static final String PARAM_EVENT_DATA = "eventData";

    /**
     * Codes appended as code= to render-fail reports by mapErrorCode; 105 covers a null or
     * unmapped error.
     */
    private static final int CODE_DATA_INCOMPLETE = 100;

    private static final int CODE_RESERVED_101 = 101;

    private static final int CODE_URL_EMPTY = 102;

    private static final int CODE_RESERVED_103 = 103;

    private static final int CODE_STYLE_NOT_SUPPORT = 104;

    private static final int CODE_OTHER = 105;

    /**
     * Each URL gets its own handler and retry budget, so one failing URL does not use up the
     * retries of the others; the requests then run on the shared two-thread pool.
     */
    public static void sendFeedback(FeedbackConfig config) {
        List<String> list = collectUrls(config);

        if (list == null || list.isEmpty()) {
            return;
        }

        for (String str : list) {
            if (TextUtils.isEmpty(str)) {
                // 不处理空串
                continue;
            }
            if (DEBUG) {
                AdLog.debug(LOG_TAG, "【HC】【FeedBack】 url=" + str);
                AdLog.debug(LOG_TAG, "【HC】【FeedBack】 type=" + FeedbackType.getTypeName(config.getType()));
            }
            new FeedbackHandler(config.getRetryCount(), str).send();
        }
    }

    private static List<String> collectUrls(FeedbackConfig config) {
        if (config == null) {
            return null;
        }
        AdItem adItem = config.getAdData();
        if (adItem == null) {
            return null;
        }
        int type = config.getType();
        switch (type) {
            case 1:
                return formatUrlList(adItem.vurls);
            case 2:
                return appendSubId(adItem.curls, config.getSubId());
            case 3:
                return buildRenderFailUrls(adItem.furl, config.getErrorCode());
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return buildUrlsForType(adItem.videoPlayUrl, type, config.getAdItem());
            case 9:
                return buildSchemeUrls(adItem, config.getJumpInfo());
            default:
                return null;
        }
    }

    private static List<String> formatUrlList(List<String> urls) {
        return formatUrls(urls);
    }

    private static List<String> appendSubId(List<String> urls, int subId) {
        List<String> formattedUrls = formatUrls(urls);
        // A negative subId, such as the builder default -1, returns the formatted list unchanged;
        // with subId 3 each URL gets hc_subid=3 through appendParam.
        if (formattedUrls == null || formattedUrls.isEmpty() || subId < 0) {
            return formattedUrls;
        }

        List<String> finalUrls = new ArrayList<String>();
        for (String url : formattedUrls) {
            if (!TextUtils.isEmpty(url)) {
                url = HcThreadUtils.appendParam(url, PARAM_SUB_ID, String.valueOf(subId));
                finalUrls.add(url);
            }
        }
        return finalUrls;
    }

    private static List<String> buildSchemeUrls(AdItem adItem, JumpInfo jumpInfo) {
        List<String> httpUrls = new ArrayList<String>();
        String schemeFeedbackUrl = adItem.schemeFeedbackUrl;
        if (!TextUtils.isEmpty(schemeFeedbackUrl)) {
            // One clock reading feeds both the {TS} substitution and clickstm, both in seconds, so
            // the two values agree.
            long currentTimeInMills = System.currentTimeMillis();
            String httpUrl = replaceTimestamp(schemeFeedbackUrl, currentTimeInMills);
            // Without jump info the templated URL is sent without the event, appcode, jump_type
            // and clickstm parameters.
            if (jumpInfo != null) {
                httpUrl = HcThreadUtils.appendParam(httpUrl, "event", "scheme");
                httpUrl = HcThreadUtils.appendParam(httpUrl, "appcode", String.valueOf(jumpInfo.getAppCode()));
                httpUrl = HcThreadUtils.appendParam(httpUrl, "jump_type", String.valueOf(jumpInfo.getJumpType()));
                httpUrl = HcThreadUtils.appendParam(httpUrl, "clickstm", String.valueOf(currentTimeInMills / 1000));
            }
            if (ApiConfig.DEBUG) {
                AdLog.info(LOG_TAG, "SchemeFeedbackUrlList is: " + httpUrl);
            }
            httpUrls.add(httpUrl);
        }
        return httpUrls;
    }

    private static List<String> buildRenderFailUrls(String furl, ErrorCode errorCode) {
        List<String> httpUrls = new ArrayList<String>();
        if (furl != null && !TextUtils.isEmpty(furl)) {
            long currentTimeInMills = System.currentTimeMillis();
            String httpUrl = replaceTimestamp(furl, currentTimeInMills);
            // replaceTimestamp returns null for a template that is not http or https or is too
            // long, and the empty list then sends nothing.
            if (httpUrl == null) {
                return httpUrls;
            }
            // The code is joined with a literal '&' rather than through appendParam, so the
            // template must already carry a query part; for example AD_URL_EMPTY adds &code=102.
            httpUrl += "&code=" + mapErrorCode(errorCode);
            if (ApiConfig.DEBUG) {
                AdLog.info(LOG_TAG, "HCRenderFailFeedback httpUrl is: " + httpUrl);
            }
            httpUrls.add(httpUrl);
        }
        return httpUrls;
    }

    /**
     * Returns a one-element list; when the play data is null buildEventUrl gives null, and
     * sendFeedback's empty check skips that entry.
     */
    private static List<String> buildUrlsForType(String videoPlayUrl, int type, VideoPlayData adItem) {
        if (TextUtils.isEmpty(videoPlayUrl)) {
            return null;
        }

        String url = buildEventUrl(appendEventId(videoPlayUrl, type), type, adItem);
        List<String> finalUrls = new ArrayList<String>();
        finalUrls.add(url);
        return finalUrls;
    }


    private static String appendEventId(String url, int type) {
        String eventId = eventIdForType(type);
        if (!TextUtils.isEmpty(url)) {
            return HcThreadUtils.appendParam(url, PARAM_EID, eventId);
        } else {
            return url;
        }
    }

    /**
     * Types 4 and 5 carry only the timestamp in eventData; types 6 to 8 add start, end and played
     * values, the skip flag, the duration and the video id, in that order.
     */
    private static String buildEventUrl(String baseUrl, int type, VideoPlayData adItem) {
        if (TextUtils.isEmpty(baseUrl) || adItem == null) {
            return null;
        }

        switch (type) {
            case 4:
            case 5:
                return appendEventData(baseUrl);
            case 6:
            case 7:
            case 8:
                return appendEventData(baseUrl,
                        formatStartSeconds(adItem), // video start
                        formatEndSeconds(adItem), // video end
                        formatPlaySeconds(adItem), // video pre
                        formatFlag(adItem), // 0: 不可跳， 1：可跳过
                        formatDurationSeconds(adItem), // video_duration 视频时长
                        formatAdId(adItem)); // video_id id
            default:
                return null;
        }
    }

    /**
     * Like the start, end and play helpers, divides the getter's value by 1000 before formatting
     * and yields an empty string for a null item.
     */
    private static String formatDurationSeconds(VideoPlayData adItem) {
        return adItem != null ? String.valueOf(adItem.getDuration() / 1000) : "";
    }

    /**
     * 拼接视频数据
     *
     * @param baseUrl
     * @return
     */
    public static String appendEventData(String baseUrl, String... params) {
        if (!TextUtils.isEmpty(baseUrl)) {
            StringBuilder builder = new StringBuilder();
            builder.append(System.currentTimeMillis());
            if (params != null && params.length > 0) {
                for (String param : params) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(param);
                }
            }
            return HcThreadUtils.appendParam(baseUrl, PARAM_EVENT_DATA, builder.toString());
        }
        return baseUrl;
    }


    private static String formatAdId(VideoPlayData adItem) {
        return adItem != null ? adItem.getVideoId() : "";
    }

    private static String formatStartSeconds(VideoPlayData adItem) {
        return adItem != null ? String.valueOf(adItem.getStartTime() / 1000) : "";
    }

    private static String formatEndSeconds(VideoPlayData adItem) {
        return adItem != null ? String.valueOf(adItem.getEndTime() / 1000) : "";
    }

    private static String formatPlaySeconds(VideoPlayData adItem) {
        return adItem != null ? String.valueOf(adItem.getPlayTime() / 1000) : "";
    }

    private static String formatFlag(VideoPlayData adItem) {
        // Skippable maps to 1, anything else including a null item to 0.
        return adItem != null && adItem.isSkippable() ? "1" : "0";
    }

    /**
     * AD_DATA_INCOMPLETE gives 100, AD_URL_EMPTY 102 and AD_STYLE_NOT_SUPPORT 104; null or any
     * other constant falls back to 105.
     */
    private static int mapErrorCode(ErrorCode errorCode) {
        int code = CODE_OTHER;
        if (errorCode == null) {
            return code;
        }

        switch (errorCode) {
            case AD_DATA_INCOMPLETE:
                code = CODE_DATA_INCOMPLETE;
                break;
            case AD_URL_EMPTY:
                code = CODE_URL_EMPTY;
                break;
            case AD_STYLE_NOT_SUPPORT:
                code = CODE_STYLE_NOT_SUPPORT;
                break;
        }

        return code;
    }

    /**
     * Type 4 gives 1002, 5 gives 1003, 6 gives 1005, 7 gives 6, and 8 or any other type gives
     * 1004.
     */
    private static String eventIdForType(int type) {
        String id = EVENT_ID_TYPE_8;
        switch (type) {
            case 4:
                id = EVENT_ID_TYPE_4;
                break;
            case 5:
                id = EVENT_ID_TYPE_5;
                break;
            case 6:
                id = EVENT_ID_TYPE_6;
                break;
            case 7:
                id = EVENT_ID_TYPE_7;
                break;
            default:
                break;
        }
        return id;
    }

    /**
     * Skips empty entries and templates rejected by replaceTimestamp, and reads the clock per URL,
     * so entries of one list can get different seconds if a second boundary passes. A null list
     * yields an empty list, not null.
     */
    private static List<String> formatUrls(List<String> urlList) {
        List<String> httpUrls = new ArrayList<String>();

        int size = urlList == null ? 0 : urlList.size();
        for (int i = 0; i < size; i++) {
            String url = urlList.get(i);
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            long currentTimeInMills = System.currentTimeMillis();
            String httpUrl = replaceTimestamp(url, currentTimeInMills);
            if (ApiConfig.DEBUG) {
                AdLog.info(LOG_TAG, "httpUrl is: " + httpUrl);
            }
            if (TextUtils.isEmpty(httpUrl)) {
                continue;
            }
            httpUrls.add(httpUrl);
        }
        return httpUrls;
    }

    /**
     * Returns null for a null, over-long or non-http(s) template; the scheme test ignores case,
     * but {TS} must match exactly and every occurrence is replaced. At 1234567 ms, a template
     * ending in t={TS} ends in t=1234.
     */
    private static String replaceTimestamp(String eventHttpUrl, long property1) {
        if (eventHttpUrl == null) {
            return null;
        }
        if (eventHttpUrl.length() > MAX_URL_LENGTH) {
            return null;
        }

        if (!eventHttpUrl.toLowerCase().startsWith("http://")
                && !eventHttpUrl.toLowerCase().startsWith("https://")) {
            return null;
        }

        return eventHttpUrl.replace("{TS}", Long.toString(property1 / 1000));
    }
}
