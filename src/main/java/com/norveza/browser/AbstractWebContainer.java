/*
 * Supplies do-nothing defaults for the IWebContainerView methods, so subclasses override only what
 * they need; both navigation checks answer false. It keeps a map from JS action name to callback,
 * filled by addJsAction and read by onBackPress, and a finish-on-login-failure flag that starts
 * true.
 */
package com.norveza.browser;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractWebContainer implements IWebContainerView {

    private boolean mNeedFinishWhenLoginFailed = true;
    private Map<String, String> mJsActionMap = new HashMap<>();

    @Override
    public void setUTData(String name, Map<String, String> data) {
    }

    @Override
    public void loadFinish() {
    }

    @Override
    public void loadError() {
    }

    @Override
    public void goBack() {
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void goForward() {
    }

    @Override
    public boolean canGoForward() {
        return false;
    }

    @Override
    public void changeStack(String arg) {
    }

    @Override
    public void setOnLongClickEnable(boolean onLongClickEnable) {
    }

    @Override
    public void addJsAction(String action, String callBack) {
        // A repeated action name replaces its earlier callback.
        mJsActionMap.put(action, callBack);
    }

    public boolean onBackPress() {
        String callback = mJsActionMap.get("js_backpress");
        // Back is handled only when a non-empty callback is registered under "js_backpress": it is
        // invoked with an empty argument and true is returned.
        if (!TextUtils.isEmpty(callback)) {
            invokeCallback(callback, "");
            return true;
        }

        return false;
    }

    @Override
    public void finishWhenLoginFailed(boolean need) {
        mNeedFinishWhenLoginFailed = need;
    }

    @Override
    public boolean needFinishWhenLoginFailed() {
        return mNeedFinishWhenLoginFailed;
    }

}
