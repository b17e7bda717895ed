/*
 * Handles taps on the footer by opening a destination and reporting the click to analytics. A book
 * in the free-read activity always goes to the reward page. Otherwise the click follows the route
 * URL of the current read operation info, and an empty URL does nothing. `FooterExtension`
 * replaces the operation source through `updateOperation`. It calls `resetFreeRead` when the
 * countdown ends, which clears the book's last open time and records whether a page refresh is
 * pending.
 */
package com.norveza.reader.extensions.footer.countdown;

import android.text.TextUtils;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.common.UrlConstants;
import com.norveza.reader.ReaderPresenter;
import com.norveza.reader.freereadact.FreeReadController;
import com.norveza.reader.update2.BookInfoUpdater;
import com.norveza.router.SqRouter;
import com.norveza.support.global.app.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public class FooterClickHandler implements FooterTouchListener.OnFooterClickListener {

    private Reader mReader;

    private ReaderPresenter readController;
    private ReadBookInfo mReadBookInfo;
    private BookInfoUpdater operationHolder;

    /**
     * Registers itself with the touch listener, so constructing it is what makes footer taps reach
     * `onClick`.
     */
    FooterClickHandler(Reader reader, ReaderPresenter readController,
                       BookInfoUpdater bookInfoUpdater, FooterTouchListener touchListener) {

        this.mReader = reader;

        this.readController = readController;
        // The book info is read once here for `onClick`, while `resetFreeRead` re-reads it from
        // the presenter each time.
        this.mReadBookInfo = readController.getBookInfo();

        this.operationHolder = bookInfoUpdater;

        touchListener.setClickListener(this);
    }

    public void updateOperation(BookInfoUpdater bookInfoUpdater) {
        operationHolder = bookInfoUpdater;
    }

    @Override
    public void onClick() {
        // The free-read branch takes priority and returns, so operation info is ignored for such
        // books.
        if (mReader != null && mReadBookInfo != null && mReadBookInfo.getFeatureInfo().isFreeReadActBook()) {
            FreeReadController.openRewardPage(mReader.getContext());

            reportClick(mReadBookInfo.getBookId(), "", UrlConstants.getFreeReadActUrl());
            return;
        }

        if (operationHolder != null && operationHolder.getReadOperationInfo() != null) {
            String url = operationHolder.getReadOperationInfo().getRouteUrl();
            if (!TextUtils.isEmpty(url)) {
                SqRouter.create().openUrl(url);
                // The report is sent only after a non-empty URL is opened. A missing book info
                // reports an empty id, which `reportClick` then omits.
                reportClick(mReadBookInfo != null ? mReadBookInfo.getBookId() : "", operationHolder.getReadOperationInfo().getTitle(), url);
            }
        }
    }

    public void resetFreeRead(boolean isRefreshPage) {
        if (readController != null && readController.getBookInfo() != null) {
            ReadBookInfo readBookInfo = readController.getBookInfo();
            // Only free-read-activity books are reset; for other books the countdown finishing
            // changes nothing here.
            if (readBookInfo.getFeatureInfo().isFreeReadActBook()) {
                readBookInfo.setLastOpenTime(0);
                readController.setRefreshPending(isRefreshPage);
            }
        }
    }

    /**
     * Empty values are left out of the parameters rather than sent blank. The event adds page and
     * position ids and the current network type.
     */
    private static void reportClick(String bookId, String title, String gotoUrl) {
        Map<String, String> args = new HashMap<>(16);

        if (!TextUtils.isEmpty(bookId)) {
            args.put("book_id", bookId);
        }

        if (!TextUtils.isEmpty(title)) {
            args.put("title", title);
        }

        if (!TextUtils.isEmpty(gotoUrl)) {
            args.put("goto_url", gotoUrl);
        }

        TrackerManager.TrackerEvent trackerEvent = new TrackerManager.CtrlEvent();
        trackerEvent.setPageId("page_read")
                .setSpm(TrackerIds.SPM_PAGE_READ + ".goto_act.0")
                .setSpmCnt(TrackerIds.SPM_PAGE_READ)
                .setActionId("goto_act_clk")
                .prepare()
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putAll(args);
        TrackerManager.getInstance().track(trackerEvent);
    }
}
