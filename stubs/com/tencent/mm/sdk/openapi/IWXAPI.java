// Stand-in for the old WeChat SDK's API handle (com.tencent.mm.sdk, no longer served): the calls
// that the app makes, handed on to the served WeChat open SDK (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();
}
