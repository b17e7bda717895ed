/*
 * Sends analytics hits through the default UT tracker, with one public method per event type. Each
 * method returns early when the global ENABLED switch is off or the event is null, then builds the
 * event's parameter map and reads page_id and action_id from it. The click and action methods
 * first prefix the action id with the page id. Each method then picks a hit builder, copies the
 * whole map onto it as properties and sends it, catching any send exception and logging the ids
 * and map instead of throwing. The two nested builders set the event id, page and argument fields
 * directly.
 */
package com.norveza.analytics;

import com.alibaba.analytics.AnalyticsMgr;
import com.alibaba.analytics.a.l;
import com.alibaba.analytics.a.w;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.Map;

/**
 * UT日志记录框架
 */
public class UtRecordApi {

    /**
     * 是否开启统计，默认开启
     */
    public static boolean ENABLED = true;

    /**
     * Read once when the class is initialized; it gates only the success logs in recordPageHit and
     * recordPageSwitch.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 记录控件点击事件（2101）
     */
    public static void recordControlClick(TrackerManager.TrackerEvent trackerEvent) {

        if (!isEnabled() || trackerEvent == null) {
            return;
        }
        Map<String, String> paramMap = trackerEvent.build();

        String pageId = paramMap.get("page_id");
        String actionId = paramMap.get("action_id");
        // actionId的全名格式为pageId_actionId
        if (actionId != null && pageId != null && !actionId.startsWith(pageId)) {
            // Example: page_id "home" with action_id "btn" becomes "home_btn"; an action_id that
            // already begins with "home", such as "home_btn" or "homepage", is left unchanged.
            actionId = pageId + "_" + actionId;
        }
        // Built before the try block, so an IllegalArgumentException from ControlHitBuilder's
        // checks is not caught here and reaches the caller.
        ControlHitBuilder builder = new ControlHitBuilder(pageId, actionId);
        // Copies every map entry, page_id and action_id included, as hit properties after the
        // builder's own fields are set.
        builder.setProperties(paramMap);

        try {
            // Only the send is guarded; a failure is logged with the prefixed actionId and the raw
            // map and never reaches the caller.
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e("UTRecordApi",
                    "ut record fail. pageid : " + pageId + " actionId: " + actionId + ". "
                            + "paramMap:" + paramMap
                            .toString());
        }
    }

    /**
     * 记录事件（2201）
     */
    public static void recordActionEvent(TrackerManager.TrackerEvent trackerEvent) {

        if (!isEnabled() || trackerEvent == null) {
            return;
        }
        Map<String, String> paramMap = trackerEvent.build();

        String pageId = paramMap.get("page_id");
        String actionId = paramMap.get("action_id");
        // actionId的全名格式为pageId_actionId
        if (actionId != null && pageId != null && !actionId.startsWith(pageId)) {
            actionId = pageId + "_" + actionId;
        }
        // Event id 2201 goes into the constructor; the map is passed to it and then again through
        // setProperties.
        UTOriginalCustomHitBuilder builder =
                new UTOriginalCustomHitBuilder(pageId, 2201, actionId, "", "", paramMap);
        builder.setProperties(paramMap);

        try {
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e("UTRecordApi",
                    "ut record fail. pageid : " + pageId + " actionId: " + actionId + ". "
                            + "paramMap:" + paramMap
                            .toString());
        }
    }

    /**
     * 记录页面事件（2904）
     */
    public static void recordPageEvent(TrackerManager.TrackerEvent trackerEvent) {

        if (!isEnabled() || trackerEvent == null) {
            return;
        }
        Map<String, String> paramMap = trackerEvent.build();

        String pageId = paramMap.get("page_id");
        String actionId = paramMap.get("action_id");
        // Unlike the click and action methods, this uses the action id as given, with no page
        // prefix, under event id 2904.
        UTOriginalCustomHitBuilder builder =
                new UTOriginalCustomHitBuilder(pageId, 2904, actionId, "", "", paramMap);
        builder.setProperties(paramMap);

        try {
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e("UTRecordApi",
                    "ut record fail. pageid : " + pageId + " actionId: " + actionId + ". "
                            + "paramMap:" + paramMap
                            .toString());
        }
    }

    /**
     * 记录自定义事件
     *
     * @param trackerEvent 事件
     */
    public static void recordPageHit(TrackerManager.TrackerEvent trackerEvent) {
        if (!isEnabled() || trackerEvent == null) {
            return;
        }
        Map<String, String> paramMap = trackerEvent.build();
        String pageId = paramMap.get("page_id");
        // Here action_id serves as the custom event's own id, and the page is set separately with
        // setEventPage.
        String eventId = paramMap.get("action_id");
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(eventId);
        builder.setEventPage(pageId);
        builder.setProperties(paramMap);

        try {
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e("UTRecordApi",
                    "ut record fail. pageid : " + pageId + ". " + "paramMap:" + paramMap
                            .toString());
            // Returning here keeps the success log below from running after a failed send.
            return;
        }//end of try catch
        if (DEBUG) {
            AppLog.d("UTRecordApi", "ut record succ. pageid : " + pageId + ". paramMap:"
                    + paramMap.toString());
        }//end of if
    }


    /**
     * 记录页面事件（2903）
     */
    public static void recordPageSwitch(TrackerManager.TrackerEvent trackerEvent) {

        if (!isEnabled() || trackerEvent == null) {
            return;
        }
        Map<String, String> paramMap = trackerEvent.build();
        String pageId = paramMap.get("page_id");
        String actionId = paramMap.get("action_id");
        // Builds a 2903 hit with the raw action id as its argument; no prefix is added.
        PageHitBuilder builder = new PageHitBuilder(pageId, actionId);
        builder.setProperties(paramMap);

        try {
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e("UTRecordApi",
                    "ut record fail. pageid : " + pageId + ". " + "paramMap:" + paramMap
                            .toString());
            return;
        }//end of try catch
        if (DEBUG) {
            AppLog.d("UTRecordApi", "ut record succ. pageid : " + pageId + ". paramMap:"
                    + paramMap.toString());
        }//end of if
    }


    /**
     * Single read point for ENABLED, which any caller can flip at runtime because the field is
     * public and non-final.
     */
    private static boolean isEnabled() {
        return ENABLED;
    }

    /**
     * Sets the raw UT fields for a 2903 hit (event id, page name and arg1), passing each through
     * without checks.
     */
    public static class PageHitBuilder extends UTHitBuilders.UTHitBuilder {
        public PageHitBuilder(String pageName, String argument) {
            // 事件ID
            setProperty("_field_event_id", "2903");
            // 页面名称
            setProperty("_field_page", pageName);
            // 事件参数
            setProperty("_field_arg1", argument);
        }
    }

    public static class ControlHitBuilder extends UTHitBuilders.UTHitBuilder {

        /**
         * The control name is checked before the page name, so at most one problem is reported.
         * AnalyticsMgr.isDebug decides between throwing IllegalArgumentException and calling l.e.
         * In either failing case none of the three fields is set.
         */
        public ControlHitBuilder(String pageName, String controlName) {
            if (w.isEmpty(controlName)) {
                if (AnalyticsMgr.isDebug) {
                    throw new IllegalArgumentException("Control name can not be empty.");
                } else {
                    l.e("Control name can not be empty.");
                }
            } else if (w.isEmpty(pageName)) {
                if (AnalyticsMgr.isDebug) {
                    throw new IllegalArgumentException("Page name can not be empty.");
                } else {
                    l.e("Page name can not be empty.");
                }
            } else {

                // 页面名称
                super.setProperty("_field_page", pageName);
                // 事件ID (控件点击事件为“2101”）
                super.setProperty("_field_event_id", "2101");

                // 控件名称
                super.setProperty("_field_arg1", controlName);
            }
        }
    }

}
