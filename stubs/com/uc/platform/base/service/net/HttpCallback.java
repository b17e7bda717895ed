package com.uc.platform.base.service.net;

/**
 * Stand-in for the UC platform's http callback.
 */
public interface HttpCallback {
    void onResponseStart(HttpRequest request, HttpResponse response);

    void onBodyReceived(HttpRequest request, HttpResponse response);

    void onFailure(HttpRequest request, HttpException ex);

    boolean onRedirect(String url);
}
