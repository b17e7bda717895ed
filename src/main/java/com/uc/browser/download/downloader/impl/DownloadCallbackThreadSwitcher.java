package com.uc.browser.download.downloader.impl;

import com.uc.browser.download.downloader.impl.data.Buffer;
import com.uc.browser.download.downloader.impl.data.BufferPool;
import com.uc.browser.download.downloader.impl.util.DownloadThreadManager;

import java.util.HashMap;

/**
 * 把一个 worker 在连接线程、文件线程中的回调转到主线程交给任务；worker 取消后不再转交它的网络回调，
 * 只转交文件回调（任务靠它们计数）
 */
public class DownloadCallbackThreadSwitcher implements DownloadWorker.DownloadWorkerListener {
    private final DownloadWorker.DownloadWorkerListener mListener;
    private DownloadWorker mWorker;

    public DownloadCallbackThreadSwitcher(DownloadWorker.DownloadWorkerListener listener) {
        mListener = listener;
    }

    public void setDownloadWorker(DownloadWorker worker) {
        mWorker = worker;
    }

    private boolean isCanceled(DownloadWorker worker) {
        return worker.isCanceled() || (mWorker != null && mWorker != worker);
    }

    private void post(Runnable runnable) {
        DownloadThreadManager.getInstance().postToMainThread(runnable);
    }

    @Override
    public void onWorkerHttpResp(final DownloadWorker worker, final int respCode, final long contentLength,
                                 final long rangeLength, final HashMap<String, String> respHeaders) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isCanceled(worker)) {
                    mListener.onWorkerHttpResp(worker, respCode, contentLength, rangeLength, respHeaders);
                }
            }
        });
    }

    @Override
    public void onWorkerReceiveData(final DownloadWorker worker, final int len, final Buffer buffer) {
        post(new Runnable() {
            @Override
            public void run() {
                if (isCanceled(worker)) {
                    BufferPool.recycle(buffer);
                } else {
                    mListener.onWorkerReceiveData(worker, len, buffer);
                }
            }
        });
    }

    @Override
    public void onWorkerConnectionError(final DownloadWorker worker, final int errCode, final String errMsg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isCanceled(worker)) {
                    mListener.onWorkerConnectionError(worker, errCode, errMsg);
                }
            }
        });
    }

    @Override
    public void onWorkerRedirect(final DownloadWorker worker, final String redirectUrl) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isCanceled(worker)) {
                    mListener.onWorkerRedirect(worker, redirectUrl);
                }
            }
        });
    }

    @Override
    public void onWorkerFinished(final DownloadWorker worker) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isCanceled(worker)) {
                    mListener.onWorkerFinished(worker);
                }
            }
        });
    }

    @Override
    public void onWorkerDataWrote(final DownloadWorker worker, final int writeLen) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onWorkerDataWrote(worker, writeLen);
            }
        });
    }

    @Override
    public void onWorkerFileIOComplete(final DownloadWorker worker) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onWorkerFileIOComplete(worker);
            }
        });
    }

    @Override
    public void onWorkerFileIOError(final DownloadWorker worker, final int errCode, final String errMsg) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onWorkerFileIOError(worker, errCode, errMsg);
            }
        });
    }
}
