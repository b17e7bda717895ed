/*
 * Hosts a web feedback page in the inherited browser screen and handles its back navigation, its
 * link loading and its image uploads. onCreate builds the page URL from the "feedback_index"
 * extra, loads it, and then clears session cookies, cache and history. The hardware back key and
 * the in-page "ext:back" URL share one rule: stop a page that is still loading, close the screen
 * if the user has not yet touched it (mFirstOpen), or go back and hide the network error view 500
 * ms later. File requests from the page store their WebView callback, record which kind in
 * mFileChooserType, and open an image chooser. activityResult then answers that callback once and
 * clears it.
 */
package com.norveza.feedback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import androidx.core.content.FileProvider;

import com.bravadex.android.utils.UrlUtils;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.browser.core.WebViewConfig;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.common.SplashNotifier;
import com.norveza.common.utils.FeedbackUrlUtils;
import com.norveza.common.utils.FileUtils2;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.support.httpdns.HttpDnsHelper;

import java.io.File;

public class FeedBackActivity extends com.norveza.browser.BrowserActivity {

    /**
     * Stays true until the first finger-down on the WebView or a key press that reaches the end of
     * onKeyDown, and while true a back during loading closes the screen instead of only stopping
     * the load.
     */
    private boolean mFirstOpen = true;

    private SqBrowserView mBrowserView;

    /**
     * Path of a camera capture that activityResult offers as the result when the picker returned
     * no URI; it is ignored while null or when the file does not exist.
     */
    private String mCameraFilePath;

    // 0: onFileChooser 回调, 1: onShowFileChooser 回调
    private int mFileChooserType = 0;

    /**
     * Single-URI callback from the older file-chooser path; non-null means a pick is pending, and
     * onFileChooser opens no second chooser until activityResult clears it.
     */
    protected android.webkit.ValueCallback<android.net.Uri> mUploadMessage;

    /**
     * Multi-URI callback from onShowFileChooser; it is replaced on every request and nulled after
     * it is answered.
     */
    protected ValueCallback<Uri[]> mFilePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WebViewConfig.setUiType(0);
        // The keyboard starts hidden, and the window resizes when it opens so page inputs stay
        // visible.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);

        setTitleSupportFont();

        mBrowserView = getBrowserView();

        if (mBrowserView.getWebView() != null) {
            // Remote WebView debugging follows the app's debuggable flag, so it is on only in
            // debuggable builds.
            mBrowserView.getWebView().setDebuggable(
                    (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            mBrowserView.getWebView().setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            recordTouch(event);
                            // Returning false leaves the event unconsumed, so scrolling and taps
                            // still reach the page.
                            return false;
                        }
                    });
        }

        // A missing intent counts as false for "feedback_index".
        String feedbackUrl = FeedbackUrlUtils.buildFeedbackUrl(getIntent() != null ? getIntent().getBooleanExtra("feedback_index", false) : false);

        loadUrl(feedbackUrl);
        setCanLongClick(true);
        // Runs after loadUrl and wipes session cookies, cache and history, so each visit starts
        // without earlier web state and back cannot leave the feedback page.
        resetBrowserState();
    }

    @Override
    public void shouldOverrideUrlLoading(View webView, String url) {
        // "ext:back" is the page's own back request and follows the same rule as the back key,
        // except that it skips the canGoBack check and always calls goBack while the browser view
        // exists.
        if ("ext:back".equals(url)) {
            if (isLoadingViewShown()) {
                if (mBrowserView == null || mFirstOpen) {
                    finish();
                } else {
                    mBrowserView.stopLoading();
                    if (mBrowserView.isLoadingViewShown()) {
                        mBrowserView.dismissLoadingView();
                    }
                }
            } else {
                if (mBrowserView == null) {
                    finish();
                } else {
                    mBrowserView.goBack();
                    TaskScheduler.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Delayed so the error view from the page being left is hidden after
                            // the back navigation has begun.
                            mBrowserView.dismissNetErrorView();
                        }
                    }, 500);
                }

            }
        } else {
            String userMonthlyState = AccountManagerProvider.getInstance().getCurrentUserInfo().getMonthlyPaymentState();
            String userSuperMonthlyState = AccountManagerProvider.getInstance().getCurrentUserInfo().getSuperMonthlyPaymentState();
            int userHighly = AccountManagerProvider.getInstance().getCurrentUserInfo().getCommonHighly();
            boolean httpDnsOpen = HttpDnsHelper.isOpen();
            int index = -1;
            if (!TextUtils.isEmpty(url)) {
                index = url.indexOf("#");
            }
            String paramStr = "";
            if (index >= 0) {
                // The fragment is split off at the first "#" and put back after loading, for
                // example "h/x?a=1#top" gives url "h/x?a=1" and paramStr "#top", so the reload
                // keeps its anchor.
                paramStr = url.substring(index);
                url = url.substring(0, index);
            }
            // Empty membership state strings are passed as "-1".
            UrlUtils.appendOrReplaceParam(url, "&userMonthlyState=",
                    TextUtils.isEmpty(userMonthlyState) ? "-1" : userMonthlyState);
            UrlUtils.appendOrReplaceParam(url, "&superMemberState=",
                    TextUtils.isEmpty(userSuperMonthlyState) ? "-1" : userSuperMonthlyState);
            UrlUtils.appendOrReplaceParam(url, "&highMemberState=", userHighly + "");
            UrlUtils.appendOrReplaceParam(url, "&httpdns=", httpDnsOpen + "");
            loadUrl(url + paramStr, false);
        }
    }

    @Override
    public void onFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // This path only stores the callback when none is pending, so a second request made while
        // the first is still open is not answered here.
        mFileChooserType = 0;
        super.onFileChooser(uploadMsg, acceptType);
        mFileChooserType = 0;
        if (mUploadMessage == null) {
            mUploadMessage = uploadMsg;
            startActivityForResult(createFileChooserIntent(),
                1);
        }
    }

    @Override
    public void onShowFileChooser(
        ValueCallback<Uri[]> filePathCallback) {
        // The type must be set before the chooser opens, because activityResult reads it to decide
        // which callback to answer.
        mFileChooserType = 1;
        mFilePathCallback = filePathCallback;
        super.onShowFileChooser(filePathCallback);
        SplashNotifier.notifySplash(5, String.valueOf(1));
        startActivityForResult(createFileChooserIntent(),
            1);
    }

    private void resetBrowserState() {
        try {
            // createInstance must come before getInstance, because CookieSyncManager throws if
            // getInstance is called first. The catch keeps a failure here from aborting onCreate.
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().removeSessionCookie();
            SqBrowserView browserView = getBrowserView();
            if (browserView != null) {
                browserView.clearCache(true);
                browserView.clearHistory();
                // LOAD_DEFAULT puts normal cache use back in place after clearCache(true) has
                // removed the disk cache.
                browserView.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void recordTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mFirstOpen = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The try guards against CookieSyncManager being missing. Stopping sync in the
            // foreground and syncing on pause writes cookies to storage when the user leaves.
            CookieSyncManager.getInstance().stopSync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Back returns true when it is handled here. When it instead finishes the screen because
        // there is no history, it falls through to the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isLoadingViewShown()) {
                if (getBrowserView() == null || mFirstOpen) {
                    finish();
                } else {
                    getBrowserView().stopLoading();
                    getBrowserView().dismissLoadingView();
                }
                return true;
            }
            if (getBrowserView() == null || !canGoBack()) {
                finish();
            } else {
                getBrowserView().goBack();
                TaskScheduler.getInstance().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getBrowserView().dismissNetErrorView();
                    }
                }, 500);
                return true;
            }
        }
        mFirstOpen = false;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * "targetUrl" is sent empty because onCreate builds the URL itself from "feedback_index".
     */
    public static void launch(Activity activity, String pageTitle, boolean enterIndex) {
        Intent intent = new Intent(activity, FeedBackActivity.class);
        intent.putExtra("pageTitle", pageTitle);// 跳转页面的标题
        intent.putExtra("targetUrl", "");
        intent.putExtra("feedback_index", enterIndex);
        ActivityLauncher.startActivity(activity, intent);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ClipData safeGetClipDataFromIntent(Intent intent) {
        // Below Lollipop this returns null, so callers fall back to getData.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return intent.getClipData();
        }
        return null;
    }


    @Override
    protected void activityResult(int requestCode, int resultCode, Intent intent) {
        // Type 1 answers the Uri[] callback. If several images are picked, the ClipData items win,
        // so three picks give a Uri[3] in picker order. Otherwise getData gives a one-item array.
        if (mFileChooserType == 1) {
            if (mFilePathCallback == null) {
                return;
            }
            Uri[] results = null;
            Uri uriFromIntentData = null;
            if (resultCode == Activity.RESULT_OK && intent != null) {
                uriFromIntentData = intent.getData();
                ClipData clipData = safeGetClipDataFromIntent(intent);
                if (clipData != null){
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                } else if (uriFromIntentData != null){
                    results = new Uri[]{uriFromIntentData};
                }
            }
            if (results == null && (intent == null || intent.getData() == null)) {
                if (resultCode == Activity.RESULT_OK && mCameraFilePath != null) {
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists()) {
                        Uri resultUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            resultUri = FileProvider.getUriForFile(this, "com.norveza.controller.lite", cameraFile);
                        } else {
                            resultUri = Uri.fromFile(new File(mCameraFilePath));
                        }
                        results = new Uri[]{resultUri};
                        Intent intentDir = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
                        intentDir.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendBroadcast(intentDir);
                    }

                }
            }
            // A null result tells the WebView the pick was cancelled. Clearing the field
            // afterwards lets a later onShowFileChooser start fresh.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
            return;
        }

        if (mUploadMessage == null) {
            return;
        }
        // Any result other than RESULT_OK, or a null intent, yields null for the single-URI
        // callback.
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                : intent.getData();
        if (result != null) {
            try {
                // The picked content URI is turned into a file URI, or on N and above a
                // FileProvider URI. If the conversion throws, the original URI is kept and
                // delivered.
                File file = FileUtils2.getFileFromUri(this, result);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    result = FileProvider.getUriForFile(this, "com.norveza.controller.lite", file);
                }else {
                    result = Uri.fromFile(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (result == null && (intent == null || intent.getData() == null)) {
            if (resultCode == Activity.RESULT_OK && mCameraFilePath != null) {
                File cameraFile = new File(mCameraFilePath);
                if (cameraFile.exists()) {
                    Uri resultUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        resultUri = FileProvider.getUriForFile(this, "com.norveza.controller.lite", cameraFile);
                    }else {
                        resultUri = Uri.fromFile(cameraFile);
                    }
                    Intent intentDir = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
                    intentDir.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    sendBroadcast(intentDir);
                }

            }
        }
        // The callback is answered exactly once and then cleared, and that lets onFileChooser
        // accept the next request.
        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;
    }

    private Intent createFileChooserIntent() {
        // The picker is limited to openable image content and wrapped in a system chooser, so the
        // user picks an app for each request.
        Intent templateIntent = new Intent(Intent.ACTION_GET_CONTENT);
        templateIntent.addCategory(Intent.CATEGORY_OPENABLE);
        templateIntent.setType("image/*");
        Intent chooser = createChooserIntent();
        chooser.putExtra(Intent.EXTRA_INTENT, templateIntent);
        return chooser;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // Called with no arguments, so the extra holds an empty array and the chooser lists only
        // apps that handle EXTRA_INTENT.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
        return chooser;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode,resultCode,intent);
    }

}
