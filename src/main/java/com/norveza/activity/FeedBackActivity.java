/*
 * Feedback screen that shows a web page inside BrowserActivity and supports image upload from that
 * page. onCreate loads the feedback URL, choosing the index variant from an intent extra, and
 * clears session cookies and the browser cache. Intercepted navigations are handled two ways:
 * "ext:back" acts like the back key, and any other URL is reloaded with the user's membership
 * states and the HTTP DNS switch appended. File uploads arrive through either a single-Uri
 * callback or a Uri-array callback. mFileChooserType records which one is active, and
 * activityResult answers that callback and then clears it. mFirstOpen turns false on the first
 * touch-down or key press, and it decides whether back during loading stops the load or closes the
 * screen.
 */
package com.norveza.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

import com.norveza.account.manager.AccountManager;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.http.dns.HttpDnsSwitch;
import com.norveza.app.NorvezaApplication;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.handler.PayRequestHandler;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.common.EventRecorder;
import com.norveza.common.utils.UnitedProductAdapter;
import com.norveza.common.utils.UriFileUtils;

import java.io.File;

/**
 * 意见反馈：用于写反馈功能
 */
public class FeedBackActivity extends BrowserActivity {
    /**
     * Request code for the image chooser. activityResult does not compare requestCode; it routes
     * by mFileChooserType.
     */
    protected final static int FILECHOOSER_RESULTCODE = 1;
    private static final String MONTHLY_STATE_PARAM = "&userMonthlyState=";
    private static final String SUPER_MEMBER_STATE_PARAM = "&superMemberState=";
    private static final String HIGH_MEMBER_STATE_PARAM = "&highMemberState=";
    private static final String HTTPDNS_PARAM = "&httpdns=";
    /**
     * Pending upload callbacks. Each is set to null after it receives a value, so a later result
     * is not delivered to it again.
     */
    protected ValueCallback<Uri> mUploadMessage;
    protected ValueCallback<Uri[]> mFilePathCallback;
    private final static int FILECHOOSER_TYPE_ANDROID_ALT = 1;
    /**
     * Stays true until the user first touches the page or presses a key. While it is true, back
     * during loading finishes the activity instead of stopping the load.
     */
    private boolean mFirstOpen = true; // 是否第一次打开
    public static final String FEEDBACK_INDEX_KEY = "feedback_index";
    /**
     * Selects which callback activityResult answers: FILECHOOSER_TYPE (0) for mUploadMessage,
     * FILECHOOSER_TYPE_4_ANDROID5 (1) for mFilePathCallback.
     */
    private int mFileChooserType = 0;
    private static final int FILECHOOSER_TYPE = 0;
    private static final int FILECHOOSER_TYPE_4_ANDROID5 = 1;

    /**
     * Filled only by createCameraIntent. activityResult falls back to this file when an OK result
     * carries no data URI.
     */
    private String mCameraFilePath;

    private SqBrowserView mBrowserView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean feedBackIndex =false;
        PayRequestHandler.setRequestType(0);
        // ADJUST_RESIZE shrinks the window when the keyboard appears, and STATE_HIDDEN keeps the
        // keyboard closed when the screen opens. This is set before super.onCreate builds the
        // content.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        mBrowserView = getBrowserView();
        if (mBrowserView.getWebView() != null) {
            // WebView debugging follows the app's own debuggable flag.
            mBrowserView.getWebView().setDebuggable(
                    (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            mBrowserView.getWebView().setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    markUserTouched(event);
                    // Returns false so the touch still reaches the WebView after being recorded.
                    return false;
                }
            });
        }
        if (getIntent() != null){
            // Defaults to false when the extra is absent, which selects the non-index feedback
            // URL.
            feedBackIndex = getIntent().getBooleanExtra(FEEDBACK_INDEX_KEY,false);
        }
        loadUrl(UnitedProductAdapter.getFeedbackUrl(feedBackIndex));
        setCanLongClick(true);
        // Removes session cookies and clears cache and history each time the screen is created.
        clearCookiesAndCache();
    }

    /*
     * 添加一些参数，标识用户的包月及会员状态
     *
     */
    @Override
    public void shouldOverrideUrlLoading(View view, String url) {
        // "ext:back" from the page: if the loading view is up and the user has interacted, stop
        // loading and hide it; if it is up on first open, close. Otherwise go back in history, or
        // close when there is no browser view.
        if ("ext:back".equals(url)) {
            if (isLoadingViewShown()) {
                if (mBrowserView != null && !mFirstOpen) {
                    mBrowserView.stopLoading();
                    if (mBrowserView.isLoadingViewShown()) {
                        mBrowserView.dismissLoadingView();
                    }
                } else {
                    finish();
                }
            } else if (mBrowserView != null) {
                mBrowserView.goBack();
                // Hides any network error view half a second after going back.
                NorvezaApplication.getApplicationHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBrowserView.dismissNetErrorView();
                    }
                }, 500);
            } else {
                finish();
            }
        } else {
            String monthlyState = AccountManager.getInstance().getCurrentUser().getMonthlyPaymentState();
            String superMonthlyState = AccountManager.getInstance().getCurrentUser().getSuperMonthlyPaymentState();
            int commonHighly = AccountManager.getInstance().getCurrentUser().getCommonHighly();
            boolean httpdns = HttpDnsSwitch.isOpen();
            StringBuffer sb = new StringBuffer();
            // Example: url "…?a=1" with an empty monthly state, super state "2", highly 0 and HTTP
            // DNS on gives
            // "…?a=1&userMonthlyState=-1&superMemberState=2&highMemberState=0&httpdns=true". Empty
            // states are sent as -1.
            sb.append(url).append(MONTHLY_STATE_PARAM).append(TextUtils.isEmpty(monthlyState) ? "-1" : monthlyState)
                    .append(SUPER_MEMBER_STATE_PARAM).append(TextUtils.isEmpty(superMonthlyState) ? "-1" : superMonthlyState)
                    .append(HIGH_MEMBER_STATE_PARAM).append(commonHighly)
                    .append(HTTPDNS_PARAM).append(httpdns);
            loadUrl(sb.toString(), false);
        }

    }

    /**
     * 释放回调数据
     */
    public void resetFileCallbacks() {
        // Answers each pending callback with an empty result (an empty array or null) and clears
        // it, so the page is not left waiting for a file.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(new Uri[] {});
            mFilePathCallback = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    @Override
    public void onFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
        mFileChooserType = FILECHOOSER_TYPE;
            super.onFileChooser(filePathCallback, acceptType);
            mFileChooserType = FILECHOOSER_TYPE;
        // While a single-Uri callback is still pending, a new request is ignored and no chooser is
        // opened.
        if (mUploadMessage != null) return;
        mUploadMessage = filePathCallback;
        Intent intent = createFileChooserIntent();
        startActivityForResult(intent, FILECHOOSER_RESULTCODE);
    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback) {
        // The type is set before the chooser starts so activityResult takes the Uri-array path.
        // Any earlier array callback is replaced.
        mFileChooserType = FILECHOOSER_TYPE_4_ANDROID5;
        mFilePathCallback = filePathCallback;
        super.onShowFileChooser(filePathCallback);
        EventRecorder.record(5,
                String.valueOf(1));
        Intent intent = createFileChooserIntent();
        startActivityForResult(intent, FILECHOOSER_RESULTCODE);
    }

    private void clearCookiesAndCache() {
        // Any exception is printed, and the remaining clearing steps are skipped.
        try {
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().removeSessionCookie();
            final SqBrowserView bw = getBrowserView();
            if (bw != null) {
                bw.clearCache(true);
                bw.clearHistory();
                bw.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void markUserTouched(MotionEvent event) {
        // Only a touch-down counts as the user's first interaction.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mFirstOpen = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // 停止cookie同步
            CookieSyncManager.getInstance().stopSync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {

            // 同步cookie
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors "ext:back" and returns true when it stops loading or goes back in history.
        // In the close-screen branches it still falls through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isLoadingViewShown()) {
                if (getBrowserView() != null && !mFirstOpen) {
                    getBrowserView().stopLoading();
                    getBrowserView().dismissLoadingView();
                } else {
                    finish();
                }
                return true;
            } else if (getBrowserView() != null && canGoBack()) {
                getBrowserView().goBack();
                NorvezaApplication.getApplicationHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getBrowserView().dismissNetErrorView();
                    }
                }, 500);
                return true;
            } else {
                finish();
            }
        }
        // Reached by every key that was not consumed above, marking the user as having interacted.
        mFirstOpen = false;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static void launch(Activity activity, String pageTitle) {
        // Opens the non-index feedback page.
        launchWithIndex(activity, pageTitle, false);
    }

    public static void launchWithIndex(Activity activity, String pageTitle, boolean isIndex) {
        Intent intent = new Intent(activity, FeedBackActivity.class);
        intent.putExtra("pageTitle", pageTitle);
        // targetUrl is left empty because onCreate loads the feedback URL itself.
        intent.putExtra("targetUrl", "");
        intent.putExtra(FEEDBACK_INDEX_KEY,isIndex);
        ActivityLauncher.startActivity(activity, intent);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ClipData getClipData(Intent intent) {
        // ClipData is read only on Lollipop and later. Older versions return null, so only getData
        // is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return intent.getClipData();
        }
        return null;
    }

    @Override
    protected void activityResult(int requestCode, int resultCode, Intent intent) {
        // Multi-select results from ClipData take precedence over getData. For example, three
        // picked images give a three-element array, and a cancel leaves results null.
        if (mFileChooserType == FILECHOOSER_TYPE_4_ANDROID5) {
            if (mFilePathCallback == null) {
                return;
            }
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    Uri singleUri = intent.getData();
                    ClipData clipData = getClipData(intent);
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    } else if (singleUri != null) {
                        results = new Uri[] { singleUri };
                    }
                }
            }
            // Camera fallback: with RESULT_OK, no data URI and an existing camera file, that file
            // is returned. It is a FileProvider URI on Android N and later and a file URI before.
            // A media scan broadcast is then sent for it.
            if (results == null && (intent == null || intent.getData() == null)
                    && resultCode == Activity.RESULT_OK && mCameraFilePath != null) {
                File cameraFile = new File(mCameraFilePath);
                if (cameraFile.exists()) {
                    // 发送广播通知更新图库，这样系统图库可以很快的扫描到该文件
                    results = new Uri[] { Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider
                            .getUriForFile(this, "com.norveza.controller.lite", cameraFile) : Uri
                            .fromFile(new File(mCameraFilePath)) };
                    Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    mediaScanIntent.setData(results[0]);
                    mediaScanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    this.sendBroadcast(mediaScanIntent);
                }
            }
            // Delivers null on cancel or when nothing was found, then clears the callback so it is
            // answered only once.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            if (mUploadMessage == null) {
                return;
            }
            // Null on cancel or missing data. Otherwise the picked URI is turned into a local file
            // URI; if that conversion throws, the original URI is kept.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            if (result != null) {// 转为本地文件的uri
                try {
                    File file = UriFileUtils.getFileFromUri(this, result);
                    result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider
                            .getUriForFile(this, "com.norveza.controller.lite", file) : Uri
                            .fromFile(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (result == null && (intent == null || intent.getData() == null)
                    && resultCode == Activity.RESULT_OK && mCameraFilePath != null) {

                File cameraFile = new File(mCameraFilePath);
                if (cameraFile.exists()) {
                    // 发送广播通知更新图库，这样系统图库可以很快的扫描到该文件
                    Uri cameraUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider
                            .getUriForFile(this, "com.norveza.controller.lite", cameraFile) : Uri
                            .fromFile(cameraFile);
                    Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    mediaScanIntent.setData(cameraUri);
                    mediaScanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    this.sendBroadcast(mediaScanIntent);
                }
            }
            // Delivers the single result or null, then clears the callback.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    private Intent createFileChooserIntent() {
        // Offers only openable images through ACTION_GET_CONTENT. createChooserIntent gets no
        // extra intents, so its initial-intents array is empty.
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        Intent chooserIntent = createChooserIntent();
        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
        return chooserIntent;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "请选择");

        return chooser;
    }

    private Intent createCameraIntent() {
        // Names the photo file from the current time in milliseconds and stores the path in
        // mCameraFilePath so activityResult can find it. On N and later, a FileProvider URI with
        // write permission is used in place of a file URI.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getPath() + "/Images/");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getPath() + System.currentTimeMillis() + ".jpg";
        File file = new File(mCameraFilePath);
        Uri u;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            u  = FileProvider.getUriForFile(this,"com.norveza.controller.lite",file);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            u = Uri.fromFile(new File(mCameraFilePath));
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);

        return cameraIntent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
