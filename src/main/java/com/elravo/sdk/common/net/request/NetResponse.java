package com.elravo.sdk.common.net.request;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

/**
 * 网络响应：状态码和已读完的响应体
 */
public class NetResponse {

    private final NetRequest request;
    private final int code;
    private final String contentType;
    private final byte[] data;

    public NetResponse(NetRequest request, int code, String contentType, byte[] data) {
        this.request = request;
        this.code = code;
        this.contentType = contentType;
        this.data = data == null ? new byte[0] : data;
    }

    public NetRequest getRequest() {
        return request;
    }

    public int code() {
        return code;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public ResponseBody body() {
        return ResponseBody.create(contentType == null ? null : MediaType.parse(contentType), data);
    }
}
