/*
 * Contract for a script bridge object: an interface name, a WebViewPlugin to use, refresh and
 * result callbacks, and release.
 */
package com.norveza.controller.api.web;

public interface JsBridgeHandler {
    String getInterfaceName();

    void setJSService(WebViewPlugin interceptor);

    void callRefreshAppUserInfoCallback(int read_time);

    void callRefreshBrowserCallback();

    void callWebMonthlyResult();

    void callWebNewGuideGiftResult();

    void release();
}
