package com.uc.platform.base.service.net;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the UC platform's http request, handed on to OkHttp: enqueue sends it on OkHttp's
 * threads and reports the response or the failure to the callback.
 */
public class HttpRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String mUrl;
    private final String mMethod;
    private final Map<String, String> mHeaders;
    private final byte[] mBody;

    private HttpRequest(Builder builder) {
        mUrl = builder.url;
        mMethod = builder.method;
        mHeaders = builder.headers;
        mBody = builder.body;
    }

    public String url() {
        return mUrl;
    }

    public void enqueue(final HttpCallback callback) {
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(mUrl);
        } catch (IllegalArgumentException e) {
            callback.onFailure(this, new HttpException("invalid url:" + mUrl, e));
            return;
        }
        String contentType = null;
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
            if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                contentType = header.getValue();
            }
        }
        RequestBody body = mBody == null ? null
                : RequestBody.create(contentType == null ? null : MediaType.parse(contentType), mBody);
        builder.method(mMethod.toUpperCase(), body);
        final HttpRequest request = this;
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(request, new HttpException(e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HttpResponse start = new HttpResponse(response.code(), null);
                callback.onResponseStart(request, start);
                byte[] data = response.body() != null ? response.body().bytes() : null;
                response.close();
                callback.onBodyReceived(request, new HttpResponse(response.code(), data));
            }
        });
    }

    public static class Builder {
        private String url;
        private String method = "get";
        private final Map<String, String> headers = new LinkedHashMap<>();
        private byte[] body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public UploadBuilder upload(byte[] data) {
            body = data;
            return new UploadBuilder(this);
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }

    /**
     * The body step of the builder; requestBuilder() goes back to the request.
     */
    public static class UploadBuilder {
        private final Builder mBuilder;

        UploadBuilder(Builder builder) {
            mBuilder = builder;
        }

        public Builder requestBuilder() {
            return mBuilder;
        }
    }
}
