/*
 * Contract a web page screen uses on its host. It attaches an Activity, queries navigation and
 * loading state, and resolves or classifies URLs. It also builds a WebViewPlugin and a
 * JsBridgeHandler for a Context, and exposes lifecycle and menu parts.
 */
package com.norveza.controller.api.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

public interface WebViewHost {

    void attachHost(Activity activity);

    boolean shouldOverrideKey(int keyCode);

    boolean canGoBack();

    String getCurrentUrl();

    String getPageTitle();

    int getLoadProgress();

    boolean isLoading();

    boolean isExternalUrl(String url);

    String resolveUrl(String url);

    void resetState();

    WebViewPlugin createPlugin(Context context, Object callback);

    JsBridgeHandler createJsBridge(Context context, Object callback);

    String getUserAgent();

    WebLifecycle getLifecycle();

    MenuController getMenuController();

    /**
     * Takes both the Uri[] and the single-Uri ValueCallback forms with the activity's request
     * code, result code and data, so either kind of pending file chooser can be answered.
     */
    void handleFileChooserResult(Activity activity,
                                 ValueCallback<Uri[]> filePathCallback,
                                 ValueCallback<Uri> uploadMsgs,
                                 int requestCode, int resultCode, Intent result);
}
