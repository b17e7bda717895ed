/*
 * Hosts an app-wall web page inside a browser activity and gives the page a JavaScript bridge to
 * query installed apps, start downloads or launches, claim rewards and configure the action bar.
 * onCreate registers two bridge instances under two names. Each page start clears the previous
 * page's menu buttons and cancels any pending action-bar config task. Each page finish calls the
 * page's webPageInit function, which the page can answer through the bridge's config method.
 * Reward claims and action-bar icon loading run as chained tasks that alternate UI and worker
 * threads and pass data through a TaskResult, and downloads raised by the WebView are handled only
 * while the current page URL passes the whitelist check.
 */
package com.norveza.appwall;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.utils.ClipboardHelper;
import com.bravadex.android.utils.event.bus.EventBus;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskResult;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.utils.AppContextHolder;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.activity.SystemBarHelper;
import com.norveza.home.MainActivity;
import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.android.utils.PermissionRequester;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.event.RefreshBrowserEvent;
import com.norveza.app.NorvezaApplication;
import com.norveza.appwall.apps.AppInfo;
import com.norveza.appwall.apps.AppInfoManager;
import com.norveza.common.CommonParams;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.base.toast.ToastHelper;
import com.norveza.support.global.AppLog;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserState;
import com.norveza.browser.webutil.BookstoreJsUtil;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.common.WebkitUrlDealer;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.main.R;
import com.norveza.download.file.ApkDownloadManager;
import com.norveza.response.ApiResponse;
import com.norveza.security.Md5Util;
import com.norveza.support.global.app.AppUtils;
import com.ut.device.UTDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用墙的webview容器，便于JS接口使用
 */

public class AppWallWebActivity extends BrowserActivity {
    /**
     * Prefixed tag used for every log call in the activity and also as the name of the reward
     * TaskManager.
     */
    private final String TAG = CommonUtils.addSqPrefix("AppWallWebActivity");

    /**
     * Written by the bridge's config method and read in onPageStarted to cancel the task of the
     * page being left; volatile so each thread sees the latest task instance.
     */
    private volatile ActionBarConfigTask actionBarTask;
    /**
     * Created lazily on the first reward claim and reused by every later claim in this activity.
     */
    private TaskManager mTaskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.e(TAG, TAG + "onCreate()");
        // 返回按钮不处理
        setGoBackEnable(false);
        // Both names map to the same bridge class, so pages written against either name reach the
        // same methods; each registration gets its own instance and so its own result field.
        addJavascriptInterface(new AppWallJavaScript(getBrowserState()), "norvezaAppWall");
        addJavascriptInterface(new AppWallJavaScript(getBrowserState()), "anNorvezaForSqWebJS");
    }

    @Override
    public void onPageStarted(View view, String url, Bitmap favicon) {
        // Clearing happens before super so buttons whose callbacks belong to the old page are gone
        // before the new page loads and can add its own.
        if (getBdActionBar() != null) {
            // 清理上一个页面添加的按钮
            getBdActionBar().clearMenu();
        }

        // Cancelling only sets a flag that the task checks before touching the UI; work already
        // running on a worker thread still finishes, but its results are no longer applied to the
        // action bar.
        if (actionBarTask != null) {
            // 取消异步加载任务
            actionBarTask.cancel();
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(View view, String url) {
        //页面加载完成的时候调用以下js，主动获取配置
        callPageInit();
        // webPageInit is requested before the default handling runs, so the page is asked for its
        // action-bar config as soon as loading completes.
        super.onPageFinished(view, url);
    }

    /**
     * 页面加载的时候，调用指定的方法
     */
    private void callPageInit() {
        // Calls the page's JavaScript function webPageInit with an empty argument; a page that
        // supports it replies by calling config on the bridge.
        loadJavascriptUrl("webPageInit", "");
    }

    @Override
    protected void onBackFromExternal(String tag) {
        // When the user comes back from an external app, the main screen is opened on the personal
        // tab before the default handling for the tag runs.
        MainActivity.startWithTab(this, "tag_personal");
        super.onBackFromExternal(tag);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Default download handling is bypassed; every download request from the WebView goes
        // through openDownloadUrl.
        openDownloadUrl(url);
    }

    private void openDownloadUrl(String url) {
        WebkitUrlDealer googlePlay = new WebkitUrlDealer(this);
        // Acts only when the page currently shown is whitelisted and the download URL is
        // non-empty; otherwise the request is dropped with no feedback to the user.
        if (googlePlay.isWhitelistedUrl(this.getBrowserView().getUrl()) && !TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            try {
                String path = uri.getPath();
                // Checks both the whole URL and its path, so a URL like host/app.apk?sig=1 is
                // still treated as an APK through its path even though the full string does not
                // end in .apk.
                if (url.endsWith(".apk") || (!TextUtils.isEmpty(path) && path.endsWith(".apk"))) {
                    // The download key is the MD5 hash of the URL, so repeated requests for the
                    // same URL always produce the same key.
                    ApkDownloadManager.getInstance(this.getApplicationContext()).downloadApk(url, Md5Util.md5(url), "", "", "");
                } else {
                    // Non-APK links are handed to any app that handles ACTION_VIEW; if none exists
                    // startActivity throws and the catch below only logs it.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }

                // 此处完成统计
                reportDownloadStats(url);
            } catch (Exception e) {
                // Any failure while parsing, downloading or launching is logged, and the page gets
                // no signal that the download failed.
                AppLog.e(TAG, "无法启动打开" + url);
            }
        }
    }

    /**
     * 聚合应用墙的统计信息。
     */
    private void reportDownloadStats(String downUrl) {
        // fromId defaults to -1 when the activity was not started through createLaunchIntent, and
        // only fromId 500 produces a statistics log line.
        int fromId = getIntent().getIntExtra("fromId", -1);
        String statisticsData = getIntent().getStringExtra("statisticsData");
        if (fromId == 500) {
            AppLog.e(TAG, "statistics：downUrl:" + downUrl + ",fromPage:" + fromId + ",data:" + statisticsData);
        }
    }

    /**
     * 创建聚合应用墙的启动Intent
     * <p>
     * 参数说明：
     *
     * @param intent         外部传入的intent
     * @param targetUrl      目标地址
     * @param title          页面标题
     * @param fromPage       跳转参数
     * @param statisticsData 统计参数
     * @return 传入的intent
     */
    public static Intent createLaunchIntent(Intent intent, String targetUrl, String title, int fromPage, String statisticsData) {
        // 设置跳转参数
        intent.putExtra("targetUrl", appendCommonParams(targetUrl));
        intent.putExtra("pageTitle", title);
        // fromId and statisticsData are read back by reportDownloadStats after a download is
        // triggered; the caller still chooses the target component of the returned intent.
        intent.putExtra("fromId", fromPage);
        intent.putExtra("statisticsData", statisticsData);
        return intent;
    }

    /**
     * 同步登录参数
     */
    private static String appendCommonParams(String url) {
        // The parameter string is built before the empty check, but an empty or null URL is
        // returned unchanged without it.
        String curLoginParams = CommonParams.buildVersionWithLog("h5");
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // A URL with no query gets a question mark first, so host/page becomes host/page? followed
        // by the parameters; a URL that already has a query gets the parameter string appended
        // directly, with no separator added here.
        if (!url.contains("?")) {
            return url + "?" + curLoginParams;
        }
        return url + curLoginParams;
    }

    /**
     * 处理网页返回的奖励信息
     */
    private void handleReward(String jsonStr) {
        JSONObject jsonObj = null;
        try {
            // A malformed or null string throws here, leaves jsonObj null and ends in the
            // parse-error toast below.
            jsonObj = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObj == null) {
            ToastHelper.showShortToast(getString(R.string.msg_exception_parser));
            return;
        }
        // optInt yields 0 and optString yields an empty string for missing keys, so an incomplete
        // payload still reaches the network and install checks.
        final int appId = jsonObj.optInt("appId");
        final int batch = jsonObj.optInt("batch");
        final int rewardPrice = jsonObj.optInt("rewardPrice");
        // result holds the name of the page's JavaScript callback that notifyRewardResult invokes
        // with the outcome.
        final String result = jsonObj.optString("result");
        final String packageName = jsonObj.optString("packageName");

        // The connectivity check comes before the install check, so an offline user sees the
        // network error even when the app is not installed.
        if (!NetworkUtils.isConnected(this)) {
            ToastHelper.showShortToast(getString(R.string.net_error_text));
            return;
        }

        //请求奖励前进行安装校验
        if (!AppWallHelper.checkInstalled(appId, packageName)) {
            ToastHelper.showShortToast(getString(R.string.avtive_app_install_check_error));
            return;
        }

        if (mTaskManager == null) {
            mTaskManager = new TaskManager(TAG);
        }
        // Three chained steps: show the progress dialog on the UI thread, send the request on a
        // worker thread, then dismiss the dialog and report on the UI thread; the response travels
        // in slot 0 of the TaskResult's results array.
        mTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult c) {
                showProgressDialog();
                return c;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult c) {
                // Package details are optional: if looking them up fails the error is only logged
                // and the request is still sent with whatever parameters were already collected.
                Map<String, String> params = new HashMap<>();
                try {
                    params.put("ppDownInfo", AppWallHelper.getDownloadInfo(packageName));

                    PackageInfo packageInfo = AppUtils.getPackageInfo(NorvezaApplication.getContext(), packageName);
                    if (packageInfo != null) {
                        params.put("ppAppPackName", packageName);
                        params.put("ppAppVerCode", String.valueOf(packageInfo.versionCode));
                        params.put("ppAppVerName", packageInfo.versionName);
                        params.put("ppAppInsTime", String.valueOf(packageInfo.firstInstallTime));
                        params.put("ppAppUpdateTime", String.valueOf(packageInfo.lastUpdateTime));
                    }
                } catch (Exception e) {
                    AppLog.w(TAG, "getPackageInfo error");
                }
                // The response may be null; it is stored at index 0 so the following UI step can
                // read it.
                c.setResults(new Object[]{AppWallRewardApi.requestReward(appId, batch, rewardPrice, params)});
                return c;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult c) {
                dismissProgressDialog();
                String msg = null;
                // A null response skips both the page callback and the toast, and only the
                // progress dialog is dismissed.
                ApiResponse httpResult = (ApiResponse) c.getResults()[0];
                if (httpResult != null) {
                    // The server's error code string is converted to an int because the page
                    // callback payload carries a numeric code.
                    int errorCode = Integer.parseInt(httpResult.getErrCode());
                    msg = httpResult.getErrMsg();
                    notifyRewardResult(appId, packageName, errorCode, msg, result);
                    // On success a RefreshBrowserEvent is posted so listening browser views can
                    // reload and reflect the new reward state.
                    if (httpResult.isSuccess()) {
                        // 刷新
                        EventBus.post(new RefreshBrowserEvent());
                    }
                }
                // The server message is shown as a toast for success and failure alike, as long as
                // it is non-empty.
                if (!TextUtils.isEmpty(msg)) {
                    ToastHelper.showShortToast(msg);
                }
                return c;
            }
        }).execute();

    }

    /**
     * 通知h5
     */
    private void notifyRewardResult(int appId, String pkgName, int errorCode, String errorMsg, String callBack) {
        // An empty callback name means the page never learns the outcome; the toast in
        // handleReward is the only feedback then.
        if (!TextUtils.isEmpty(callBack)) {
            try {
                // The payload passed to the callback looks like
                // {"code":0,"appId":12,"message":"ok","package":"p"}.
                JSONObject params = new JSONObject();
                params.put("code", errorCode);
                params.put("appId", appId);
                params.put("message", errorMsg);
                params.put("package", pkgName);
                String url = BookstoreJsUtil.getJavascriptMethodUrl(callBack, params.toString());
                // App parameters are added to the javascript URL before it is loaded into the
                // page.
                url = WebkitUrlDealer.addAppParamsToUrl(url);
                getBrowserView().loadUrl(url, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        // Default handling runs first; afterwards, items whose ids fall in the app-wall range and
        // that carry a callback trigger that page callback.
        super.onOptionsMenuItemSelected(item);
        // 调用菜单项对应的H5回调
        if (isAppWallMenuId(item.getItemId())
                && !TextUtils.isEmpty(item.getJumpUrl())) {
            // The jump URL holds the callBack name the page supplied in its config, so selecting
            // the item runs that JavaScript function.
            loadJavascriptUrl(item.getJumpUrl(), null);
        }
    }

    /**
     * 添加菜单项，更新工具栏
     *
     * @param item     item实体
     * @param menuItem Action Bar Item添加的id
     */
    private void addActionBarItem(ActionBarItem item, int menuItem) {
        if (item != null) {
            MenuItem actionBarItem;
            // Without an icon the item is a text item; with one, the text is kept only for
            // overflow items, so a visible bar item shows just its icon.
            if (item.icon == null) {
                actionBarItem = new MenuItem(this, menuItem, item.text, 0);
            } else {
                // The night-mode filter is applied so downloaded icons match the current theme.
                Drawable icon = NightModeHelper.applyNightFilter(item.icon);
                actionBarItem = new MenuItem(this, menuItem, item.inMore ? item.text : "", icon);
            }
            // Items kept on the bar are highlighted and items placed in the overflow are not.
            actionBarItem.setHighlighted(!item.inMore);
            actionBarItem.setJumpUrl(item.callback);
            getBdActionBar().addMenuItem(actionBarItem);
        }
    }

    private boolean isAppWallMenuId(int menuId) {
        // The range 2000 to 2020 is inclusive, so it holds 21 ids; it both marks app-wall items in
        // onOptionsMenuItemSelected and caps how many items loadRightItems adds.
        return menuId >= 2000 && menuId <= 2020;
    }

    /**
     * 读取ActionBar配置
     */
    private class ActionBarConfigTask implements Runnable {
        /**
         * Raw JSON string passed from the page to config; parsed only when run is called.
         */
        private String configJson;
        /**
         * Set from onPageStarted on the UI thread and read from the bridge, worker and UI threads,
         * so it is volatile.
         */
        private volatile boolean cancelled;

        public ActionBarConfigTask(String configJson) {
            this.configJson = configJson;
        }

        /**
         * 取消执行
         */
        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            try {
                JSONObject json = new JSONObject(configJson);
                JSONObject actionBar = json.optJSONObject("actionBar");
                if (actionBar != null) {
                    final boolean show = actionBar.optBoolean("show");
                    final String title = actionBar.optString("title");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Checked again on the UI thread because the page may change between
                            // posting this runnable and running it.
                            if (cancelled) {
                                return;
                            }

                            setActionBarTitle(title);
                            showActionBar(show);
                            // The action-bar shadow is always hidden here, whatever the config
                            // says.
                            showActionBarShadow(false);
                        }
                    });
                    // Right-hand items load only when the bar is shown, and this runs without
                    // waiting for the posted title update.
                    if (show) {
                        loadRightItems(actionBar);
                    }
                }
            } catch (Exception e) {
                AppLog.logException(TAG, e);
            }
        }

        /**
         * 加载ActionBar右侧按钮项
         */
        private void loadRightItems(final JSONObject actionBar) {
            // Returns early if navigation has already cancelled this task, so no icon downloads
            // start.
            if (cancelled) {
                return;
            }
            // A fresh TaskManager is created for each config call, so two quick config calls can
            // load in parallel; the cancelled flag and the clearMenu before adding keep the last
            // applied list from being appended to an older one.
            new TaskManager("web_actionbar")
                    .addTask(new Task(Task.RunningStatus.WORK_THREAD) {

                        @Override
                        public TaskResult onExecute(TaskResult c) {
                            try {
                                JSONArray items = actionBar.optJSONArray("rightItem");
                                if (items != null) {
                                    List<ActionBarItem> actionBarItems
                                            = new ArrayList<ActionBarItem>(items.length());
                                    for (int i = 0; i < items.length(); i++) {
                                        JSONObject obj = items.getJSONObject(i);
                                        String iconUrl = obj.optString("icon");
                                        String text = obj.optString("text");
                                        String callback = obj.optString("callBack");
                                        boolean inMore = obj.optBoolean("inMore");
                                        // The icon bitmap is fetched by URL on the worker thread;
                                        // a null bitmap leaves the item without an icon, so
                                        // addActionBarItem turns it into a text item.
                                        Bitmap bitmap = ImageLoader.getInstance().getBitmap(iconUrl);

                                        ActionBarItem item = new ActionBarItem();

                                        if (bitmap != null) {
                                            // Declaring the bitmap density as 320 makes the
                                            // BitmapDrawable scale the image relative to that
                                            // density for the current screen.
                                            bitmap.setDensity(320);
                                            BitmapDrawable bmpDrawable = new BitmapDrawable(AppContextHolder.getAppContext().getResources(), bitmap);
                                            item.icon = bmpDrawable;
                                        }
                                        item.text = text;
                                        item.callback = callback;
                                        item.inMore = inMore;
                                        actionBarItems.add(item);
                                    }

                                    // The result stays null when rightItem is absent, and an
                                    // exception on any single entry skips this line, so one bad
                                    // entry drops the whole list.
                                    c.setResult(actionBarItems);
                                }
                            } catch (Exception e) {
                                AppLog.logException(TAG, e);
                            }
                            return c;
                        }
                    })
                    .addTask(new Task(Task.RunningStatus.UI_THREAD) {

                        @Override
                        public TaskResult onExecute(TaskResult c) {
                            // If the page changed while icons were loading, the items are
                            // discarded and the new page's bar is left untouched.
                            if (cancelled) {
                                return c;
                            }
                            ActionBar actionBar = getBdActionBar();
                            if (actionBar != null) {
                                // Clearing before adding makes a repeated config replace the
                                // buttons rather than append to them.
                                actionBar.clearMenu();

                                if (c.getResult() != null
                                        && c.getResult() instanceof List) {
                                    List<?> items = (List<?>) c.getResult();
                                    // Ids start at 2000 and stop once they leave the app-wall
                                    // range; with 25 items, ids 2000 to 2020 are used for the
                                    // first 21 and the last 4 are skipped.
                                    int menuId = 2000;
                                    for (Object o : items) {
                                        ActionBarItem item = (ActionBarItem) o;
                                        if (!isAppWallMenuId(menuId)) {
                                            break;
                                        }

                                        addActionBarItem(item, menuId);
                                        menuId++;
                                    }

                                }
                            }
                            return c;
                        }
                    }).execute();
        }
    }

    /**
     * ActionBar按钮对象
     */
    private static class ActionBarItem {
        /**
         * Null when the icon URL failed to load, which makes the item text-only.
         */
        Drawable icon;
        String text;
        /**
         * Name of the page's JavaScript function, stored as the menu item's jump URL.
         */
        String callback;
        /**
         * True places the item in the overflow with its text; false keeps it on the bar,
         * highlighted.
         */
        boolean inMore;
    }

    /**
     * 给h5提供的接口
     */
    private class AppWallJavaScript extends SqWebJsApiBase {

        /**
         * Shared by every webNavigation call on this instance and written from both the bridge
         * thread and the UI thread.
         */
        private boolean result;

        public AppWallJavaScript(BrowserState state) {
            super(state);
        }

        /**
         * 检查APP是否安装
         */
        @android.webkit.JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public String getInstalledApps(String jsonStr) {
            AppLog.e("SqWebJsApiBase", "AppWallJavaScript: getInstalledApps：" + jsonStr);
            JSONObject retJson = new JSONObject();
            long start = System.currentTimeMillis();
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // A missing apps key throws here, so the method returns {} without an installed
                // field.
                JSONArray appsJsonArray = jsonObj.getJSONArray("apps");
                int length = (appsJsonArray == null) ? 0 : appsJsonArray.length();
                JSONArray isInstalledArray = new JSONArray();
                boolean isInstalled;
                String appName;
                for (int i = 0; i < length; i++) {
                    isInstalled = false;
                    // String.valueOf lets non-string entries be checked as package names too.
                    appName = String.valueOf(appsJsonArray.get(i));
                    if (!TextUtils.isEmpty(appName)) {
                        isInstalled = AppUtils.isPackageInstalled(appName);
                    }
                    // Only installed packages are returned; for apps ["a","b"] with only b
                    // installed the result is {"installed":["b"]}.
                    if (isInstalled) {
                        isInstalledArray.put(appName);
                    }
                }
                retJson.put("installed", isInstalledArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The elapsed time is logged together with the result to measure how long the install
            // checks took.
            String resultStr = retJson.toString();
            AppLog.e("SqWebJsApiBase", "getInstalledApps deal time = " + (System.currentTimeMillis() - start) + resultStr);
            return resultStr;
        }

        /**
         * 记录下载点击
         */
        @android.webkit.JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void callClickDownloadApp(String jsonStr) {
            AppLog.e("SqWebJsApiBase", "AppWallJavaScript: callClickDownloadApp：" + jsonStr);
            JSONObject jsonObj;
            final String pkgName;
            try {
                jsonObj = new JSONObject(jsonStr);
                // The package and the whole raw JSON are passed to recordClick; a parse failure
                // means no click is recorded.
                pkgName = jsonObj.optString("package");
                AppWallHelper.recordClick(pkgName, jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 领取奖励
         */
        @android.webkit.JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void getReward(String data) {
            AppLog.e("SqWebJsApiBase", "AppWallJavaScript: getReward：" + data);
            // Runs on the bridge's calling thread; handleReward moves its dialog and result
            // handling onto the UI thread through its task chain.
            handleReward(data);
        }

        @android.webkit.JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public String getAppInfos(String jsonStr) {
            AppLog.i("SqWebJsApiBase", "AppWallJavaScript: getAppInfos：" + jsonStr);

            int i;
            // Categories come from the data array and package names from packages; a parse error
            // partway leaves whatever was read so far, and the lookup still runs.
            List<String> inscats = new ArrayList<String>(2);
            List<String> packages = new ArrayList<String>(20);
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(jsonStr);
                JSONArray arry = jsonObj.optJSONArray("data");
                for (i = 0; i < arry.length(); i++) {
                    inscats.add(arry.getString(i));
                }
                arry = jsonObj.optJSONArray("packages");
                for (i = 0; i < arry.length(); i++) {
                    packages.add(arry.getString(i));
                }
            } catch (JSONException e) {
                AppLog.logException("SqWebJsApiBase", e);
            }

            // A null or empty list from AppInfoManager, or a failure while building the JSON,
            // makes the method return an empty string.
            List<AppInfo> appInfos = AppInfoManager.getAppInfos(packages, inscats);
            if (appInfos != null && !appInfos.isEmpty()) {
                JSONArray arry;
                try {
                    arry = new JSONArray();
                    for (AppInfo item : appInfos) {
                        arry.put(item.toJson());
                    }
                    jsonObj = new JSONObject();
                    jsonObj.put("data", arry);

                    String result = jsonObj.toString();
                    AppLog.i("SqWebJsApiBase", result);
                    return result;
                } catch (JSONException e1) {
                    AppLog.logException("SqWebJsApiBase", e1);
                }
            }
            return "";
        }

        @android.webkit.JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void downloadApp(final String json) {
            AppLog.i("SqWebJsApiBase", "AppWallJavaScript: downloadApp：" + json);
            try {
                JSONObject jsonOject = new JSONObject(json);
                final String action = jsonOject.optString("action");
                final String pName = jsonOject.optString("package");
                final String appId = jsonOject.optString("appId");
                final String appName = jsonOject.optString("appName");
                final String versionName = jsonOject.optString("versionName");
                final String downloadUrl = jsonOject.optString("downloadUrl");
                final int versionCode = jsonOject.optInt("versionCode");
                // Both action and package are required; if either is missing the call does
                // nothing.
                if (TextUtils.isEmpty(action) || TextUtils.isEmpty(pName)) {
                    return;
                }
                //检查权限
                PermissionRequester.requestPermissions(AppWallWebActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        AppInfoManager.handleAppAction(AppWallWebActivity.this, action, pName, downloadUrl, versionName, versionCode, appName, appId);
                    }
                }, true);
            } catch (JSONException e) {
                AppLog.logException("SqWebJsApiBase", e);
            }
        }

        @android.webkit.JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void openApp(String json) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
                final String pkgName = jsonObject.optString("package");
                final String appName = jsonObject.optString("appName");
                final String clsName = jsonObject.optString("className");
                final String dataFromH5 = jsonObject.optString("data");

                Uri uri = null;
                try {
                    // If parsing fails the intent is sent without data.
                    uri = Uri.parse(dataFromH5);
                } catch (Exception e1) {
                    // 数据无法解析时不携带Uri
                }
                final Uri dataUri = uri;
                AppWallWebActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // With a data URI and no package, the URI is opened through
                            // ACTION_VIEW by any app that handles it.
                            if (dataUri != null && TextUtils.isEmpty(pkgName)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(dataUri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AppWallWebActivity.this.startActivity(intent);
                            } else if (pkgName != null) {
                                Intent intent = null;
                                // A class name gives an explicit component in the package;
                                // otherwise the package manager's launch intent for the package is
                                // used.
                                if (!TextUtils.isEmpty(clsName)) {
                                    intent = new Intent();
                                    intent.setPackage(pkgName);
                                    intent.setClassName(pkgName, clsName);
                                } else {
                                    intent = AppWallWebActivity.this.getPackageManager()
                                            .getLaunchIntentForPackage(pkgName);
                                }

                                if (dataUri != null) {
                                    intent.setData(dataUri);
                                }
                                // NEW_TASK starts the target app in its own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AppWallWebActivity.this.startActivity(intent);
                            }
                        } catch (Exception e) {
                            // Launch failures, such as a missing activity, are only logged and the
                            // page is not told.
                            AppLog.logException("SqWebJsApiBase", e);
                        }
                    }
                });


            } catch (JSONException e) {
                AppLog.logException("SqWebJsApiBase", e);
            }
        }

        @Override
        @android.webkit.JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void copy2Clipboard(final String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                final String content = jsonObject.optString("content");
                if (!TextUtils.isEmpty(content)) {
                    // Clipboard writes and toasts are posted to the main thread because bridge
                    // methods are called off it.
                    AppContextHolder.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(content)) {
                                ClipboardHelper.create(getActivity()).setText(content);
                                ToastHelper.showShortToast(AppContextHolder.getAppContext().getResources().getString(R.string.writer_pc_url_copy));
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                AppLog.logException("SqWebJsApiBase", e);
            }
        }

        /**
         * H5页面导航：后退、前进或关闭页面
         *
         * @param json {"action":"goBack/closeActivity"}
         */
        @android.webkit.JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public int webNavigation(String json) {
            AppLog.e("SqWebJsApiBase", "webNavigation: " + json);
            // Empty input returns 0 at once; otherwise the return value is whatever the shared
            // result field holds when the method returns.
            if (TextUtils.isEmpty(json)) {
                return 0;
            }

            try {
                JSONObject jsonObj = new JSONObject(json);
                // The action is read through JsonUtils.getDecodedString rather than optString.
                final String action = JsonUtils.getDecodedString(jsonObj, "action");
                result = true;
                // Navigation is posted to the UI thread only while the activity is not finishing.
                if (!AppWallWebActivity.this.isFinishing()) {
                    AppWallWebActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.equals("goBack", action)) {
                                if (AppWallWebActivity.this.getBrowserView() != null
                                        && AppWallWebActivity.this.getBrowserView().canGoBack()) {
                                    AppWallWebActivity.this.getBrowserView().goBack();
                                }
                            } else if (TextUtils.equals("goForward", action)) {
                                if (AppWallWebActivity.this.getBrowserView() != null
                                        && AppWallWebActivity.this.getBrowserView().canGoForward()) {
                                    AppWallWebActivity.this.getBrowserView().goForward();
                                }
                            } else if (TextUtils.equals("closeActivity", action)) {
                                AppWallWebActivity.this.finish();
                            } else if (TextUtils.equals("goBackOrCloseActivity", action)) {
                                if (AppWallWebActivity.this.getBrowserView() != null
                                        && AppWallWebActivity.this.getBrowserView().canGoBack()) {
                                    AppWallWebActivity.this.getBrowserView().goBack();
                                } else {
                                    AppWallWebActivity.this.finish();
                                }
                            } else {
                                // Unknown actions clear the shared result field when the posted
                                // runnable runs.
                                result = false;
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result ? 1 : 0;
        }

        @android.webkit.JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public String getClientInfo() {
            // Collects account and device identifiers, model, manufacturer, status bar height and
            // app version into one JSON object; any exception returns an empty string.
            try {
                String uid = AccountManagerProvider.getInstance().getUserId();
                String imei = CommonParams.getImei();
                String utdid = UTDevice.getUtdid(AppContextHolder.getAppContext());
                JSONObject item = new JSONObject();
                item.put("uid", uid);
                item.put("imei", imei);
                item.put("utdid", utdid);
                item.put("model", Build.MODEL);
                item.put("sn", CommonParams.getSN());
                item.put("manufacturer", Build.MANUFACTURER);
                item.put("statusBarHeight", SystemBarHelper.getStatusBarHeight());
                item.put("versionCode", AppUtils.getAppVersionCode());
                return item.toString();
            } catch (Exception e2) {
                AppLog.logException("SqWebJsApiBase", e2);
                return "";
            }
        }

        /**
         * ActionBar init
         */
        @android.webkit.JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void config(String configJson) {
            // The task is stored before running so onPageStarted can cancel it, then run
            // synchronously on the caller's thread.
            actionBarTask = new ActionBarConfigTask(configJson);
            actionBarTask.run();
        }

        /**
         * Show toast impl
         */
        @android.webkit.JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public int showToast(String json) {
            // Returns 1 only when a non-empty message was shown; empty input, a parse error or a
            // finishing activity all return 0.
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String message = JsonUtils.getDecodedString(jsonObj, "message");
                    if (!TextUtils.isEmpty(message)
                            && !AppWallWebActivity.this.isFinishing()) {
                        ToastHelper.showShortToast(message);
                        return 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return 0;
        }

        @android.webkit.JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public String getInstalledAppPackageNames() {
            // Returns a JSON array string of installed package names, leaving out packages whose
            // FLAG_SYSTEM bit is set; any failure returns an empty string.
            try {
                JSONArray packageNames = new JSONArray();
                PackageManager pm = AppWallWebActivity.this.getPackageManager();
                List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
                if (packageInfos != null) {
                    for (int i = 0; i < packageInfos.size(); i++) {
                        PackageInfo packageInfo = packageInfos.get(i);
                        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            packageNames.put(packageInfo.packageName);
                        }
                    }
                }

                return packageNames.toString();

            } catch (Exception e) {
                AppLog.logException("SqWebJsApiBase", e);
            }
            return "";
        }

        @android.webkit.JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public String getInstalledAppPackageNames(String json) {
            // The argument is ignored; this overload only delegates to the no-argument version.
            return getInstalledAppPackageNames();
        }

    }
}
