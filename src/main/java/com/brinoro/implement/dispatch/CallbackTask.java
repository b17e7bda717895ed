/*
 * Delivers one upload event to an UploadListener on a chosen thread. post wraps the event in a
 * task and hands it to a Handler, or to ThreadPool when no handler is given; run later picks the
 * listener method from the callback type.
 */
package com.brinoro.implement.dispatch;

import android.os.Handler;

import com.brinoro.export.UploadError;
import com.brinoro.export.UploadListener;
import com.brinoro.export.UploadRequest;
import com.brinoro.export.UploadSuccess;
import com.brinoro.implement.thread.ThreadPool;

class CallbackTask implements Runnable {
    final int callbackType;
    final UploadRequest task;
    final UploadListener listener;
    final Object payload;

    static void post(Handler handler, int callbackType, UploadRequest task,
                     UploadListener listener, Object payload) {
        // Without a listener there is nothing to notify, so no task is created.
        if (listener == null) {
            return;
        }

        CallbackTask callback = new CallbackTask(callbackType, task, listener, payload);
        // With a handler the callback runs on that handler's thread; without one it goes to
        // ThreadPool.
        if (handler == null) {
            ThreadPool.execute(callback);
        } else {
            handler.post(callback);
        }
    }

    private CallbackTask(int type, UploadRequest task, UploadListener listener, Object payload) {
        this.callbackType = type;
        this.task = task;
        this.listener = listener;
        this.payload = payload;
    }

    @Override
    public void run() {
        // The payload must match the type: an Integer progress value for 3, an UploadSuccess for 2
        // and an UploadError for 0. Other types ignore the payload, and an unknown type does
        // nothing.
        switch (callbackType) {
            case 1:
                listener.onStart(task);
                break;
            case 3:
                listener.onProgress(task, ((Integer) payload).intValue());
                break;
            case 2:
                listener.onSuccess(task, (UploadSuccess) payload);
                break;
            case 0:
                listener.onFailure(task, (UploadError) payload);
                break;

            case 4:
                listener.onWait(task);
                break;

            case 6:
                listener.onPause(task);
                break;

            case 5:
                listener.onStop(task);
                break;

            case 7:
                listener.onResume(task);
                break;

            default:
                break;
        }
    }
}
