/*
 * Reports a bookstore top-navbar click to the tracker. The event is tagged with page id and spm
 * "page_bookstore" and carries the tab's position and name as string parameters.
 */
package com.norveza.bookstore;

import com.norveza.analytics.TrackerManager;

public class BookStoreNavStat {

    public static void reportNavbarClick(int position, String tabName) {
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_bookstore").setSpmCnt("page_bookstore")
                .setActionId("top_navbar_clk")
                .putParam("navbar_index", String.valueOf(position))
                .putParam("navbar_name", tabName);
        TrackerManager.getInstance().track(event);
    }
}
