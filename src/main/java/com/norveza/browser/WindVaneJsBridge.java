/*
 * A WindVane JS plugin that logs each call and handles only the action "handlerName"; any other
 * action returns false. For "handlerName", a params string that is not a JSON object goes to the
 * callback's cA, and otherwise a new p is passed to the callback's a.
 */
package com.norveza.browser;

import android.taobao.windvane.jsbridge.e;
import android.taobao.windvane.jsbridge.h;
import android.taobao.windvane.jsbridge.p;

import com.bravadex.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WindVaneJsBridge extends e {
    private static final String TAG = "WindVaneJsBridge";

    /**
     * 这里写传给webview后需要执行的代码
     */
    @Override
    public boolean execute(String action, String params, h callback) {
        LogUtils.d(TAG, "action:" + action + "   :params:" + params);
        // "handlerName" is the only action this plugin claims; returning true marks it as handled.
        if ("handlerName".equals(action)) {
            doMyHandler(params, callback);
            return true;
        }

        return false;
    }

    /**
     * 在这里实现我的执行代码
     */
    private void doMyHandler(String data, h wvCallBackContext) {
        try {
            // The parsed object is thrown away, so this line only checks that the params are a
            // JSON object.
            new JSONObject(data);
        } catch (JSONException e) {
            wvCallBackContext.cA();
            return;
        }

        p result = new p();
        wvCallBackContext.a(result);
    }
}
