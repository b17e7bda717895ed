/*
 * Bridges page UI requests (dialogs, prompts, calendars, loading indicators, system bar, forced
 * update notice, global events and interception) to JsCommonUIBusiness. The business object is
 * created in setPageState, so that call must run before exec or onDestroy. For dialog, prompt and
 * calendar, the service passes a SqJSCallback that wraps the answer as JSON and sends it through
 * the private callback helper, which does nothing when no web view is present.
 */
package com.norveza.browser.jsapi.service;

import android.app.Activity;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.activity.BaseActionBarPage;
import com.norveza.browser.IWebContainerView;
import com.norveza.browser.jsapi.SqJSCallback;
import com.norveza.browser.jsapi.business.JsCommonUIBusiness;

import org.json.JSONException;
import org.json.JSONObject;

public class UiJSService extends AbstractJSService {

    private JsCommonUIBusiness mJsCommonUiBusiness;

    public UiJSService(Activity activity, IWebContainerView sqBrowserView) {
        super(activity, sqBrowserView);
    }

    @Override
    public void setPageState(BaseActionBarPage pageState) {
        super.setPageState(pageState);

        // A new business object is made per setPageState call, tied to whichever activity and web
        // view are available then.
        mJsCommonUiBusiness = new JsCommonUIBusiness(getAvailableActivity(), getWebView());
    }

    @Override
    public String exec(String action, String args, final String callback) {
        switch (action) {
            case "showDialog":
                // The returned string is the immediate result. Data later given to invoke is
                // posted through CommonUtils.runOnUiThread and sent as {"result": data}; for
                // example, "ok" becomes {"result":"ok"}. Null data sends nothing.
                return mJsCommonUiBusiness.showDialog(args, new SqJSCallback<String>() {
                    @Override
                    public void invoke(final String data) {
                        CommonUtils.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (data != null) {
                                    JSONObject json = new JSONObject();//用来配置传给js的返回值的json段
                                    try {
                                        json.put("result", data);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    UiJSService.this.callback(callback, json.toString());
                                }
                            }

                        });
                    }
                });
            case "showPrompt":
                // Unlike showDialog, the reply is built on whatever thread invoke runs on and the
                // object is nested, so {"a":1} is sent as {"result":{"a":1}}.
                return mJsCommonUiBusiness.showPrompt(args, new SqJSCallback<JSONObject>() {
                    @Override
                    public void invoke(final JSONObject data) {
                        if (data != null) {
                            JSONObject json = new JSONObject();//用来配置传给js的返回值的json段
                            try {
                                json.put("result", data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            UiJSService.this.callback(callback, json.toString());
                        }
                    }
                });
            case "forceUpdateNotice":
                return mJsCommonUiBusiness.forceUpdateNotice(args);
            case "postGlobalEvent":
                // A malformed args string is dropped without logging, and the break sends the
                // action on to super.exec.
                try {
                    return mJsCommonUiBusiness.postGlobalEvent(new JSONObject(args));
                }catch (JSONException e) {
                }
                break;
            case "setInterceptCallback":
                return mJsCommonUiBusiness.setInterceptCallback(args);
            case "showLoading":
                return mJsCommonUiBusiness.showLoading(args);
            case "hideLoading":
                return mJsCommonUiBusiness.hideLoading();
            case "showSystemBar":
                return mJsCommonUiBusiness.showSystemBar(args);
            case "showCalendar":
                return mJsCommonUiBusiness.showCalendar(args, new SqJSCallback<String>() {
                    @Override
                    public void invoke(final String date) {
                        // A null date sends nothing; otherwise the page gets
                        // {"status":"200","date":date}. The send sits inside the try, so a failed
                        // put skips it.
                        if (date != null) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("status", "200");
                                json.put("date", date);
                                UiJSService.this.callback(callback, json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        }
        return super.exec(action, args, callback);
    }

    @Override
    public void onDestroy() {
        mJsCommonUiBusiness.release();
    }

    /**
     * Fetches the web view at send time and skips the call when it is null.
     */
    private void callback(String callback, String data) {
        IWebContainerView webView = getWebView();
        if (webView != null) {
            webView.invokeCallback(callback, data);
        }
    }
}
