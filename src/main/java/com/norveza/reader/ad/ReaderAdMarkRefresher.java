/*
 * Schedules a delayed, coalesced refresh of the ad cache for the page the reader is showing.
 * postRefresh drops any pending message and posts a new one on the main looper, so several calls
 * within the delay produce one refresh after the last call's delay. When the refresh fires, the
 * current page's MarkInfo is set back on the page and handed to the ReaderAdView.
 */
package com.norveza.reader.ad;

import android.os.Looper;
import android.os.Message;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.page.PageViewHolder;
import com.norveza.reader.extensions.view.ad.layout.ReaderAdView;
import com.norveza.support.global.app.SafeHandler;

public class ReaderAdMarkRefresher implements SafeHandler.MessageListener {

    private final int refreshWhat = 1001;
    private final ReaderAdView markCallback;
    private SafeHandler mHandler;
    private Reader mReader;

    public ReaderAdMarkRefresher(Reader reader, ReaderAdView markCallback) {
        this.mReader = reader;
        this.mHandler = new SafeHandler(Looper.getMainLooper(), this);
        this.markCallback = markCallback;
    }

    public void postRefresh(long delay) {
        cancelRefresh();
        mHandler.sendEmptyMessageDelayed(refreshWhat, delay);
    }

    public void cancelRefresh() {
        // Passing null removes every pending message and callback on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Call when the owner goes away so that no refresh fires afterwards.
     */
    public void onDestroy() {
        cancelRefresh();
    }

    @Override
    public void handleMessage(Message msg) {
        // Does nothing if there is no reader, no current page or no MarkInfo.
        if (msg.what == refreshWhat) {
            if (mReader != null) {
                PageViewHolder page = mReader.getReadController().getCurrentPageCanvas();
                if (page != null) {
                    MarkInfo markInfo = page.getMarkInfo();
                    if (markInfo != null) {
                        page.setMarkInfo(markInfo, false);
                        markCallback.refreshAdCache(markInfo);
                    }
                }
            }
        }
    }
}
