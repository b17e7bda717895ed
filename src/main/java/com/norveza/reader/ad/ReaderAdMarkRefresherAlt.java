/*
 * Debounces ad-cache refreshes for the reader's current page and passes the result to a
 * ReaderAdManager. Each postRefresh clears anything pending on its main-looper handler before
 * posting, so calls at 0 ms and 200 ms with a 500 ms delay yield one refresh at about 700 ms. On
 * delivery, the page's MarkInfo is reapplied with false and passed to refreshAdCache; a missing
 * reader, page or MarkInfo skips this step.
 */
package com.norveza.reader.ad;

import android.os.Looper;
import android.os.Message;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.page.PageViewHolder;
import com.norveza.reader.extensions.view.ad.layout.ReaderAdManager;
import com.norveza.support.global.app.SafeHandler;

public class ReaderAdMarkRefresherAlt implements SafeHandler.MessageListener {

    private final int refreshWhat = 1001;
    private final ReaderAdManager markCallback;
    private SafeHandler mHandler;
    private Reader mReader;

    public ReaderAdMarkRefresherAlt(Reader reader, ReaderAdManager markCallback) {
        this.mReader = reader;
        this.mHandler = new SafeHandler(Looper.getMainLooper(), this);
        this.markCallback = markCallback;
    }

    /**
     * A pending refresh is replaced, never queued alongside the new one.
     */
    public void postRefresh(long delay) {
        cancelRefresh();
        mHandler.sendEmptyMessageDelayed(refreshWhat, delay);
    }

    public void cancelRefresh() {
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(Message msg) {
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
