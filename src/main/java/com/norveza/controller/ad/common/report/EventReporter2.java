/*
 * Turns an AdEventData into a log entry and hands it to StatManager. report resolves the event
 * name, picks the matching tracking URL from the ad's ReportUrls and builds an event-specific JSON
 * extra. It passes these, with the request slot and ad, to FeedBackInfo.create, then wraps the
 * resulting map in a LogInfo and queues it. Events with an unknown id or no request slot are
 * dropped without notice. StatManager.init must have run before report, since onEvent throws
 * otherwise.
 */
package com.norveza.controller.ad.common.report;

import android.text.TextUtils;

import com.norveza.controller.ad.common.constant.AdError;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.model.PlayProgress;
import com.norveza.controller.ad.common.model.ReportUrls;
import com.belnotec.adversdk.stat.LogInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter2 {

    public static void report(AdEventData eventData) {
        String eventName = EventNames.getEventName(eventData.getEventId());
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        FeedBackInfo secondPartyLog = FeedBackInfo.create(eventName,
                getReportUrl(eventData), buildExtra(eventData), eventData.getAdSlot(), eventData.getAdInfo());

        // create returns null when the event carries no AdRequest slot.
        if (secondPartyLog == null) {
            return;
        }

        LogInfo logInfo = new LogInfo(secondPartyLog.toMap());
        StatManager.getInstance().onEvent(logInfo);
    }

    private static String buildExtra(AdEventData eventData) {
        // Only render failure (3) and video pause, finish and quit (6, 7, 8) carry extra data;
        // every other event gets an empty string.
        switch (eventData.getEventId()) {
            // render failure
            case 3:
                return buildRenderErrorExtra(eventData.getError());
            // video pause, finish and quit
            case 6:
            case 8:
            case 7:
                return buildVideoProgressExtra(eventData.getPlayProgress());
            default:
                return "";
        }
    }

    /**
     * Empty when the ad, its ReportUrls or the event name is missing; a known id whose key was
     * absent from the JSON yields null instead.
     */
    private static String getReportUrl(AdEventData eventData) {
        int eventId = eventData.getEventId();
        String eventName = EventNames.getEventName(eventData.getEventId());
        AdInfo2 adInfo = eventData.getAdInfo();
        if (adInfo != null) {
            ReportUrls reportUrls = adInfo.getReportUrls();
            if (reportUrls != null && !TextUtils.isEmpty(eventName)) {

                return reportUrls.getUrlByType(eventId);
            }
        }

        return "";
    }

    /**
     * Produces e.g. {"code":"102"} for AD_URL_EMPTY, with the code as a string; a null error or a
     * JSON failure gives an empty string.
     */
    private static String buildRenderErrorExtra(AdError adError) {
        if (adError != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", String.valueOf(toErrorCode(adError)));
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * All six values are strings. Times are the PlayProgress values divided by 1000 with integer
     * truncation, e.g. a position of 12500 becomes "12", and the start timestamp is passed
     * unchanged.
     */
    private static String buildVideoProgressExtra(PlayProgress playProgress) {
        if (playProgress != null) {
            String playTime = getPlayTime(playProgress);
            String videoDuration = getVideoDuration(playProgress);
            String videoViewTime = getVideoViewTime(playProgress);
            String videoPlayFrequency = getCompletedFlag(playProgress);
            String maxPlayTime = getMaxPlayTime(playProgress);
            String startPlayTimestamp = getStartTimestamp(playProgress);

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("playTime", playTime);
                jsonObject.put("videoDuration", videoDuration);
                jsonObject.put("videoViewTime", videoViewTime);
                jsonObject.put("videoPlayFrequency", videoPlayFrequency);
                jsonObject.put("maxPlayTime", maxPlayTime);
                jsonObject.put("startPlayTimestamp", startPlayTimestamp);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    private static int toErrorCode(AdError adError) {
        // 105 is the fallback for a null error and for any AdError other than the three listed.
        int errorCode = 105;
        if (adError != null) {
            switch (adError) {
                case AD_DATA_INCOMPLETE:
                    errorCode = 100;
                    break;
                case AD_URL_EMPTY:
                    errorCode = 102;
                    break;
                case AD_STYLE_NOT_SUPPORT:
                    errorCode = 104;
                    break;
                default:
                    break;
            }
        }

        return errorCode;
    }

    private static String getMaxPlayTime(PlayProgress playProgress) {
        return playProgress != null ? String.valueOf(playProgress.getMaxPosition() / 1000) : "";
    }

    private static String getStartTimestamp(PlayProgress playProgress) {
        return playProgress != null ? playProgress.getStartTimestamp() : "";
    }

    private static String getPlayTime(PlayProgress playProgress) {
        return playProgress != null ? String.valueOf(playProgress.getCurrentPosition() / 1000) : "";
    }

    private static String getVideoDuration(PlayProgress playProgress) {
        return playProgress != null ? String.valueOf(playProgress.getDuration() / 1000) : "";
    }

    private static String getVideoViewTime(PlayProgress playProgress) {
        return playProgress != null ? String.valueOf(playProgress.getPlayedTime() / 1000) : "";
    }

    /**
     * Sent under the key videoPlayFrequency; "1" only after onComplete has run, otherwise "0".
     */
    private static String getCompletedFlag(PlayProgress playProgress) {
        return playProgress != null && playProgress.isComplete() ? "1" : "0";
    }

}
