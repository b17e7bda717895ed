/*
 * Runs built OkHttp requests and turns their responses into HttpResult values. The blocking
 * execute path and the enqueue-based executeAsync path both get a per-request client from
 * HttpClientManager, wrap the call in TimeoutCall with the params' custom timeout, and parse the
 * response with the handler from createParser. A non-success result is reported to the global
 * listener's onHeaders as a string map, and failures go to onError when the retain flag is set.
 * Loading the class first runs LenientTrustManager.disableSslVerification() in a static
 * initializer.
 */
package com.norveza.controller.network.builder;

import android.text.TextUtils;

import com.norveza.controller.network.handler.BaseResponseHandler;
import com.norveza.controller.network.handler.ImageResponseHandler;
import com.norveza.controller.network.handler.JsonResponseHandler;
import com.norveza.controller.network.handler.ThreadDispatcher;
import com.norveza.controller.network.callback.LenientTrustManager;
import com.norveza.controller.network.callback.TimeoutCall;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.data.NetworkResponse;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.listener.ListenerHolder;
import com.norveza.controller.network.response.HttpException;
import com.norveza.controller.network.typedcallback.TypedCallback;
import com.norveza.controller.network.utils.NetLog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpCore<T> {



    /**
     * Bridge from enqueue to executeAsync. onResponse receives only 200 responses. onFailure
     * receives transport errors, non-200 codes wrapped as IOException("Http Response <code>"), and
     * errors thrown while enqueuing.
     */
    private interface Callback2{

        public abstract void onResponse(NetworkResponse response);

        public abstract void onFailure(IOException error);

    }

    static {
        /**
         * SSL/TLS证书验证策略
         */
        LenientTrustManager.disableSslVerification();
    }


    /**
     * Blocking path; params must be non-null because its flags are read before the call. doCall
     * turns the failures it catches into a NetworkResponse, so the handler also parses those.
     */
    public HttpResult<T> execute(Request request, RequestParams params, Type type){
        BaseResponseHandler<T> handler = createParser(type, params.isResponseEncode(), params.isResponseBytes(), params.isNeedOriginData());
        NetworkResponse response = doCall(request, params);
        HttpResult<T> httpResult;
        if (handler != null) {
            httpResult = handler.handleResponse(response);
            if (!httpResult.isSuccessStatus()){
                String url = request.url().encodedPath();
                HashMap<String, String> res = new HashMap<String, String>();
                res.put("status",httpResult.getStatus());
                res.put("message",httpResult.getMessage());
                if(TextUtils.isEmpty(httpResult.getMessage())){
                    if(httpResult.getHttpException() != null){
                        res.put("message",httpResult.getHttpException().getMessage());
                    }
                }
                res.put("data",httpResult.getOriginJson());
                res.put("success", "false");
                res.put("path", url);
                ListenerHolder.getListener().onHeaders(res);
            }
        } else {
            httpResult = new HttpResult<T>();
            httpResult.setException(new HttpException("network lib error, miss response func"));
        }

        return httpResult;
    }

    public void executeAsync(final Request request, final RequestParams params, final TypedCallback<T> callback){
        enqueue(request, params, new Callback2() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The handler is created per response, on the thread that delivers it, so parsing
                // also runs on that thread.
                BaseResponseHandler<T> handler = createParser(callback.getType(), params.isResponseEncode(), params.isResponseBytes(), params.isNeedOriginData());

                final HttpResult<T> httpResult;
                if (handler != null) {
                    httpResult = handler.handleResponse(response);
                    if (!httpResult.isSuccessStatus()){
                        String url = request.url().encodedPath();
                        HashMap<String, String> res = new HashMap<String, String>();
                        res.put("status",httpResult.getStatus());
                        res.put("message",httpResult.getMessage());
                        if(TextUtils.isEmpty(httpResult.getMessage())){
                            if(httpResult.getHttpException() != null){
                                res.put("message",httpResult.getHttpException().getMessage());
                            }
                        }
                        res.put("data",httpResult.getOriginJson());
                        res.put("success", "false");
                        res.put("path", url);
                        ListenerHolder.getListener().onHeaders(res);
                    }
                } else {
                    httpResult = new HttpResult<T>();
                    httpResult.setException(new HttpException("network lib error, miss response func"));
                }



                // When isEncodeEnabled is false, the result reaches the callback on the current
                // thread; otherwise it is posted to the UI thread through ThreadDispatcher.
                if (!params.isEncodeEnabled()) {
                    NetLog.debug("HttpCore",  "request: [" + request.url() + "]  request finish and success to main thread");
                    callback.onSuccess(httpResult);
                } else {
                    ThreadDispatcher.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NetLog.debug("HttpCore",  "request: [" + request.url() + "]  request finish and success to main thread");
                            callback.onSuccess(httpResult);
                        }
                    });
                }
            }

            @Override
            public void onFailure(final IOException error) {
                // Failures follow the same threading choice. The message is prefixed with the
                // Chinese text "an exception occurred in the request:" and the original
                // IOException is attached.
                if (!params.isEncodeEnabled()) {
                    NetLog.debug("HttpCore",  "request: [" + request.url() + "]  request finish but failed to main thread");
                    HttpException ex = new HttpException("请求发生异常："
                            + error.getMessage());
                    ex.setException(error);
                    callback.onFailure(ex);
                    return;
                } else {
                    ThreadDispatcher.getInstance().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            NetLog.debug("HttpCore",  "request: [" + request.url() + "]  request finish but failed to main thread");
                            HttpException ex = new HttpException("请求发生异常："
                                    + error.getMessage());
                            ex.setException(error);
                            callback.onFailure(ex);
                        }
                    });
                }
            }

        });
    }


    /**
     * Only type and needOriginData are used; every call returns a JsonResponseHandler, whatever
     * the encode and bytes flags are.
     */
    public BaseResponseHandler<T> createParser(Type type, boolean needEncode, boolean needBytes, boolean needOriginData){
        return new JsonResponseHandler<T>(type, needOriginData);
    }


    /**
     * Blocking variant that parses with ImageResponseHandler instead of createParser and reports
     * nothing to onHeaders.
     */
    protected HttpResult<T> executeSync(Request request, Type type, RequestParams params){
        NetworkResponse response = doCall(request, params);
        BaseResponseHandler<T> responseHandler = new ImageResponseHandler<T>(type, params.isNeedOriginData());
        return responseHandler.handleResponse(response);
    }


    /**
     * Performs the blocking call and returns a NetworkResponse. It is built from the raw response
     * when execute returns, or from the throwable when one of the caught types is thrown.
     */
    private NetworkResponse doCall(Request request, RequestParams params) {
        boolean connectFailed = false;
        Throwable exception = null;
        // Stays -1 when no response arrives, so onError receives -1 for thrown failures.
        int code = -1;
        NetworkResponse response = null;
        OkHttpClient client = HttpClientManager.SINGLETON.get().buildClient(params);

        TimeoutCall call = new TimeoutCall(client, request, params.getCustomTimeout());

        try {
            Response rawResponse = call.execute();
            if (rawResponse != null) {
                code = rawResponse.code();
            }
            // Non-200 responses are still wrapped and returned so the handler can read them; they
            // only set connectFailed for the onError report.
            response = new NetworkResponse(rawResponse);

            if (code == 200) {
                NetLog.debug("HttpCore",  "request: [" + request.url() + "]  complete!!! and code = 200");
            } else {
                NetLog.debug("HttpCore",  "request: [" + request.url() + "]  complete but not success for code " + code);
                connectFailed = true;
            }
        } catch (IOException e) {
            exception = e;
            connectFailed = true;
        } catch (IllegalArgumentException e) {
            exception = e;
            connectFailed = true;
            NetLog.error("HttpCore", e.getMessage());

        } catch (AssertionError e) {
            exception = e;
            connectFailed = true;
            NetLog.error("HttpCore", e.getMessage());

        } catch (UnsatisfiedLinkError e) {
            exception = e;
            connectFailed = true;
            NetLog.error("HttpCore", e.getMessage());

        } catch (Exception e) {
            exception = e;
            connectFailed = true;
            NetLog.error("HttpCore", e.getMessage());
        }


        // An exception replaces any response built before it.
        if (exception != null) {
            response = new NetworkResponse(exception);
            NetLog.debug("HttpCore",  "request: [" + request.url() + "]  real request failed !!! \n failed message: "+ exception.getMessage());
        }

        // onError fires for thrown exceptions and for non-200 codes, but only with the retain flag
        // set. For a non-200 code the exception is null and the code is the HTTP status, e.g.
        // (url, null, 404).
        if (connectFailed && params.isRetainFlag()) {
            ListenerHolder.getListener().onError(request.url().toString(), exception, code);
        }
        return response;
    }


    /**
     * Starts the asynchronous call; if enqueue itself throws, callback.onFailure runs
     * synchronously on the caller's thread.
     */
    private void enqueue(Request request, final RequestParams params, final Callback2 callback){

        OkHttpClient client = HttpClientManager.SINGLETON.get().buildClient(params);

        Throwable exception = null;
        // One-element arrays let the anonymous OkHttp callback write values that the enclosing
        // method declared.
        final int[] code = new int[]{-1};

        final NetworkResponse[] response = new NetworkResponse[]{null};
        TimeoutCall call = new TimeoutCall(client, request, params.getCustomTimeout());
        try {

            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // code[0] is still -1 here because a transport failure produces no response.
                    if (e != null && params.isRetainFlag()) {
                        ListenerHolder.getListener().onError(request.url().toString(), e, code[0]);
                    }
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response rawResponse) {
                    if (rawResponse != null) {
                        code[0] = rawResponse.code();
                    }
                    // Only 200 counts as success. Any other code, e.g. 204, closes the response
                    // and is passed on as IOException("Http Response 204"); unlike doCall, this
                    // branch does not call onError.
                    if (code[0] == 200) {
                        response[0] = new NetworkResponse(rawResponse);
                        if (callback != null) {
                            callback.onResponse(response[0]);
                        }
                        NetLog.debug("HttpCore",  "request: [" + request.url() + "]  complete!!! and code = 200");
                    } else {
                        // Closed here because no NetworkResponse takes ownership of this response.
                        if (rawResponse != null) {
                            rawResponse.close();
                        }
                        if (callback != null) {
                            callback.onFailure(new IOException("Http Response " + code[0]));
                        }
                        NetLog.debug("HttpCore",  "request: [" + request.url() + "]  complete but not success for code " + code[0]);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            exception = e;
        } catch (AssertionError e) {
            exception = e;
        } catch (UnsatisfiedLinkError e) {
            exception = e;
        } catch (IllegalStateException e) {
            exception = e;
        } catch (Exception e) {
            exception = e;
        }

        // Errors thrown by enqueue itself are wrapped in an IOException, so executeAsync's failure
        // branch handles them like transport errors.
        if (exception != null) {
            if (callback != null) {
                callback.onFailure(new IOException(exception));
            }
            NetLog.debug("HttpCore",  "request: [" + request.url() + "]  real request failed !!! \n failed message: "+ exception.getMessage());
        }


        // Reported with code -1, since no response was received.
        if (exception != null && params.isRetainFlag()) {
            ListenerHolder.getListener().onError(request.url().toString(), exception, code[0]);
        }

    }
    
}
