/*
 * Static helpers that build TrackerManager expose or control events for category pages and send
 * them through the TrackerManager singleton. Each event sets its page id and spm count to the same
 * value, along with an action id, from_source and event-specific params. The methods that take an
 * spm send nothing when it is empty. reportTabClick and reportCategoryClick always use
 * "page_category_home" and have no empty check.
 */
package com.norveza.category;

import android.text.TextUtils;

import com.norveza.analytics.TrackerManager;

public class CategoryReporter {
    /**
     * Both spm and tabName are required; tabName is sent as page_key.
     */
    public static void reportMainTabPagerExpose(String fromSource, String spm, String tabName) {
        if (TextUtils.isEmpty(spm) || TextUtils.isEmpty(tabName)) {
            return;
        }
        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
        event.setPageId(spm)
                .setSpmCnt(spm)
                .setActionId("main_tab_page_expose")
                .putParam("from_source", fromSource)
                .putParam("page_key", tabName);

        TrackerManager.getInstance().track(event);
    }

    /**
     * Has no empty check, so an event is sent for any input.
     */
    public static void reportTabClick(String fromSource, String tabName) {
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_category_home")
                .setSpmCnt("page_category_home")
                .setActionId("top_tab_nav_clk")
                .putParam("from_source", fromSource)
                .putParam("tab_name", tabName);
        TrackerManager.getInstance().track(event);
    }

    /**
     * pageKey is sent as tab_name, name as subject_name and value as category_name.
     */
    public static void reportCategoryClick(String fromSource, String pageKey,
                                           String name, String value) {
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_category_home")
                .setSpmCnt("page_category_home")
                .setActionId("category_clk")
                .putParam("from_source", fromSource)
                .putParam("tab_name", pageKey)
                .putParam("subject_name", name)
                .putParam("category_name", value);
        TrackerManager.getInstance().track(event);
    }

    /**
     * Sent only with a non-empty spm; rid is recorded as rid_id.
     */
    public static void reportRankBookExpose(String fromSource, String spm,
                                            String categoryName, String rankName, String bookId,
                                            String ridType, String rid) {
        if (TextUtils.isEmpty(spm)) {
            return;
        }

        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
        event.setPageId(spm)
                .setSpmCnt(spm)
                .setActionId("rank_book_expose")
                .putParam("from_source", fromSource)
                .putParam("tab_name", categoryName)
                .putParam("rank_name", rankName)
                .putParam("book_id", bookId)
                .putParam("rid_type", ridType)
                .putParam("rid_id", rid);
        TrackerManager.getInstance().track(event);
    }

    /**
     * Same params and guard as reportRankBookExpose, sent as a control event with action
     * rank_book_clk.
     */
    public static void reportRankBookClick(String fromSource, String spm, String categoryName, String rankName, String bookId, String ridType, String rid) {
        if (TextUtils.isEmpty(spm)) {
            return;
        }
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId(spm)
                .setSpmCnt(spm)
                .setActionId("rank_book_clk")
                .putParam("from_source", fromSource)
                .putParam("tab_name", categoryName)
                .putParam("rank_name", rankName)
                .putParam("book_id", bookId)
                .putParam("rid_type", ridType)
                .putParam("rid_id", rid);
        TrackerManager.getInstance().track(event);
    }

    /**
     * categoryName is sent as tab_name; CategoryRankFragment passes its tab code here together
     * with the rank's name.
     */
    public static void reportRankClick(String fromSource, String spm, String categoryName, String rankName) {
        if (TextUtils.isEmpty(spm)) {
            return;
        }
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId(spm)
                .setSpmCnt(spm)
                .setActionId("rank_clk")
                .putParam("from_source", fromSource)
                .putParam("tab_name", categoryName)
                .putParam("rank_name", rankName);
        TrackerManager.getInstance().track(event);
    }
}
