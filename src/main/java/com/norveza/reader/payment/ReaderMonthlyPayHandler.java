/*
 * Reacts to monthly-payment results posted on the event bus by refreshing the reader through the
 * presenter passed to the constructor. On a successful result it re-filters chapter infos, updates
 * reader parameters and hides the append view, then captures the current bookmark, clears the
 * chapter cache and jumps back to that bookmark so the page is reloaded with the new rights. The
 * handler registers itself on the bus when built and only unregisters in onDestroy, so the owner
 * must call onDestroy when the reader closes.
 */
package com.norveza.reader.payment;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.payment.monthly.MonthlyPayResultEvent;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.buypay.PayActionHandler;

/**
 * 阅读器包月支付结果处理类
 *
 */
public class ReaderMonthlyPayHandler {

    protected final NorvezaReaderPresenter mReaderPresenter;
    private ReadBookInfo mBookInfo;
    private PayActionHandler mPayCallback;

    public ReaderMonthlyPayHandler(NorvezaReaderPresenter readerPresenter) {
        // Registration here is paired with EventBus.unregister in onDestroy; until that call the
        // handler keeps receiving payment events.
        EventBus.register(this);
        mReaderPresenter = readerPresenter;
    }

    /**
     * 设置当前bookInfo
     *
     * @param bookInfo
     */
    public void setBookInfo(ReadBookInfo bookInfo) {
        mBookInfo = bookInfo;
    }

    public void setPayCallback(PayActionHandler callback) {
        mPayCallback = callback;
    }

    @Subscribe
    public void onEventMainThread(MonthlyPayResultEvent event) {
        handlePayResult(event, true);
    }

    private void handlePayResult(MonthlyPayResultEvent event, boolean jump) {
        // A failed payment event changes nothing in the reader.
        if (event.isSuccess()) {
            mReaderPresenter.filterChapterInfos();
            mReaderPresenter.updateReaderParams();
            mReaderPresenter.hideAppendView();
            final ReadController reader = mReaderPresenter.getReader().getReadController();
            if (jump) {
                // The bookmark is turned into a MarkInfo before clearing the chapter cache, so the
                // reading position is captured first and jumpMarkInfo then reopens the same spot
                // from freshly loaded chapter data.
                final MarkInfo markInfo = MarkInfo.forBookmark(reader, reader.getBookmark());
                mReaderPresenter.clearChapterCache();
                mReaderPresenter.getReader().jumpMarkInfo(markInfo);
            }
        }
    }

    public void onDestroy() {
        EventBus.unregister(this);
    }
}
