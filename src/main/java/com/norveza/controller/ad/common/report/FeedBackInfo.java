/*
 * Flat record of one reported ad event. create fills it from the request slot, the slot's extras
 * map and the ad, and toMap flattens it into string pairs for a LogInfo. create returns null
 * without a request. It copies resourceId, deliveryId, userId and platform from the extras, stamps
 * the current time and builds ext from the extras' sn value through AdRequester.buildExtJson. No
 * code here assigns appId, so it is null in both toMap and toString.
 */
package com.norveza.controller.ad.common.report;

import com.norveza.controller.ad.common.api.AdRequest;
import com.norveza.controller.ad.common.api.AdSdkConfig2;
import com.norveza.controller.ad.common.request.AdRequester;
import com.norveza.controller.ad.common.model.AdInfo2;

import java.util.HashMap;
import java.util.Map;

public class FeedBackInfo {

    private String adSource;
    private String adCode;
    private String resourceId;
    private String deliveryId;
    private String userId;
    private String platform;
    private String appId;
    private String ext;
    private String reportUrl;
    private String eventType;
    private int price;
    private long eventTimeMillis;
    private String eventData;

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setEventTime(long eventTimeMillis) {
        this.eventTimeMillis = eventTimeMillis;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    @Override
    public String toString() {
        return "FeedBackInfo{" +
                "adSource='" + adSource + '\'' +
                ", adCode='" + adCode + '\'' +
                ", resourceId='" + resourceId + '\'' +
                ", deliveryId='" + deliveryId + '\'' +
                ", userId='" + userId + '\'' +
                ", platform='" + platform + '\'' +
                ", appId='" + appId + '\'' +
                ", eventType='" + eventType + '\'' +
                ", reportUrl='" + reportUrl + '\'' +
                ", price=" + price +
                ", eventTimeMillSecond=" + eventTimeMillis +
                ", eventData='" + eventData + '\'' +
                ", ext='" + ext + '\'' +
                '}';
    }

    /**
     * resourceId, deliveryId, platform and eventType go through String.valueOf, so a null becomes
     * the text "null". The other string fields are stored as they are and may be null, which
     * HashMap accepts. price and eventTime are always numeric strings.
     */
    public Map<String, String> toMap() {
        HashMap<String, String> filterMap = new HashMap<>();
        filterMap.put("adSource", adSource);
        filterMap.put("adCode", adCode);
        filterMap.put("resourceId", String.valueOf(resourceId));
        filterMap.put("deliveryId", String.valueOf(deliveryId));
        filterMap.put("userId", userId);
        filterMap.put("platform", String.valueOf(platform));
        filterMap.put("appId", appId);
        filterMap.put("eventType", String.valueOf(eventType));
        filterMap.put("reportUrl", reportUrl);
        filterMap.put("price", String.valueOf(price));
        filterMap.put("eventTime", String.valueOf(eventTimeMillis));
        filterMap.put("ext", ext);
        filterMap.put("eventData", eventData);
        return filterMap;
    }

    static FeedBackInfo create(String eventType, String reportUrl, String eventData, AdRequest adRequest, AdInfo2 adInfo) {
        if (adRequest == null) {
            return null;
        }
        FeedBackInfo secondPartyLog = new FeedBackInfo();
        // The request's slot id becomes adCode, not the ad's own adCode field.
        secondPartyLog.setAdCode(adRequest.getSlotId());
        secondPartyLog.setAdSource(adRequest.getAdSource());
        Map<Object, Object> extra = adRequest.getExtras();
        // Empty when there are no extras; if extras exist but lack sn, getMapValue gives the text
        // "null" instead.
        String sn = "";
        if (extra != null) {
            secondPartyLog.setResourceId(getMapValue(extra, "resourceId"));
            secondPartyLog.setDeliveryId(getMapValue(extra, "deliveryId"));
            secondPartyLog.setUserId(getMapValue(extra, "userId"));
            secondPartyLog.setPlatform(getMapValue(extra, "platform"));
            sn = getMapValue(extra, "sn");
        }
        secondPartyLog.setEventTime(System.currentTimeMillis());
        secondPartyLog.setReportUrl(reportUrl);
        secondPartyLog.setEventType(eventType);
        secondPartyLog.setExt(AdRequester.buildExtJson(sn));
        secondPartyLog.setEventData(eventData);
        // Without an ad the price stays 0.
        if (adInfo != null) {
            secondPartyLog.setPrice(adInfo.getPrice());
        }
        return secondPartyLog;
    }

    /**
     * String.valueOf turns a missing key into the text "null", not a null reference. The catch
     * covers a toString that throws; then null is returned, and the stack trace is printed only in
     * debug mode.
     */
    private static String getMapValue(Map<Object, Object> extra, String key) {
        Object object = extra.get(key);
        try {
            return String.valueOf(object);
        } catch (Throwable e) {
            if (AdSdkConfig2.DEBUG) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
