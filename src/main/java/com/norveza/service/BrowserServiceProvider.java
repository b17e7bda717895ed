/*
 * Supplies the web-view layer with its browser parts. A new JS service, JS bridge, lifecycle and
 * menu service are created on each call. A few state queries are answered from CacheHelper,
 * WebkitUrlDealer and JsUIBusiness. The two cache-backed queries consume their entry, so each
 * stored value can be read only once. The remaining methods are empty or return fixed values.
 */
package com.norveza.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.norveza.browser.BrowserState;
import com.norveza.browser.EventService;
import com.norveza.browser.MenuService;
import com.norveza.browser.jsapi.JSServiceImp;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.browser.jsapi.business.JsUIBusiness;
import com.norveza.cache.CacheHelper;
import com.norveza.common.WebkitUrlDealer;
import com.norveza.common.utils.WebpSupportChecker;
import com.norveza.controller.api.web.JsBridgeHandler;
import com.norveza.controller.api.web.MenuController;
import com.norveza.controller.api.web.WebLifecycle;
import com.norveza.controller.api.web.WebViewHost;
import com.norveza.controller.api.web.WebViewPlugin;

public class BrowserServiceProvider implements WebViewHost {

    @Override
    public WebViewPlugin createPlugin(Context context, Object config) {
        return new JSServiceImp();
    }

    @Override
    public JsBridgeHandler createJsBridge(Context context, Object browserState) {
        // Only a BrowserState can back the bridge; any other object, including null, gets null
        // back.
        if (browserState instanceof BrowserState) {
            return new SqWebJsApiBase((BrowserState) browserState);
        }
        return null;
    }

    @Override
    public WebLifecycle getLifecycle() {
        return new EventService();
    }

    @Override
    public MenuController getMenuController() {
        return new MenuService();
    }

    @Override
    public void resetState() {
        WebpSupportChecker.saveLastSupportWebp();
    }

    @Override
    public boolean canGoBack() {
        // getAndRemove clears the flag, so a repeated call returns false until the key is stored
        // again.
        Object flag = CacheHelper.getAndRemove("goto_notification_key");
        // equals(1) compares against an autoboxed Integer, so only an Integer 1 counts; a Long 1
        // or the string "1" gives false.
        return flag != null && flag.equals(1);
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public String getPageTitle() {
        Object title = CacheHelper.getAndRemove("goto_notification_callback_key");
        // The unchecked cast throws ClassCastException if anything other than a String was stored
        // under this key.
        return (String) title;
    }

    @Override
    public boolean shouldOverrideKey(int keyCode) {
        return JsUIBusiness.isH5Menu(keyCode);
    }

    @Override
    public boolean isExternalUrl(String url) {
        WebkitUrlDealer dealer = WebkitUrlDealer.getInstance();
        // Returns whether WebkitUrlDealer treats the URL as downloadable.
        return dealer.canDownload(url);
    }

    @Override
    public String resolveUrl(String rawUrl) {
        // WebkitUrlDealer decides per URL whether app parameters are appended.
        return WebkitUrlDealer.getInstance().addAppParamsIfAllowed(rawUrl);
    }

    @Override
    public String getCurrentUrl() {
        return "";
    }

    @Override
    public void attachHost(Activity host) {

    }

    @Override
    public void handleFileChooserResult(Activity host, ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> uploadFiles, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public int getLoadProgress() {
        return 1;
    }

    @Override
    public String getUserAgent() {
        return "";
    }
}
