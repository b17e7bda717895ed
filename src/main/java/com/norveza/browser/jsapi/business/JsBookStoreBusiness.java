/*
 * Handles bookstore page requests. It saves the banner color the page reports and sends back an
 * offset value from BookStoreTabUtils through the page's callback. It also registers
 * touch-intercept rectangles on the hosting page when that page is a BrowserState. verifyData and
 * setWebInterceptRect parse and act inside runOnUIThread, so parse errors there surface only as
 * printed stack traces.
 */
package com.norveza.browser.jsapi.business;

import android.text.TextUtils;

import com.norveza.activity.BaseActionBarPage;
import com.norveza.bookstore.BookStoreTabUtils;
import com.norveza.browser.BrowserState;
import com.norveza.browser.IWebContainerView;
import com.norveza.payment.util.PaymentViewUtils;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBookStoreBusiness extends BaseBusiness {

    private IWebContainerView mBrowserView;
    private BrowserState mBrowserState;

    /**
     * mBrowserState stays null when the page is not a BrowserState; setWebInterceptRect then
     * parses but registers nothing.
     */
    public JsBookStoreBusiness(IWebContainerView webBrowserView, BaseActionBarPage shupingDetailActionPage) {
        this.mBrowserView = webBrowserView;
        if (shupingDetailActionPage instanceof BrowserState) {
            this.mBrowserState = (BrowserState) shupingDetailActionPage;
        }
    }


    /**
     * The callback is not used. Malformed JSON only prints a stack trace, and the result is
     * success either way.
     */
    public String curBannerImgColor(final String dataStr, final String callback) {
        JSONObject data = null;
        try {
            data = new JSONObject(dataStr);
            final String bgColor = data.optString("color");
            BookStoreTabUtils.saveTabImgColor(bgColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildSuccessResult(null);
    }

    /**
     * 书城数据计算，结果通过回调返回
     */
    public String verifyData(final String dataStr, final String callback) {
        // The whole computation runs later on the main thread, and this method returns an empty
        // string at once.
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                String dataString;
                int type;
                int ret;
                JSONObject result = new JSONObject();
                try {
                    JSONObject data = new JSONObject(dataStr);
                    dataString = data.optString("data");
                    // optString turns JSON numbers into text, so {"data":10,"type":2} and
                    // {"data":"10","type":"2"} both parse. A missing field gives "" and a
                    // NumberFormatException, so no callback is made.
                    ret = BookStoreTabUtils.addRandomOffset(Integer.valueOf(dataString),
                            Integer.valueOf(data.optString("type")));
                    if (mBrowserView != null) {
                        mBrowserView.invokeCallback(callback, buildResponseData(ret));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        return "";
    }

    /**
     * 设置浏览器拦截区域
     */
    public String setWebInterceptRect(final String data, final String callback) {

        // Each rectangle spans from its left edge to the full screen width, and from top down to
        // top plus height.
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);
                    JSONArray arr = jsonObject.optJSONArray("rect");
                    if (arr != null && arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            // getJSONObject throws for a non-object element, and the exception
                            // ends the loop, so later rectangles are not registered.
                            JSONObject rect = arr.getJSONObject(i);

                            // Values are rounded up: top "10.2" and height "30.5" become 11 and
                            // 31, giving a bottom of 42.
                            int top = (int) Math.ceil(Float.valueOf(rect.optString("top")));
                            int left = (int) Math.ceil(Float.valueOf(rect.optString("left")));
                            int height = (int) Math.ceil(Float.valueOf(rect.optString("height")));
                            String id = rect.optString("id");
                            if (AppConfig.DEBUG) {
                                AppLog.debug(TAG, "webview set rect: x" + left
                                        + "  y:" + top + "height:" + height);
                            }
                            // Rectangles without an id are skipped.
                            if (mBrowserState != null && !TextUtils.isEmpty(id)) {
                                mBrowserState.setInterceptRect(id, left, top,
                                        PaymentViewUtils.getScreenWidth(mBrowserState.getContext()),
                                        top + height);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        return buildSuccessResult(null);
    }

    /**
     * Wraps ret as {"ret":ret}; returns an empty string if the put fails.
     */
    private String buildResponseData(int ret) {
        try {
            JSONObject result = new JSONObject();
            result.put("ret", ret);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Pending verifyData callbacks check mBrowserView, so they are dropped after this.
        mBrowserView = null;
    }
}
