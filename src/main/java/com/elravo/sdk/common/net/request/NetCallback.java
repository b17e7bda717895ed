package com.elravo.sdk.common.net.request;

/**
 * 网络请求回调，在网络线程回调
 */
public interface NetCallback {

    void onFailure(NetRequest request, NetErrorInfo errorInfo);

    void onResponse(NetResponse response);
}
