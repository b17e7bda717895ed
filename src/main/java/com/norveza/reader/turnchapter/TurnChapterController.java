/*
 * Fetches the chapter-end aggregate for the current book on a background executor and hands the
 * result to a TurnChapterListener on the main thread. startFetch runs the network call off the
 * main thread. It first syncs the book's free-read activity flag into the database, then posts the
 * data through SafeHandler as message 1, where dispatchMessage decides which callbacks fire.
 * setBookInfo must be called before startFetch, because the worker reads mBookInfo without a null
 * check. onDestroy stops the executor and drops pending messages and the listener.
 */
package com.norveza.reader.turnchapter;

import android.os.Message;
import android.text.TextUtils;

import com.bravadex.android.readsdk.util.ThreadPools;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.model.bean.gson.FreeReadAct;
import com.norveza.reader.freereadact.FreeReadHintInfo;
import com.norveza.reader.freereadact.FreeReadTimeInfo;
import com.norveza.support.global.app.SafeHandler;
import com.norveza.y4.aggregate.ReadAggregateInfo;

import java.util.concurrent.ExecutorService;

public class TurnChapterController implements SafeHandler.MessageListener {

    /**
     * Set to null by onDestroy, which is how startFetch knows the controller is finished.
     */
    private ExecutorService executor = ThreadPools.createExecutor("TurnChapter Thread");
    private SafeHandler mHandler = new SafeHandler(this);

    private ReadBookInfo mBookInfo;
    private TurnChapterListener listener;

    /**
     * 设置当前阅读的书籍信息
     */
    public void setBookInfo(final ReadBookInfo bookInfo) {
        this.mBookInfo = bookInfo;
    }

    /**
     * 设置章末聚合的回调
     */
    public void setListener(final TurnChapterListener listener) {
        this.listener = listener;
    }

    /**
     * 开始执行书籍章末聚合的请求
     */
    public void startFetch() {
        if (executor == null) {
            return;
        }

        // Without a connection nothing is queued, so no callback fires for this call.
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 发起网络请求
                TurnChapterAggregateInfo dataInfo = TurnChapterAggregateFetcher.fetchAggregate(
                        mBookInfo.getBookId());
                // A failed or empty fetch ends quietly, and the listener hears nothing.
                if (dataInfo == null) {
                    return;
                }
                TurnChapterAggregateData data = dataInfo.getData();
                if (data == null) {
                    return;
                }
                // 更新限时免费是否参加活动
                updateFreeReadActState(data);
                // 主线程回调
                sendDataMessage(data);
            }
        });
    }

    private void sendDataMessage(TurnChapterAggregateData data) {
        Message message = Message.obtain();
        message.obj = data;
        // 1 is the only what value that handleMessage accepts.
        message.what = 1;
        mHandler.sendMessage(message);
    }

    /**
     * 同步更新书籍限时免费是否参加活动
     */
    private void updateFreeReadActState(TurnChapterAggregateData data) {
        ReadAggregateInfo.ReadAggregateFreeReadInfo freeReadInfo = data.getFreeReadInfo();
        if (freeReadInfo == null) {
            return;
        }

        boolean isActivityBook = freeReadInfo.isActivityBook();
        // Writes to the database only when the server flag differs from the in-memory feature
        // info. mBookInfo itself is not changed here, so dispatchMessage later sees the same
        // difference and reports it.
        if (isActivityBook != mBookInfo.getFeatureInfo().isFreeReadActBook()) {
            BookInfoProvider.getInstance().updateFreeReadActInfo(mBookInfo.getUserId(),
                    mBookInfo.getBookId(), isActivityBook);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            dispatchMessage(msg);
        }
    }

    private void dispatchMessage(Message msg) {
        Object msgObject = msg.obj;
        if (!(msgObject instanceof TurnChapterAggregateData)) {
            return;
        }

        if (listener == null) {
            return;
        }

        TurnChapterAggregateData data = (TurnChapterAggregateData) msgObject;
        FreeReadTimeInfo freeReadTimeInfo = data.getFree();
        if (freeReadTimeInfo != null) {
            FreeReadAct freeReadAct = freeReadTimeInfo.getFreeRead();
            if (freeReadAct != null) {
                listener.onFreeReadAct(freeReadAct);
            }

            FreeReadHintInfo freeReadHint = freeReadTimeInfo.getHintInfo();
            // A hint whose message is empty is dropped.
            if (freeReadHint != null && !TextUtils.isEmpty(freeReadHint.getMessage())) {
                listener.onFreeReadHint(freeReadHint);
            }
        }

        ReadAggregateInfo.ReadAggregateFreeReadInfo freeReadInfo = data.getFreeReadInfo();
        if (freeReadInfo != null) {
            // Compares against the same in-memory flag the worker used. For example, false locally
            // and true from the server gives onActivityBookChanged(true).
            boolean currState = mBookInfo.getFeatureInfo().isFreeReadActBook();
            boolean nextState = freeReadInfo.isActivityBook();
            if (currState != nextState) {
                listener.onActivityBookChanged(nextState);
            }
        }
    }

    /**
     * 页面销毁时，回收资源，移除回调
     */
    public void onDestroy() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        // A null token clears every queued callback and message. Data that a still-running worker
        // posts later is dropped because listener is null.
        mHandler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
