/*
 * Sends one blocking HTTP GET or POST through OkHttp and reports the outcome to a caller callback
 * and to the process-wide listener in ListenerHolder. execute and post both go through send, which
 * keeps the callback behind a weak reference, builds a client from the params and calls doRequest
 * on the calling thread. doRequest runs the listener hooks, builds the query string or form body,
 * adds request headers, and passes the URL through EncryptUtils.passThrough. It then runs the call
 * with a timeout and dispatches onResponse for a 200 status, or onError and, if a callback is
 * alive, onFailure otherwise.
 */
package com.norveza.controller.network;

import android.net.Uri;
import android.text.TextUtils;

import com.norveza.controller.network.builder.HttpClientManager;
import com.norveza.controller.network.callback.BaseCallback;

import com.norveza.controller.network.callback.TimeoutCall;
import com.norveza.controller.network.data.NetworkResponse;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.listener.ListenerHolder;
import com.norveza.controller.network.utils.EncryptUtils;
import com.norveza.controller.network.utils.NetLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求入口类
 */
@Deprecated
public class HttpRequestSender {

    // 回调的弱引用
    private WeakReference<BaseCallback> listenerRef;

    /**
     * 构造
     */
    protected HttpRequestSender() {

    }

    /**
     * 创建网络请求
     */
    public static HttpRequestSender create() {
        return new HttpRequestSender();
    }

    /**
     * 发起GET请求
     *
     * @param url             请求的地址列表
     * @param requestParams   参数信息
     * @param callback 请求回调侦听
     */
    public void execute(String[] url, RequestParams requestParams, BaseCallback callback) {
        send(url, requestParams, callback, false);
    }

    /**
     * 发起POST请求
     *
     * @param url             请求的地址列表
     * @param requestParams   参数信息
     * @param callback 请求回调侦听
     */
    public void post(String[] url, RequestParams requestParams, BaseCallback callback) {
        send(url, requestParams, callback, true);
    }

    /**
     * 执行请求
     *
     * @param urls       请求URL列表
     * @param params     请求参数
     * @param callback   请求回调
     * @param isPost     是否为 POST 请求
     */
    private void send(String[] urls, final RequestParams params, BaseCallback callback,
            final boolean isPost) {
        // A null or empty URL array returns silently with no callback at all, unlike an empty
        // first URL, which does report onFailure.
        if (urls == null || urls.length == 0) {
            return;
        }

        // 保存侦听器的引用
        if (callback != null) {
            // Held weakly, so the caller must keep its own strong reference until the call
            // returns; a null callback leaves any earlier reference on this sender in place.
            listenerRef = new WeakReference<>(callback);
        }
        // 构建客户端
        OkHttpClient client = HttpClientManager.SINGLETON.get().buildClient(params);
        // 创建请求
        final Request.Builder builder = new Request.Builder();
        // Everything below runs synchronously, so send blocks its thread until a response or an
        // error arrives.
        doRequest(client, builder, params, urls, isPost);
    }

    /**
     * 执行请求逻辑
     */
    private void doRequest(OkHttpClient client, Request.Builder builder, RequestParams params,
            String[] urls, boolean isPost) {
        // Read once here; it is null if no callback was given or it was already collected, and
        // then only the global listener hears the result.
        BaseCallback callback = getListener();
        // 请求地址
        String url = urls[0];
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailure(new IOException("url cannot be null"));
            }
            return;
        }

        // Both flags start true and are cleared together only on an HTTP 200, so any other outcome
        // triggers onError and onFailure below.
        boolean onErrorException = true;
        boolean onFailureException = true;

        // Http code
        int httpCode = -1;
        // Http msg
        String httpMsg = "";
        // 异常
        Throwable exception = null;
        IOException ioException = null;
        // 请求地址
        String urlStr = null;
        // Monitor hooks run in this order: start, prepare, postPrepare, then headers are merged
        // into params, then complete.
        // Without params (a plain GET of the URL) the hooks are skipped: they add to the params.
        if (params != null) {
            ListenerHolder.getListener().onRequestStart(params);
            // 请求参数
            ListenerHolder.getListener().onPrepare(params);
            ListenerHolder.getListener().onRequestEnd(params);
            // 把头部参数并入请求参数
            params.addParams(params.getHeaders());
            ListenerHolder.getListener().onComplete(params);
        }
        // When there are no params or the param map is empty, buildFormBody returns null, no body
        // is set, and OkHttp sends the request with its default GET method.
        if (isPost) {
            // 进行 POST 请求
            RequestBody body = buildFormBody(params);
            if (body != null) {
                builder.post(body);
            }
        } else {
            // 进行 GET 请求
            if (params != null) {
                Map<String, String> kvMap = params.getParams();
                StringBuilder sb = new StringBuilder();
                sb.append(url);
                Uri uri = Uri.parse(url);
                Set<String> paramSet = uri.getQueryParameterNames();
                if (paramSet.isEmpty()) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                for (Map.Entry<String, String> entry : kvMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // A key already present in the URL query keeps the URL's value; the param is
                    // neither appended nor sent as a header.
                    if (paramSet.contains(key)) {
                        continue;
                    }
                    // A field whose name is hidden (empty), or that OkHttp refuses as a header (a
                    // null or non-ASCII value), goes in the query only.
                    if (!TextUtils.isEmpty(key)) {
                        try {
                            builder.addHeader(key, value);
                        } catch (IllegalArgumentException | NullPointerException e) {
                            NetLog.error("AsyncHttpClient", e.getMessage());
                        }
                    }
                    // Already-encoded params are appended verbatim; otherwise key and value go
                    // through Uri.encode, which escapes reserved characters such as spaces and
                    // ampersands.
                    if (params.isAlreadyEncoded()) {
                        sb.append(key).append("=").append(value).append("&");
                    } else {
                        sb.append(Uri.encode(key)).append("=").append(Uri.encode(value)).append("&");
                    }
                }
                String temp = sb.toString();
                url = temp.substring(0, temp.length() - 1);
            }
        }
        Map<String, String> reqMap;
        // HTTP请求header
        if (params != null && (reqMap = params.getReqHeaders()) != null) {
            // 遍历
            for (Map.Entry<String, String> entry : reqMap.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        // 未禁用时转换URL
        if ((params == null || !params.isDisableCustomParams())) {
            // Unless params disable custom params, the final URL, query included, is passed
            // through EncryptUtils.passThrough; without params it always is.
            url = EncryptUtils.passThrough(url);
        }
        try {
            // 设置URL
            builder.url(url);
            // 设置标签
            builder.tag(url);
            // 执行请求
            Request request = builder.build();
            // Read back from the built Request for logging and onError; it stays null if building
            // failed, e.g. when builder.url rejects a malformed URL.
            urlStr = request.url().toString();

            // 执行同步请求，获取响应数据
            Response response = new TimeoutCall(client, request,
                    (params == null ? 0 : params.getCustomTimeout())).execute();
            NetLog.debug("AsyncHttpClient", "【executeSyncRequest】url=" + urlStr);
            if (response != null) {
                httpCode = response.code();
                httpMsg = response.message();
                NetLog.error("AsyncHttpClient", "【executeSyncRequest】statusCode=" + httpCode + ",response="
                        + response);
            } else {
                NetLog.error("AsyncHttpClient", "【executeSyncRequest】response=null");
            }
            // 判断是否请求成功
            if (httpCode == HttpURLConnection.HTTP_OK) {
                // 置标记位
                onFailureException = false;
                // Flags are cleared before onResponse runs, so an exception thrown inside the
                // callback is only logged by the catches below and produces neither onError nor
                // onFailure.
                onErrorException = false;
                if (callback != null) {
                    callback.onResponse(new NetworkResponse(response));
                }
            } else if (response != null) {
                // Non-200 responses, including other 2xx codes such as 204, are closed here and
                // reported as failures; a 200 response is handed to the callback unclosed.
                response.close();
            }
        } catch (IOException e0) {
            ioException = e0;
            exception = e0;
            // 出现异常
            NetLog.error("AsyncHttpClient", "IOException = " + ioException.getMessage());
        } catch (IllegalArgumentException e1) {
            exception = e1;
            NetLog.error("AsyncHttpClient", e1.getMessage());
        } catch (AssertionError e2) {
            exception = e2;
            NetLog.error("AsyncHttpClient", e2.getMessage());
        } catch (UnsatisfiedLinkError e3) {
            exception = e3;
            NetLog.error("AsyncHttpClient", e3.getMessage());
        } catch (Exception e4) {
            exception = e4;
            NetLog.error("AsyncHttpClient", e4.getMessage());
        }
        // onError reaches the global listener even when no callback is alive; httpCode is -1 if no
        // response arrived, and exception is null for a plain non-200 status.
        if (onErrorException) {
            // 触发onError
            ListenerHolder.getListener().onError(urlStr, exception, httpCode);
        }
        // Without a transport IOException a new one is built, e.g. a 404 "Not Found" gives
        // "Network error, result code= 404, msg=Not Found".
        if (onFailureException && callback != null) {
            // 触发onFailure
            callback.onFailure(ioException == null ?
                    new IOException("Network error, result code= " + httpCode + ", msg="
                            + httpMsg) : ioException);
        }
    }

    /**
     * 通过引用获取侦听器
     */
    protected BaseCallback getListener() {
        if (listenerRef != null) {
            return listenerRef.get();
        }
        return null;
    }

    /**
     * 构建 POST 请求的请求体
     */
    private RequestBody buildFormBody(RequestParams requestParams) {
        if (requestParams == null) {
            return null;
        }
        try {
            // 获取请求参数Map
            Map<String, String> requestParamMap = requestParams.getParams();
            if (requestParamMap == null || requestParamMap.isEmpty()) {
                return null;
            }
            // 构建FormBody.Builder
            FormBody.Builder build = new FormBody.Builder();
            // 获取Map中的所有键值对
            Set<Map.Entry<String, String>> valueMap = requestParamMap.entrySet();
            // 遍历添加到 FormBody 中
            for (Map.Entry<String, String> entry : valueMap) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Null values are sent as empty strings, so a field {k: null} is posted as "k=".
                if (value == null) {
                    value = "";
                }
                try {
                    // 进行添加
                    if (requestParams.isAlreadyEncoded()) {
                        build.addEncoded(key, value);
                    } else {
                        build.add(key, value);
                    }
                } catch (Exception e) {
                    // An entry the form builder rejects is logged and dropped; the remaining
                    // entries are still sent.
                    NetLog.error("AsyncHttpClient", e.getMessage());
                }
            }
            return build.build();
        } catch (OutOfMemoryError e) {
            // Running out of memory while building yields no body at all rather than a partial
            // one.
            NetLog.error("AsyncHttpClient", e.getMessage());
        }
        return null;
    }
}
