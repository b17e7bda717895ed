/*
 * Abstract PageLoadListener with empty callbacks, so subclasses override only the events they care
 * about. shouldInterceptRequest is the one method with behaviour: it delegates to
 * BrowserCacheUtils, and a subclass that overrides it without calling super skips that lookup.
 */
package com.norveza.browser;

import android.graphics.Bitmap;
import android.view.View;

import com.norveza.browser.listener.PageLoadListener;
import com.norveza.browser.model.WebRequest;
import com.norveza.browser.model.WebResponse;
import com.norveza.browser.webutil.BrowserCacheUtils;

/**
 * 网页加载简单监听实现(适应对不关心的方法实现)
 */
public abstract class SimpleWebLoadStateListener implements PageLoadListener {

    @Override
    public void onPageStarted(View view, String url,  Bitmap favicon) {

    }

    @Override
    public void onPageFinished(View view, String url) {

    }

    @Override
    public void onProgressChanged(View view, int newProgress) {

    }

    @Override
    public void onReceivedTitle(View view, String title) {

    }

    @Override
    public void onReceivedError(View view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onReceivedSslError(View view, String url) {

    }

    @Override
    public WebResponse shouldInterceptRequest(View view, String url, WebRequest request) {
        // The cache helper's answer is returned unchanged, including when it has no response for
        // the request.
        return BrowserCacheUtils.shouldInterceptRequest(view, url, request);
    }

    @Override
    public void shouldOverrideUrlLoading(View view, String url) {

    }
}
