/*
 * Adapts an SqBrowserView and a BrowserState to the AbstractWebContainer contract. Navigation and
 * long-click calls go to the view, load results go to the state, and JS callbacks reach the page
 * when the view loads a JavaScript URL built from the callback name and JSON. setUTData stores the
 * page name and tracking map, and pageAppear and pageDisappear later report them through
 * TrackerManager. Each forwarding method does nothing, or returns false, when its target is null.
 */
package com.norveza.browser;

import android.text.TextUtils;
import android.view.View;

import com.bravadex.android.utils.AndroidVersion;
import com.norveza.analytics.TrackerManager;
import com.norveza.browser.listener.ScrollListener;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.browser.webutil.BookstoreJsUtil;
import com.norveza.security.SecurityHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页浏览器容器视图
 */
public class WebBrowserContainerView extends AbstractWebContainer {

    private SqBrowserView mBrowserView;

    private BrowserState mBrowserState;

    private HashMap<String, String> utData = new HashMap<>();
    private String pageName;

    public WebBrowserContainerView(SqBrowserView browserView, BrowserState browserState) {
        this.mBrowserView = browserView;
        this.mBrowserState = browserState;
    }

    @Override
    public void invokeCallback(String callbackName, String jsonRet) {
        // The callback name and JSON result become one URL string, which the view loads to run the
        // page's callback.
        final String jsStr = BookstoreJsUtil.getJavascriptMethodUrl(callbackName, jsonRet);

        if (mBrowserView != null) {
            mBrowserView.loadUrl(jsStr, false);
        }
    }

    @Override
    public void invokeEncodeCallback(String callbackName, String jsonRet) {
        String res = jsonRet;
        // The JSON is encoded only on API 19 and above. On older systems the page receives the raw
        // JSON under the same callback.
        if (AndroidVersion.isSdkAtLeast19()) {
            res = SecurityHelper.encode(jsonRet);
        }

        invokeCallback(callbackName, res);
    }

    @Override
    public void setOnLongClickEnable(boolean enable) {

        if (mBrowserView != null) {
            mBrowserView.setOnLongClickEnable(enable);
        }
    }

    @Override
    public boolean canGoBack() {

        if (null != mBrowserView) {
            return mBrowserView.canGoBack();
        }
        return false;
    }

    @Override
    public void goBack() {
        if (null != mBrowserView) {
            mBrowserView.goBack();
        }
    }

    @Override
    public boolean canGoForward() {
        if (null != mBrowserView) {
            return mBrowserView.canGoForward();
        }
        return false;
    }

    @Override
    public void goForward() {
        if (null != mBrowserView) {
            mBrowserView.goForward();
        }
    }

    @Override
    public void setScrollChangedListener(final IScrollChangedListener listener) {
        if (null != mBrowserView) {
            // The wrapper checks the captured listener itself, so passing null still installs a
            // wrapper, and that wrapper ignores every scroll.
            mBrowserView.setWebScrollChangedListener(new ScrollListener() {
                @Override
                public void onScrollChanged(View v, int left, int top, int oldLeft, int oldTop) {
                    if (listener != null) {
                        listener.onScrollChanged(v, left, top, oldLeft, oldTop);
                    }
                }
            });
        }
    }

    @Override
    public View getView() {
        return mBrowserView;
    }

    @Override
    public void loadError() {
        if (mBrowserState != null) {
            mBrowserState.onWebLoadError();
        }
    }

    @Override
    public void loadFinish() {
        if (mBrowserState != null) {
            mBrowserState.onWebLoadSuccess();
        }
    }

    @Override
    public void setUTData(String spmCD, Map<String, String> utData) {
        super.setUTData(spmCD, utData);
        // A null map stays null, a HashMap is used as is, and any other Map is copied. For
        // example, a TreeMap is copied, so later edits to it are not reported.
        HashMap<String, String> utMap = asHashMap(utData);
        if (mBrowserState != null) {
            // A HashMap passed in is kept by reference, so later changes by the caller show up in
            // pageDisappear. Any other map is copied.
            mBrowserState.setNetUtData(utMap, spmCD);
        }

        //将页面名跟ut信息保存下来
        this.utData = utMap;
        // pageName must be set before the pageAppear call below, because pageAppear reads it.
        this.pageName = spmCD;

        //这两个页面需要主动触发页面开启
        if ("page_render_sq_welfare_newuser_turntable".equalsIgnoreCase(spmCD) || "page_render_sq_welfare_kwai_welfare".equalsIgnoreCase(spmCD)) {
            //页面开启
            pageAppear();
        }
    }


    @SuppressWarnings("unchecked")
    private static HashMap<String, String> asHashMap(Map<String, String> map) {
        if (map == null || map instanceof HashMap) {
            // The cast only narrows the declared type of a map that is already a HashMap, so no
            // entries are copied.
            return (HashMap<String, String>) map;
        }
        return new HashMap<>(map);
    }

    public void pageAppear() {
        // No appear event is sent until setUTData has stored a non-empty page name.
        if (!TextUtils.isEmpty(pageName)) {
            TrackerManager.getInstance().onPageAppear(pageName);
        }

    }

    public void pageDisappear() {
        if (TextUtils.isEmpty(pageName)) {
            return;
        }

        if (utData.isEmpty()) {
            // 没有ut参数时不上报
            return;
        }

        TrackerManager.PageEvent pageEvent = new TrackerManager.PageEvent();
        // The event carries the page name and every stored tracking entry.
        pageEvent.setPageName(pageName).putAll(utData);

        //把spm传给下一个页面的埋点
        String spmVal = utData.get("spm");
        // The spm value is handed to the next page's properties before this page's disappear event
        // is sent. For example, utData {"spm":"a.b"} gives next-page properties {"spm":"a.b"}.
        if (!TextUtils.isEmpty(spmVal)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("spm", spmVal);
            TrackerManager.getInstance().updateNextPageProperties(map);
        }

        TrackerManager.getInstance().onPageDisappear(pageEvent);
    }
}
