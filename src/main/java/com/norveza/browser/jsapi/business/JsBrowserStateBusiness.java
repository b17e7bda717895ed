/*
 * Turns JSON requests from a web page into changes on the hosting browser page: action bar size,
 * color and title alpha, the share and collection menus, and pull-to-refresh results. Each
 * instance method reads the shared BrowserState, parses its JSON string on the calling thread, and
 * posts the view changes to the UI thread through runOnUIThread. The two static methods take the
 * page directly and are used without an instance. release() clears the shared state. After that,
 * getAppChangeTitleSize returns "{}", and runnables queued earlier mostly re-check the field
 * before touching the page.
 */
package com.norveza.browser.jsapi.business;

import android.graphics.Color;
import android.text.TextUtils;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.activity.BaseActionBarPage;
import com.norveza.android.app.ActionBar;
import com.norveza.app.NorvezaApplication;
import com.norveza.browser.BrowserState;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.api.share.ShareParams;
import com.norveza.controller.main.R;
import com.norveza.base.toast.ToastHelper;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.support.global.AppLog;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Js 相关Business公共方法抽象类具体功能实现
 */
public class JsBrowserStateBusiness extends BaseBusiness {

    protected static final String TAG = CommonUtils.addSqPrefix("JsBrowserStateBusiness");
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Page driven by the instance methods. It is set once in the constructor and cleared by
     * release().
     */
    private BrowserState mBrowserState;
    /**
     * Milliseconds, here 1000, that refreshFinish waits after setting the pull-refresh result
     * before it notifies its listener.
     */
    private final int DELAY_DURATION = 1000;

    public JsBrowserStateBusiness(BrowserState browserState) {
        mBrowserState = browserState;
    }

    /**
     * refreshFinish calls this once on each of its paths. It calls at once when data is missing,
     * the state is released or the JSON is malformed, and after DELAY_DURATION otherwise.
     */
    public interface RefreshFinishListener {
        void refreshFinish();
    }

    public interface controlAppPageListener {
        void loadPageFinish();

        void loadPageError();
    }


    public interface OnWebTopHeightListener {
        public void loadTopHeightFinish();
    }

    /**
     * 获取App标题栏大小信息
     *
     * @return 标题栏宽高的JSON字符串
     */
    public String getAppChangeTitleSize() {

        // After release() the field is null, so this returns "{}".
        return getAppChangeTitleSize(mBrowserState);
    }

    /**
     * Converts the action bar size from pixels to dp by dividing by screen density. For example, a
     * 1080 x 144 px bar at density 3.0 gives {"height":48.0,"width":360.0}. Returns "{}" when the
     * page or its action bar is missing.
     */
    public static String getAppChangeTitleSize(BaseActionBarPage actionBarPage) {
        String fontJsJson = "{}";
        if (actionBarPage == null) {
            return fontJsJson;
        }
        ActionBar actionBar = actionBarPage.getBdActionBar();
        if (actionBar != null) {
            JSONObject object = new JSONObject();
            float density = NorvezaApplication.getContext().getResources().getDisplayMetrics().density;

            try {
                object.put("height", actionBar.getHeight() / density);
                object.put("width", actionBar.getWidth() / density);
                fontJsJson = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fontJsJson;
    }


    /**
     * 动态切换Title背景色
     */
    public void callAppChangeTitleBackground(String data) {
        // The raw string is forwarded unparsed, so the page state does its own parsing.
        if (mBrowserState != null) {
            mBrowserState.onCallAppChangeTitleBackground(data);
        }
    }

    /**
     * 刷新ActionBar透明度
     */
    public void refreshActionBarAlpha(String data) {
        if (mBrowserState == null) {
            return;
        }
        final ActionBar actionbar = mBrowserState.getBdActionBar();
        if (actionbar == null) {
            return;
        }

        if (TextUtils.isEmpty(data)) {
            if (DEBUG) {
                AppLog.error(TAG, "refreshActionBarAlpha(), param error, param = " + data);
            }
            return;
        }

        try {
            JSONObject object = new JSONObject(data);
            final String titleAlpha = object.optString("alpha");
            // The action bar was fetched on the calling thread and is captured directly. The
            // runnable carries only the alpha string and does not re-check mBrowserState.
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!TextUtils.isEmpty(titleAlpha)) {
                            // The alpha is a hex string scaled by 255. For example, "80" is 128
                            // and gives 128/255 ≈ 0.50, and "FF" gives 1.0. A non-hex value throws
                            // NumberFormatException, which the catch below swallows, leaving the
                            // alpha unchanged.
                            float alpaha = Integer.valueOf(titleAlpha, 16) / 255F;
                            actionbar.setTitleAlpha(alpaha);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态控制ActionBar样式
     */
    public void controlActionBarStyle(String obj) {
        AppLog.debug(TAG, "obj = " + obj);
        if (mBrowserState == null) {
            return;
        }

        final ActionBar actionbar = mBrowserState.getBdActionBar();
        if (actionbar == null) {
            return;
        }
        if (!TextUtils.isEmpty(obj)) {
            try {
                JSONObject json = new JSONObject(obj);
                final String bgColor = json.optString("backgroundColor");
                if (TextUtils.isEmpty(bgColor)) {
                    return;
                }
                // The page sends the color without "#". "FF0000" becomes "#FF0000". Parsing
                // happens before posting, so an invalid value throws IllegalArgumentException
                // here. The outer catch then handles it and nothing on the bar changes.
                final int parsedColor = Color.parseColor("#" + bgColor);

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBrowserState != null) {
                            String color = bgColor;
                            // The shadow is hidden and the title color reset from the skin before
                            // the new background is applied.
                            mBrowserState.showActionBarShadow(false);
                            setTitleBarTextColor(actionbar);
                            actionbar.setBackgroundColor(parsedColor);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Empty input shows a failure toast rather than returning silently.
            ToastHelper.showShortToast(NorvezaApplication.getContext().getString(R.string.webview_data_fail));
        }
    }

    /**
     * Reads the title color from the skin resources at call time.
     */
    private void setTitleBarTextColor(ActionBar actionBar) {
        actionBar.setTitleColor(SkinResourceUtils.getColor(R.color.c5_1));
    }

    /**
     * 控制分享菜单显示与隐藏，并且设置分享配置信息
     */
    public int controllShare(String jsonData) {
        // Returns 1 once the JSON parses and the menu update is queued, and 0 for empty or
        // malformed input. The four text fields are read through JsonUtils.getDecodedString.
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                final ShareParams shareData = new ShareParams();
                // optBoolean yields false when "show" is absent, so a missing key produces a
                // disabled share.
                shareData.shareEnabled = jsonObject.optBoolean("show");
                shareData.shareUrl = JsonUtils.getDecodedString(jsonObject,"shareUrl");
                shareData.shareImage = JsonUtils.getDecodedString(jsonObject,"imgUrl");
                shareData.shareTitle = JsonUtils.getDecodedString(jsonObject,"shareTitle");
                shareData.shareContent = JsonUtils.getDecodedString(jsonObject,"shareContent");
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBrowserState != null) {
                            mBrowserState.controlShareMenu(shareData);
                        }
                    }
                });
                return 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (DEBUG) {
                AppLog.error(TAG, "refreshActionBarAlpha(), param error, param = " + jsonData);
            }
        }
        return 0;
    }

    /**
     * 控制书架收藏与取消
     */
    public int controllCollection(final String jsonData) {
        AppLog.info(TAG, "controllCollection() " + jsonData);
        // Passes the raw JSON through unparsed. It returns 200 (HTTP_OK) as soon as the update is
        // queued, before the page acts on it, and 0 for empty input.
        if (!TextUtils.isEmpty(jsonData)) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mBrowserState != null) {
                        mBrowserState.controlCollectionMenu(jsonData);
                    }
                }
            });
            return HttpURLConnection.HTTP_OK;
        }
        return 0;
    }

    /**
     * 设置ActionBar颜色
     *
     * @param jsonData 包含backgroundColor的JSON数据
     * @param actionBarPage 要设置颜色的页面
     */
    public static void setActionBarColor(String jsonData, BaseActionBarPage actionBarPage) {
        // Unlike controlActionBarStyle, this checks the page and parses the color inside the UI
        // runnable. The bottom line is therefore already hidden when a bad color is caught, and
        // the background stays as it was.
        if (TextUtils.isEmpty(jsonData)) {
            if (DEBUG) {
                AppLog.error(TAG, "setActionBarColor(), params error, param = " + jsonData);
            }
            return;
        }

        try {
            JSONObject json = new JSONObject(jsonData);
            // A missing key gives "", so "#" is parsed, throws IllegalArgumentException and is
            // caught in the runnable.
            final String bgColor = json.optString("backgroundColor");
            TaskScheduler.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (actionBarPage != null) {
                        final ActionBar actionbar = actionBarPage.getBdActionBar();
                        if (actionbar == null) {
                            return;
                        }
                        String color = bgColor;
                        actionBarPage.hideActionBarBottomLine(0);
                        try {
                            actionbar.setBackgroundColor(Color.parseColor("#"+color));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *  刷新完成
     */
    public void refreshFinish(final String jsonData,final RefreshFinishListener listener) {

        // The whole decision runs on the UI thread, including the network check and the listener
        // call.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mBrowserState != null && !TextUtils.isEmpty(jsonData)) {
                    try {
                        JSONObject data = new JSONObject(jsonData);
                        String status = data.optString("status");
                        // Only a status of exactly "1" counts as success. For example, "0", "true"
                        // or a missing status take the failure branch.
                        if (!TextUtils.isEmpty(status) && TextUtils.equals("1", status)) {
                            mBrowserState.setPullRefreshResult(true, null);
                            runOnUIThreadDelay(new Runnable() {
                                @Override
                                public void run() {
                                    listener.refreshFinish();
                                }
                            }, DELAY_DURATION);
                        } else {
                            // A failed refresh is shown as "no network" when disconnected, and
                            // otherwise as a plain failure.
                            if (!NetworkUtils.isNetworkConnected()) {
                                mBrowserState.setPullRefreshNoNetWork(null);
                            } else {
                                mBrowserState.setPullRefreshResult(false, null);
                            }
                            runOnUIThreadDelay(new Runnable() {
                                @Override
                                public void run() {
                                    listener.refreshFinish();
                                }
                            }, DELAY_DURATION);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON sets no result state and notifies the listener at once,
                        // without the delay.
                        AppLog.errorTrace(TAG, e);
                        listener.refreshFinish();
                    }
                } else {
                    ToastHelper.showShortToast(NorvezaApplication.getContext().getString(R.string.webview_data_fail));
                    listener.refreshFinish();
                }
            }
        });
    }




    /**
     * Drops the page reference. Later calls and queued runnables that check it then skip the page.
     */
    @Override
    public void release() {
        mBrowserState = null;
    }
}
