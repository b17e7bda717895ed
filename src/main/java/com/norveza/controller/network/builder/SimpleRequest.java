/*
 * Builds a bare request from the configured URL, which also serves as its tag, without
 * prepareConfig parameters, header maps or EncryptUtils pass-through.
 */
package com.norveza.controller.network.builder;

import okhttp3.Request;

public class SimpleRequest extends HttpRequest<SimpleRequest> {
    public SimpleRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest() {
        Request.Builder builder = createBuilder();
        Request request = builder.url(getUrl())
                .tag(getUrl())
                .build();
        return request;
    }
}
