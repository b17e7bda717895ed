/*
 * Receives page-load events from a browser view, namely start, finish, navigation, title, errors
 * and progress, and can answer resource requests itself.
 */
package com.norveza.browser.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.norveza.browser.model.WebRequest;
import com.norveza.browser.model.WebResponse;

public interface PageLoadListener {

    void onPageStarted(View view, String url, Bitmap favicon);

    void onPageFinished(View view, String url);

    void shouldOverrideUrlLoading(View webView, String s);

    void onReceivedTitle(View webView, String title);

    void onReceivedError(View webView, int errorCode, String failingUrl, String description);

    void onReceivedSslError(View webView, String url);

    void onProgressChanged(View view, int progress);

    /**
     * Returning a WebResponse supplies the resource for url; WebResponse's converters turn a null
     * return into a null engine response.
     */
    WebResponse shouldInterceptRequest(View view, String url, WebRequest request);
}
