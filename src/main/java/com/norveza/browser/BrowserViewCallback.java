/*
 * Gathers in one contract what a browser screen must respond to: the file chooser, download and
 * page-load events from the extended listener interfaces, plus URL loading, scroll and
 * pull-to-refresh callbacks, retry clicks, long-click permission, the JS bridge object and the
 * final load success or error.
 */
package com.norveza.browser;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;

import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.browser.listener.DownloadListener2;
import com.norveza.browser.listener.FileChooserListener;
import com.norveza.browser.listener.PageLoadListener;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.controller.api.web.JsBridgeHandler;

interface BrowserViewCallback extends FileChooserListener, DownloadListener2, PageLoadListener {

    void loadUrl(String url, boolean hasVisitHistory);

    void onWebScrollChanged(View v, int l, int t);

    void onRetryClicked();

    void onPullToRefresh(final PullToRefreshBase<SqBrowserView> refreshView);

    JsBridgeHandler getJsObject();

    JsBridgeHandler createDefaultJsObject();

    boolean canLongClick();

    String getOriginUrl();

    @Override
    void onShowFileChooser(ValueCallback<Uri[]> uploadFile);

    @Override
    void onFileChooser(ValueCallback<Uri> uploadFile, String acceptType);

    void onWebLoadSuccess();

    void onWebLoadError();
}
