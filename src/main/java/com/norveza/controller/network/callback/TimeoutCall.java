/*
 * Runs one OkHttp request with an extra wall-clock limit: before starting the call it posts a task
 * on the shared background handler that cancels the call after timeoutMillis, and it removes that
 * task once the call ends. execute blocks and clears the timer in a finally block, while enqueue
 * clears it after the delegated callback returns. Each execute or enqueue creates a fresh Call and
 * stores it in the field the cancel task reads, so the timer always cancels the most recently
 * created call.
 */
package com.norveza.controller.network.callback;

import com.norveza.controller.network.handler.ThreadDispatcher;
import com.norveza.controller.network.constant.NetworkConfig;
import com.norveza.controller.network.utils.NetLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TimeoutCall {
    private final Request request;
    private final OkHttpClient client;
    private Call call;
    private final int timeoutMillis;
    /**
     * Cancelling makes a blocking execute throw an IOException and an enqueued call report
     * onFailure; anything thrown here is printed only in debug mode.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (null != call) {
                    call.cancel();
                }
                NetLog.debug("RealRequestIntercept", "request: [" + request.url() + "]  request timeout request cancel ");
            } catch (Throwable ignore) {
                if(NetworkConfig.getInstance().isDebug()){
                    ignore.printStackTrace();
                }
            }
        }
    };

    public TimeoutCall(OkHttpClient client, Request request, int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        this.request = request;
        this.client = client;
    }

    public Response execute() throws Exception {
        call = client.newCall(request);
        try {
            // A value of zero or less posts no timer, leaving only the client's own timeouts in
            // force.
            if (timeoutMillis > 0) {
                // Removing first keeps at most one pending timeout task; e.g. with 5000 the call
                // is cancelled if execute has not returned 5 seconds after this post.
                ThreadDispatcher.getInstance().getAsyncHandler().removeCallbacks(timeoutTask);
                ThreadDispatcher.getInstance().getAsyncHandler().postDelayed(timeoutTask, timeoutMillis);
            }
            return call.execute();
        } finally {
            ThreadDispatcher.getInstance().getAsyncHandler().removeCallbacks(timeoutTask);
        }
    }

    public void enqueue(final Callback callback) throws IllegalStateException {
        if (null == callback) {
            // A null callback makes enqueue a no-op: no call is created and no timer is posted.
            return;
        }
        call = client.newCall(request);
        if (timeoutMillis > 0) {
            ThreadDispatcher.getInstance().getAsyncHandler().removeCallbacks(timeoutTask);
            ThreadDispatcher.getInstance().getAsyncHandler().postDelayed(timeoutTask, timeoutMillis);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
                // The timer is cleared only after the callback returns. onResponse clears it in a
                // finally block, so it is cleared there even when the callback throws.
                ThreadDispatcher.getInstance().getAsyncHandler().removeCallbacks(timeoutTask);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    callback.onResponse(call, response);
                }catch(IOException e){
                    // The exception is printed and rethrown to OkHttp, and the finally block still
                    // clears the timer first.
                    e.printStackTrace();
                    throw e;
                } finally {
                    ThreadDispatcher.getInstance().getAsyncHandler().removeCallbacks(timeoutTask);
                }
            }
        });
    }
}
