/*
 * Builds analytics events and passes them to a single StatListener. Click events carry page,
 * control, timestamp, a unique log id, entry and push data, and an ext string made by double URL
 * encoding. Read-time events carry the raw log and the user id. getStatListener falls back to a
 * no-op listener. reportSimpleClick and reportReadTime send only once the listener field is
 * non-null, while reportClick always goes through getStatListener.
 */
package com.norveza.base.log;

import android.text.TextUtils;

import com.bravadex.android.gaea.core.ServiceManager;
import com.norveza.base.log.model.EventPayload;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.support.global.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class WaStatistics {

    private static StatListener statListener;

    private static String LOGTAG = "wqq";

    private static boolean sHasInit;

    /**
     * The no-op listener is created on first use. After a reportClick with data has run, later
     * simple clicks and read-time reports are therefore sent to it as well.
     */
    public static StatListener getStatListener() {
        if (statListener == null) {
            statListener = new NoopStatListener();
        }
        return statListener;
    }

    private static EventPayload buildClickEvent(String pageId, String controlId,
                                                Map<String, String> eventInfos) {
        return buildClickEventWithExtra(pageId, controlId, null, eventInfos);
    }

    /**
     * The entry point comes from EntryInfo. pushid is added only when the entry point is "ps" and
     * a push id exists. Extra params, when given, are applied after all the fixed fields.
     */
    private static EventPayload buildClickEventWithExtra(String pageId, String controlId, Map<String, String> params, Map<String, String> eventInfos) {
        EventPayload event = new EventPayload();
        event.setEventType("click");

        event.putParam("pg", pageId);

        event.putParam("ck_rg", controlId);
        event.putParam("tm", String.valueOf(System.currentTimeMillis()));
        // log_id 由设备 SN、时间戳和随机 UUID 组成
        event.putParam("log_id", (ServiceManager.getService(NorvezaHost.class).getSN()) + "_"
                + (System.currentTimeMillis()) + "_" + UUID.randomUUID());
        if (!TextUtils.isEmpty(EntryInfo.getEntryPoint())) {
            event.putParam("entr", EntryInfo.getEntryPoint());
        }
        if (!TextUtils.isEmpty(EntryInfo.getPushId())
                && "ps".equals(EntryInfo.getEntryPoint())) {
            event.putParam("pushid", EntryInfo.getPushId());
        }

        event.putParam("ext", encodeExtra(eventInfos));
        if (params != null && params.size() > 0) {
            event.putAllParams(params);
        }
        return event;
    }

    /**
     * Unlike the EntryInfo variant, entry data comes from the arguments and empty values are
     * omitted. entr "ps" always adds pushid, as "" when none was given.
     */
    public static EventPayload buildOrderClickEvent(String pageId, String controlId, String entr, String orderId, String rcway, String pushId, Map<String, String> eventInfos) {
        EventPayload event = new EventPayload();
        event.setEventType("click");

        event.putParam("pg", pageId);

        event.putParam("ck_rg", controlId);
        event.putParam("tm", String.valueOf(System.currentTimeMillis()));
        event.putParam("log_id", (ServiceManager.getService(NorvezaHost.class).getSN()) + "_"
                + (System.currentTimeMillis()) + "_" + UUID.randomUUID());
        if (!TextUtils.isEmpty(entr)) {
            event.putParam("entr", entr);
        }
        if (!TextUtils.isEmpty(orderId)) {
            event.putParam("orderid", orderId);
        }
        if (!TextUtils.isEmpty(rcway)) {
            event.putParam("rcway", rcway);
        }

        if ("ps".equals(entr)) {
            event.putParam("pushid", TextUtils.isEmpty(pushId) ? "" : pushId);
        }
        event.putParam("ext", encodeExtra(eventInfos));
        return event;
    }

    public static void reportClick(String pageId, String controlId, Map<String, String> eventInfos) {
        // A null or empty map takes the simple path, which gets an empty ext and sends only when a
        // listener is set.
        if (eventInfos == null || eventInfos.isEmpty()) {
            reportSimpleClick(pageId, controlId);
            return;
        }

        EventPayload event = buildClickEvent(pageId, controlId, eventInfos);
        getStatListener().send(event);
    }

    public static void reportSimpleClick(String pageId, String controlId) {
        AppLog.info(LOGTAG, "wa-click---" + pageId + "--" + controlId);
        EventPayload event = buildOrderClickEvent(pageId, controlId, "", "", "", "", null);
        if (statListener != null) {
            getStatListener().send(event);
        }
    }

    private static EventPayload buildReadTimeEvent(String uid, String cidAndTimes) {
        EventPayload event = new EventPayload();
        event.setEventType("readtime");
        event.putParam("log", cidAndTimes);
        event.setUserId(uid);
        return event;
    }

    /**
     * bookId appears only in the log line; the event holds just the log and the user id.
     */
    public static void reportReadTime(String uid, String cidAndTimes, String bookId, boolean adJust) {
        AppLog.info(LOGTAG, "wa-read-time, bookid:" + bookId
                + ", cidAndTimes:" + cidAndTimes);
        EventPayload event = buildReadTimeEvent(uid, cidAndTimes);
        if (statListener != null) {
            getStatListener().send(event);
        }
    }

    /**
     * Each value is URL-encoded and written as key^value, with pairs joined by &, and then the
     * whole string is encoded again. For example, {a="x y"} gives a^x+y and then a%5Ex%2By. An
     * empty value gives "a^", and a null or empty map gives an empty string.
     */
    private static String encodeExtra(Map<String, String> map) {

        String extra = "";
        if (map == null || map.size() == 0) {
            return extra;
        }

        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        try {

            for (Map.Entry<String, String> e : entrySet) {
                String value = e.getValue();
                if (TextUtils.isEmpty(value)) {
                    value = "";
                } else {
                    value = URLEncoder.encode(value, "UTF-8");
                }
                sb.append("&").append(e.getKey()).append("^").append(value);
            }
            sb.deleteCharAt(0);
            extra = URLEncoder.encode(sb.toString(), "UTF-8");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return extra;

    }

}
