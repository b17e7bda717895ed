/*
 * Creates DownloadWorker instances configured from one shared set of parameters (original URL,
 * referrer, proxy) and adjusts those parameters on each task retry, based on the response code and
 * the retry count. Copies of the parameters are saved under numbered ids, so that each retry can
 * start again from the previously saved state.
 */
package com.uc.browser.download.downloader.impl;

import android.text.TextUtils;

import com.uc.browser.download.downloader.CreateTaskInfo;
import com.uc.browser.download.downloader.DownloadLog;
import com.uc.browser.download.downloader.impl.segment.Segment;
import com.uc.browser.download.downloader.impl.util.HttpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class DownloadWorkerCreator {
    /**
     * Saved parameter copies, keyed by the id save() returns; restore removes the entry, so each
     * copy can be restored once.
     */
    private HashMap<Integer, DownloadWorkerCreateParams> mMemoMap = new HashMap<Integer, DownloadWorkerCreateParams>();
    private DownloadWorkerCreateParams mParmas = new DownloadWorkerCreateParams();
    /**
     * Id of the latest save; it starts at 0, so the first save returns 1.
     */
    private int mMemoId;

    public boolean isUseOriginUrl() {
        return mParmas.isUseOriginalUrl;
    }
    
    public boolean isUseReferrer() {
        return mParmas.isUseReferrer;
    }

    public DownloadWorker createWorker(final Segment segment,
                                       final CreateTaskInfo taskInfo,
                                       final int maxRetryTimes,
                                       final File file,
                                       final long totalContentLength,
                                       final DownloadWorker.DownloadWorkerListener listener,
                                       final int rangeEndOffset) {
        String url = taskInfo.url;
        // Switches to the original URL only when asked to and when one exists.
        if (mParmas.isUseOriginalUrl && !TextUtils.isEmpty(taskInfo.originalUrl)) {
            url = taskInfo.originalUrl;
            DownloadLog.i("[WorkerCreator] replace link to original:" + url + " from:" + taskInfo.url);
        }
        DownloadWorker worker = new DownloadWorker(url, segment, taskInfo, maxRetryTimes, file, totalContentLength, listener);
        // Applied after construction because the constructor's redirect handling clears this flag
        // and would otherwise undo it.
        worker.setUseOriginalUrl(mParmas.isUseOriginalUrl);
        worker.setUseReferrer(mParmas.isUseReferrer);
        worker.setUseProxy(mParmas.isUseProxy);
        worker.setRangeEndOffset(rangeEndOffset);
        DownloadLog.i(String.format(Locale.ENGLISH,
                "[ConfigWorker] useOriginUrl: %s, useRefer: %s, useProxy: %s, rangeEndOffset: %d",
                mParmas.isUseOriginalUrl, mParmas.isUseReferrer, mParmas.isUseProxy, rangeEndOffset));
        return worker;
    }

    public void handleTaskRetry(int responseCode, int totalRetryCount, int maxRetryCount) {
        // Restores the copy saved by the previous call and saves it again, so each call works from
        // that same base rather than from the previous call's changes. Example with total 4 and
        // max 9: a URL-expired code turns the original URL on (4 > 3, 4 % 3 = 1), a code from 801
        // to 823 turns the proxy off (4 % 3 = 1), and a no-referrer code turns the referrer off (4
        // is even).
        restoreToLastSaved();
        save();
        if (HttpUtil.shouldRegardAsUrlExpire(responseCode)) {
            // after a third of the retries, alternate with the original url.
            if (totalRetryCount > maxRetryCount / 3) {
                mParmas.isUseOriginalUrl = (totalRetryCount % 3 != 0);
            }
        }
        // proxy error codes
        if (responseCode >= 801
                && responseCode <= 823) {
            mParmas.isUseProxy = (totalRetryCount % 3 != 1);
        }
        if (shouldUseNoReferrerRetry(responseCode)) {
            mParmas.isUseReferrer = (totalRetryCount % 2 != 0);
        }
    }

    private boolean shouldUseNoReferrerRetry(int responseCode) {
        return responseCode == 606
                || HttpUtil.shouldRegardAsUrlExpire(responseCode);
    }

    public DownloadWorkerCreateParams getCurrentParams() {
        return mParmas;
    }

    public int save() {
        DownloadWorkerCreateParams saved = mParmas.clone();
        mMemoId++;
        mMemoMap.put(mMemoId, saved);
        return mMemoId;
    }

    public void restoreToLastSaved() {
        restore(mMemoId);
    }

    public void restore(int id) {
        // An id that was never saved, or was already restored, leaves the parameters unchanged.
        DownloadWorkerCreateParams parmas = mMemoMap.remove(id);
        if (parmas != null) {
            mParmas = parmas;
        }
    }
}
