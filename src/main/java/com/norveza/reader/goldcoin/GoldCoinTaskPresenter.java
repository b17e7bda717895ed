/*
 * Fetches the gold-coin task state off the calling thread and reports it through an
 * OperationCallback. requestTaskState does nothing when the network is down, and in that case the
 * callback is not called at all. Otherwise it queues a WORK_THREAD task that calls
 * GoldCoinTaskStateTask.getNetData. That task passes the response data to the callback, or null
 * when the result, its body or its data is missing.
 */
package com.norveza.reader.goldcoin;

import android.content.Context;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.controller.network.data.Result;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.y4.operation.ad.OperationCallback;

public class GoldCoinTaskPresenter {

    private NorvezaReaderPresenter mNorvezaReaderPresenter;
    private final Context mContext;

    public GoldCoinTaskPresenter(Context context, NorvezaReaderPresenter presenter) {
        mContext = context;
        mNorvezaReaderPresenter = presenter;
    }

    public void requestTaskState(final OperationCallback callback) {
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }
        final TaskManager taskManager = new TaskManager("thread_request_coin_state"); //NON-NLS
        taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                Result<GoldCoinTaskStateResponse> result = new GoldCoinTaskStateTask().getNetData();
                // Any missing layer sends null rather than skipping the callback, so a caller can
                // tell a failed fetch from no call at all. The only case that skips the callback
                // is the offline check.
                if (result == null || result.getResult() == null || result.getResult().getData() == null) {
                    if (callback != null) {
                        callback.onGoldCoinTaskChanged(null);
                    }
                    return taskResult;
                }

                GoldCoinTaskStateResponse.GoldCoinTaskData greetingData = result.getResult().getData();
                if (callback != null) {
                    callback.onGoldCoinTaskChanged(greetingData);
                }

                return taskResult;
            }
        }).execute();
    }
}
