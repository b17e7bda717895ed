package com.elravo.sdk.common.net.request;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：url、方法、请求体和附加信息
 */
public class NetRequest {

    private final String url;
    private final String method;
    private final byte[] body;
    private final String contentType;
    private final Map<String, String> headers;
    private final Map<String, Object> extras;

    private NetRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.body = builder.body;
        this.contentType = builder.contentType;
        this.headers = builder.headers;
        this.extras = builder.extras;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public byte[] getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public static class Builder {
        private String url;
        private String method = "GET";
        private byte[] body;
        private String contentType;
        private final Map<String, String> headers = new HashMap<>();
        private final Map<String, Object> extras = new HashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder get() {
            this.method = "GET";
            this.body = null;
            return this;
        }

        public Builder post(String contentType, byte[] body) {
            this.method = "POST";
            this.contentType = contentType;
            this.body = body;
            return this;
        }

        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder extras(Map<String, Object> extras) {
            if (extras != null) {
                this.extras.putAll(extras);
            }
            return this;
        }

        public NetRequest build() {
            return new NetRequest(this);
        }
    }
}
