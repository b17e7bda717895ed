package com.norveza.browser;

import android.view.View;

import java.util.Map;

/**
 * The web page container that the JS bridge's services and businesses talk to: page callbacks,
 * navigation, load state and page settings.
 */
public interface IWebContainerView {

    void invokeCallback(String callbackName, String jsonRet);

    void invokeEncodeCallback(String callbackName, String jsonRet);

    void setUTData(String name, Map<String, String> data);

    void loadFinish();

    void loadError();

    void goBack();

    boolean canGoBack();

    void goForward();

    boolean canGoForward();

    void changeStack(String arg);

    void setOnLongClickEnable(boolean onLongClickEnable);

    void addJsAction(String action, String callBack);

    void finishWhenLoginFailed(boolean need);

    boolean needFinishWhenLoginFailed();

    void setScrollChangedListener(IScrollChangedListener listener);

    View getView();
}
