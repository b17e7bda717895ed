/*
 * exec takes service, action, argument and callback function name and returns a String; init and
 * onDestroy frame its use.
 */
package com.norveza.controller.api.web;

import android.app.Activity;

public interface WebViewPlugin {
    String exec(String service, String action, String arg, String callbackFunctionName);

    void init(Activity activity, Object data, Object data1);

    void onDestroy();
}
