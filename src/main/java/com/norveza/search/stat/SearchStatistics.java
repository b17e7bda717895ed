/*
 * Sends search-page analytics events through the shared TrackerManager singleton. Each method
 * builds either an ExposeEvent for something shown or a CtrlEvent for a tap. It uses the page
 * argument as both page id and spm value, attaches a fixed action id and string params, then calls
 * track once. Most methods drop the event when the page is null or empty, since TextUtils.isEmpty
 * treats both the same. The methods share no state, so they can be called in any order and from
 * any caller.
 */
package com.norveza.search.stat;

import android.text.TextUtils;

import com.norveza.analytics.TrackerManager;

public class SearchStatistics {

    /**
     * Unlike the other methods, this one also requires a non-empty query. If pageName or query is
     * null or empty, nothing is tracked.
     */
    public static void trackResultExpose(
            String pageName, String query, String sid, String intention) {
        if(TextUtils.isEmpty(pageName) || TextUtils.isEmpty(query)){
            return;
        }

        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
        // The event methods return the event itself, which is why page id, spm, action id and
        // params can be chained. sid and intention are passed as they are, even when empty.
        event.setPageId(pageName).setSpmCnt(pageName).setActionId("page_search_result_expo")
                .putParam("query", query)
                .putParam("sid", sid)
                .putParam("intention", intention);
        TrackerManager.getInstance().track(event);
    }

    public static void trackAssociatedShelfExpose(String page, String book_id) {
        if(TextUtils.isEmpty(page)){
            return;
        }

        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
        event.setPageId(page).setSpmCnt(page).setActionId("page_search_associated_shelfbook_expose")
                .putParam("book_id", book_id);
        TrackerManager.getInstance().track(event);
    }

    public static void trackAssociatedShelfClick(String page, String book_id) {
        if(TextUtils.isEmpty(page)){
            return;
        }

        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId(page).setSpmCnt(page).setActionId("page_search_associated_shelfbook_clk")
                .putParam("book_id", book_id);
        TrackerManager.getInstance().track(event);
    }

    /**
     * The suggestion text is sent under the "query" key, not "word". The index is turned into
     * text, so position 2 is sent as "2".
     */
    public static void trackAssociatedWordClick(String page, String word, int index, String word_type) {
        if(TextUtils.isEmpty(page)){
            return;
        }

        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        // The numeric index has to go through String.valueOf because putParam receives strings
        // here.
        event.setPageId(page).setSpmCnt(page).setActionId("page_search_associated_word_clk")
                .putParam("query", word)
                .putParam("word_idx", String.valueOf(index))
                .putParam("word_type", word_type);
        TrackerManager.getInstance().track(event);
    }

    /**
     * The tapped history entry is sent under the "word" key.
     */
    public static void trackHistoryClick(String page, String hit_history) {
        if(TextUtils.isEmpty(page)){
            return;
        }

        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId(page).setSpmCnt(page).setActionId("page_search_history_clk")
                .putParam("word", hit_history);
        TrackerManager.getInstance().track(event);
    }

    /**
     * Builds and tracks a history exposure event that carries only the page and the action id.
     */
    public static void trackHistoryExpose(String page) {
        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
        event.setPageId(page).setSpmCnt(page).setActionId("page_search_history_expose");
        TrackerManager.getInstance().track(event);
    }

    /**
     * Carries no params, only the page and the action id.
     */
    public static void trackHistoryClear(String page) {
        if(TextUtils.isEmpty(page)){
            return;
        }

        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId(page).setSpmCnt(page).setActionId("page_search_history_clear");
        TrackerManager.getInstance().track(event);
    }

    /**
     * The hot word is sent under "content", while trackHotWordClick sends it under "word".
     * Dashboards must read the key that matches the action.
     */
    public static void trackHotWordExpose(String page, String word, String resource_name) {
        if(TextUtils.isEmpty(page)){
            return;
        }

        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
        event.setPageId(page).setSpmCnt(page).setActionId("page_search_hot_word_module_expose")
                .putParam("content", word)
                .putParam("resource_name", resource_name);
        TrackerManager.getInstance().track(event);
    }

    /**
     * Every argument except page is passed through as a string, with no empty check. isHot is
     * already text here.
     */
    public static void trackHotWordClick(String page, String word, String type, String isHot, String resourceName, String module_id) {
        if(TextUtils.isEmpty(page)){
            return;
        }

        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId(page).setSpmCnt(page).setActionId("page_search_hot_word_module_clk")
                .putParam("word", word)
                .putParam("type", type)
                .putParam("is_hot", isHot)
                .putParam("resource_name", resourceName)
                .putParam("module_id", module_id);
        TrackerManager.getInstance().track(event);
    }

    /**
     * adOp is sent as module_id in text form, so 5 becomes "5".
     */
    public static void trackHotBookExpose(String page, String book_id, String resource_name, int adOp) {
        if(TextUtils.isEmpty(page)){
            return;
        }

        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
        event.setPageId(page).setSpmCnt(page).setActionId("page_search_hot_book_expose")
                .putParam("book_id", book_id)
                .putParam("resource_name", resource_name)
                .putParam("module_id", String.valueOf(adOp));
        TrackerManager.getInstance().track(event);
    }

    /**
     * Returns early when page is empty, like the other click methods.
     */
    public static void trackHotBookClick(String page, String book_id, String resource_name, int adOp) {
        if(TextUtils.isEmpty(page)){
            return;
        }

        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_search").setSpmCnt("page_search").setActionId("page_search_hot_book_clk")
                .putParam("book_id", book_id)
                .putParam("resource_name", resource_name)
                .putParam("module_id", String.valueOf(adOp));
        TrackerManager.getInstance().track(event);
    }

    /**
     * Sends the same query, sid and intention keys as trackResultExpose, as a click event instead
     * of an exposure. The two can then be paired for the same sid.
     */
    public static void trackResultCancelClick(String page, String query, String sid, String intention) {
        if(TextUtils.isEmpty(page)){
            return;
        }

        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId(page).setSpmCnt(page).setActionId("page_search_result_cancel_clk")
                .putParam("query", query)
                .putParam("sid", sid)
                .putParam("intention", intention);
        TrackerManager.getInstance().track(event);
    }
}
