/*
 * Sends bookshelf analytics events through TrackerManager. Each public method builds a new
 * CtrlEvent for clicks or ExposeEvent for exposures and tags it with page id and spm cnt
 * "page_book_shelf", an action id, and an optional book id and params before tracking it. The
 * object holds no state, so the lazily created singleton only gives a shared entry point. The
 * banner click also saves a track id built by buildBannerTrackId.
 */
package com.norveza.bookshelf.util2;

import com.bravadex.android.utils.TimeUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.analytics.TrackerManager;
import com.norveza.analytics.TrackerManager.CtrlEvent;
import com.norveza.analytics.TrackerManager.ExposeEvent;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.database.model.BookMarkInfo;

public class BookShelfStatistics {

    /**
     * Created on the first getInstance call; the null check is repeated inside the lock so two
     * threads racing past the first check build only one instance.
     */
    private static BookShelfStatistics instance;

    private BookShelfStatistics() {

    }

    public static BookShelfStatistics getInstance() {
        if (instance == null) {
            synchronized (BookShelfStatistics.class) {
                if (instance == null) {
                    instance = new BookShelfStatistics();
                }
            }
        }
        return instance;
    }

    /**
     * 书架广告位曝光
     * @param bookId 书籍id
     * @param ridId ridId
     * @param ridType ridType
     */
    public void reportBannerExpose(String bookId, String ridId, String ridType) {
        // Banner exposure and banner click carry the same module_name, rid_id and rid_type params,
        // so the two events can be matched by rid.
        ExposeEvent exposeEvent = new ExposeEvent();
        exposeEvent.setPageId("page_book_shelf")
                .setSpmCnt("page_book_shelf")
                .setActionId("page_book_shelf_banner_book_expo")
                .setBookId(bookId)
                .putParam("module_name", "page_book_shelf_banner")
                .putParam("rid_id", ridId)
                .putParam("rid_type", ridType);
        TrackerManager.getInstance().track(exposeEvent);
    }

    /**
     * 点击查看更多
     */
    public void reportFindMoreClick() {
        // This and the refresh, search, history, management and slide methods carry only page id,
        // spm cnt and an action id, differing only in the action id.
        CtrlEvent ctrlEvent = new CtrlEvent();
        ctrlEvent.setPageId("page_book_shelf")
                .setSpmCnt("page_book_shelf")
                .setActionId("page_book_shelf_find_more");
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * 书架刷新点击
     */
    public void reportRefreshClick() {
        CtrlEvent ctrlEvent = new CtrlEvent();
        ctrlEvent.setPageId("page_book_shelf")
                .setSpmCnt("page_book_shelf")
                .setActionId("refresh_clk");
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * 书架书籍详情点击
     */
    public void reportBookCoverClick(BookMarkInfo mark) {
        // book_type is "preset" when getInlayBook() equals 1 and "online" for any other value;
        // mark must be non-null since its getters are called directly.
        CtrlEvent ctrlEvent = new CtrlEvent();
        ctrlEvent.setPageId("page_book_shelf")
                .setSpmCnt("page_book_shelf")
                .setActionId("bookcover_clk")
                .setBookId(mark.getBookId())
                .putParam("book_type", mark.getInlayBook() == 1 ? "preset" : "online");
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * 书架书籍长按
     */
    public void reportBookLongPressClick(BookMarkInfo mark) {
        // Same fields as the cover click, differing only in the action id long_press_clk.
        CtrlEvent ctrlEvent = new CtrlEvent();
        ctrlEvent.setPageId("page_book_shelf")
                .setSpmCnt("page_book_shelf")
                .setActionId("long_press_clk")
                .setBookId(mark.getBookId())
                .putParam("book_type", mark.getInlayBook() == 1 ? "preset" : "online");
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * 搜索入口点击
     */
    public void reportSearchClick() {
        CtrlEvent ctrlEvent = new CtrlEvent();
        ctrlEvent.setPageId("page_book_shelf")
                .setSpmCnt("page_book_shelf")
                .setActionId("search_clk");
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * 阅读历史入口点击
     */
    public void reportReadingHistoryClick() {
        CtrlEvent ctrlEvent = new CtrlEvent();
        ctrlEvent.setPageId("page_book_shelf")
                .setSpmCnt("page_book_shelf")
                .setActionId("reading_history_entry_clk");
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * 书架管理点击
     */
    public void reportShelfManagementClick() {
        CtrlEvent ctrlEvent = new CtrlEvent();
        ctrlEvent.setPageId("page_book_shelf")
                .setSpmCnt("page_book_shelf")
                .setActionId("shelf_management_clk");
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * 批量删除
     */
    public void reportDeleteClick(StringBuilder finalBookIds) {
        // finalBookIds is sent as one string in book_list; its separator is whatever the caller
        // appended, and a null builder throws.
        CtrlEvent ctrlEvent = new CtrlEvent();
        ctrlEvent.setPageId("page_book_shelf")
                .setSpmCnt("page_book_shelf")
                .setActionId("delete_clk")
                .putParam("book_list", finalBookIds.toString());
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * 滑动删除
     */
    public void reportSlideClick() {
        CtrlEvent ctrlEvent = new CtrlEvent();
        ctrlEvent.setPageId("page_book_shelf")
                .setSpmCnt("page_book_shelf")
                .setActionId("slide_clk");
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * 我的收益入口点击
     */
    public void reportProfitEntryClick() {
        // Profit entry click and exposure share the page_book_shelf_profit_entry prefix, differing
        // in the _clk and _expo suffix.
        CtrlEvent ctrlEvent = new CtrlEvent();
        ctrlEvent.setPageId("page_book_shelf")
                .setSpmCnt("page_book_shelf")
                .setActionId("page_book_shelf_profit_entry_clk");
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * 我的收益入口曝光
     */
    public void reportProfitEntryExpose() {
        ExposeEvent exposeEvent = new ExposeEvent();
        exposeEvent.setPageId("page_book_shelf")
                .setSpmCnt("page_book_shelf")
                .setActionId("page_book_shelf_profit_entry_expo");
        TrackerManager.getInstance().track(exposeEvent);
    }

    /**
     * 书架广告位点击
     * @param bookId 书籍id
     * @param ridId ridId
     * @param ridType ridType
     */
    public void reportBannerBookClick(String bookId, String ridId, String ridType) {
        CtrlEvent ctrlEvent = new CtrlEvent();
        ctrlEvent.setPageId("page_book_shelf")
                .setSpmCnt("page_book_shelf")
                .setActionId("page_book_shelf_banner_book_clk")
                .setBookId(bookId)
                .putParam("module_name", "page_book_shelf_banner")
                .putParam("rid_id", ridId)
                .putParam("rid_type", ridType);
        // After the click is tracked, the banner track id is saved via BookSourceRecord, keyed by
        // the current user id and book id.
        TrackerManager.getInstance().track(ctrlEvent);
        // 存储tracker_id
        BookSourceRecord.saveSource(AccountUtil.getCurrentUserId(), bookId, buildBannerTrackId(ridId, ridType));
    }

    /**
     * Joins fixed page and module names with ridType, ridId and the current time in seconds,
     * separated by colons; e.g. ridType "2", ridId "77" at second 1700 gives
     * "page_book_shelf:page_book_shelf_banner:2:77:1700". Null ids appear as the text "null".
     */
    private String buildBannerTrackId(String ridId, String ridType) {
        return "page_book_shelf:page_book_shelf_banner:"
                + ridType + ":" + ridId + ":" +
                TimeUtils.getCurrentTimeSeconds();
    }
}
