package com.elravo.sdk.common.net.request;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求客户端：newCall(request).enqueue(callback) 异步发出请求，结果在网络线程回调
 */
public class NetRequestClient {

    /** 网络异常 */
    public static final int ERROR_NETWORK = -100;

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private NetRequest request;

    public NetRequestClient newCall(NetRequest request) {
        return setRequest(request);
    }

    public NetRequestClient setRequest(NetRequest request) {
        this.request = request;
        return this;
    }

    public void send(NetCallback callback) {
        enqueue(callback);
    }

    public void enqueue(final NetCallback callback) {
        final NetRequest netRequest = request;
        Request okRequest;
        try {
            Request.Builder builder = new Request.Builder().url(netRequest.getUrl());
            for (Map.Entry<String, String> header : netRequest.getHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            if ("POST".equals(netRequest.getMethod())) {
                String type = netRequest.getContentType();
                byte[] body = netRequest.getBody() == null ? new byte[0] : netRequest.getBody();
                builder.post(RequestBody.create(type == null ? null : MediaType.parse(type), body));
            }
            okRequest = builder.build();
        } catch (RuntimeException e) {
            callback.onFailure(netRequest, new NetErrorInfo(ERROR_NETWORK, e));
            return;
        }
        CLIENT.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(netRequest, new NetErrorInfo(ERROR_NETWORK, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                NetResponse netResponse;
                try (ResponseBody body = response.body()) {
                    String type = body == null || body.contentType() == null ? null : body.contentType().toString();
                    netResponse = new NetResponse(netRequest, response.code(), type, body == null ? null : body.bytes());
                } catch (IOException e) {
                    callback.onFailure(netRequest, new NetErrorInfo(ERROR_NETWORK, e));
                    return;
                }
                callback.onResponse(netResponse);
            }
        });
    }
}
