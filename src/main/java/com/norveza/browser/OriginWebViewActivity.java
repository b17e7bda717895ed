/*
 * Plain WebView screen that opens a URL passed in the intent with an optional title, and finishes
 * at once if the URL is empty. onCreate wires the action bar back button, the loading and error
 * views, WebView settings and both clients, then loads the page. Non-http links are handed to the
 * system, http links stay inside and update mUrl so that retry reloads the latest page. Back
 * navigation marks mIsGoback so that the next onPageFinished hides the error view. Page file
 * choosers open the image picker, and onActivityResult turns the picked image into a content or
 * file Uri for the page.
 */
package com.norveza.browser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.bravadex.android.utils.NetworkUtils;
import com.norveza.activity.ActionBarActivity;
import com.norveza.android.ui.NetworkErrorView;
import com.norveza.android.ui.dialog.LoadingView;

import java.io.File;

public class OriginWebViewActivity extends ActionBarActivity {

    private static final String TAG = "OriginWebView";


    /**
     * 选择文件的请求码
     **/
    protected static final int FILECHOOSER_RESULTCODE = 1;

    /**
     * Pending result for the page's file chooser; set in onShowFileChooser and cleared once
     * onActivityResult has delivered a value.
     */
    protected ValueCallback<Uri> mUploadMessage;

    protected ValueCallback<Uri[]> mFilePathCallback;

    private static final int FILECHOOSER_TYPE = 0;

    private static final int FILECHOOSER_TYPE_4_ANDROID5 = 1;


    private NetworkErrorView mErrorView;

    private LoadingView mLoadingView;

    private WebView mWebView;

    private String mCameraFilePath;

    private String mUrl;

    private String mTitle;

    private int mFileChooserType = FILECHOOSER_TYPE;

    /**
     * Set by goBack and consumed by the next onPageFinished.
     */
    private boolean mIsGoback;

    private static final int TYPE_DYNAMIC_REQUEST_PRRMISSION = 0;// 请求动态权限
    private static final int TYPE_REQUEST_SYSTEM_SETTING = 1;// 跳转到系统设置的权限页面
    private static final int TYPE_REQUEST_FINISH = 2;// 权限都请求完的状态

    private int mDynamicPermissonType = TYPE_REQUEST_FINISH;
    private String[] mDynamicPermissions = new String[]{};

    private boolean mFirstOpen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(com.norveza.controller.web.R.layout.protocal_main);
        // Returns before any view or WebView is set up, so mWebView and the other views stay null
        // while the activity finishes.
        if (!checkUrl()) {
            return;
        }
        setActionBarTitle();
        setActionBarListener();
        initLoadingView();
        setNetworkErrorViewListener();

        initWebViewSetting();
        initWebViewClient();
        initWebChromeClient();
        loadUrl();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            mTitle = intent.getStringExtra("title");
        }
    }

    /**
     * 检查url地址
     */
    private boolean checkUrl() {
        //如果url为空，直接结束
        if (TextUtils.isEmpty(mUrl)) {
            finish();
            return false;
        }
        return true;
    }

    private void setActionBarTitle() {
        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }
    }

    private void setActionBarListener() {
        getBdActionBar().setLeftZoneOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back in the page history first; the activity closes only when there is
                // nothing to go back to.
                if (!goBack()) {
                    finish();
                }
            }
        });
    }

    /**
     * 初始化加载等待框
     */
    private void initLoadingView() {
        mLoadingView = (LoadingView) findViewById(com.norveza.controller.web.R.id.loading_view);
    }

    /**
     * 无网布局按钮监听器
     */
    private void setNetworkErrorViewListener() {
        // 初始化网络错误提示布局
        mErrorView = (NetworkErrorView) findViewById(com.norveza.controller.web.R.id.error_view);
        mErrorView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry hides the error view, shows the loading view and reloads mUrl, which is
                // the last http URL allowed to load.
                mErrorView.setVisibility(View.INVISIBLE);
                mLoadingView.setVisibility(View.VISIBLE);
                if (mWebView != null) {
                    mWebView.loadUrl(mUrl);
                }
            }
        });
    }

    /**
     * webview设置
     */
    private void initWebViewSetting() {
        mWebView = (WebView) findViewById(com.norveza.controller.web.R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        // 开启javascript
        webSettings.setJavaScriptEnabled(true);
        // 设置为默认网页缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);

        // 禁用保存密码提示
        webSettings.setSavePassword(false);
    }

    /**
     * 设置WebViewClient
     */
    private void initWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {

            /**
             * http地址在当前WebView中加载，其他地址交给系统处理
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The prefix check admits both http and https. Anything else, including an empty
                // URL, is sent to whatever app handles ACTION_VIEW, and a missing handler is
                // caught and logged. Returning true keeps the WebView from loading it.
                if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // Recorded so that a later retry reloads the page the user navigated to, not the
                // first URL.
                mUrl = url;

                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Any load error replaces the loading view with the error view.
                mLoadingView.setVisibility(View.INVISIBLE);
                mErrorView.setVisibility(View.VISIBLE);
                mErrorView.setErrorText("");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // If this runs after onReceivedError while the network is up, it hides the error
                // view again; without a connection it shows the network-check variant.
                boolean isConnected = NetworkUtils.isNetworkConnected();
                if (isConnected) {
                    mLoadingView.setVisibility(View.INVISIBLE);
                    mErrorView.setVisibility(View.INVISIBLE);
                } else {
                    mLoadingView.setVisibility(View.INVISIBLE);
                    mErrorView.setCheckNetworkVisible(true);
                    mErrorView.setVisibility(View.VISIBLE);
                    mErrorView.setErrorText("");
                }

                //如果是返回操作，则隐藏错误页
                if (mIsGoback) {
                    // After back navigation the error view is always removed, whatever the network
                    // check decided above.
                    mErrorView.setVisibility(View.GONE);
                    mIsGoback = false;
                }
            }
        });
    }

    /**
     * 设置WebChromeClient
     */
    private void initWebChromeClient() {
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Stored before the picker starts so onActivityResult can answer the page. The
                // picker is limited to images, whatever the page's chooser params ask for.
                mFilePathCallback = filePathCallback;
                super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                Intent selectImageIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(selectImageIntent, FILECHOOSER_RESULTCODE);
                return true;
            }

        });
    }

    private void loadUrl() {
        mWebView.loadUrl(mUrl);
        mLoadingView.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when the WebView has history; otherwise the default
        // handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && goBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 回退一步
     *
     * @return 是否已回退
     */
    private boolean goBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            // Marks the navigation so the next onPageFinished hides the error view.
            mIsGoback = true;
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.removeAllViews();
            try {
                // Errors thrown while destroying the WebView are swallowed; nulling the field
                // afterwards makes the later null checks in retry and goBack skip it.
                mWebView.destroy();
            } catch (Throwable ex) {
            }
            mWebView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // Stays null when the picker was cancelled or the file is missing, and that null is
            // what the page receives.
            Uri[] results = null;
            if (requestCode == FILECHOOSER_RESULTCODE
                    && resultCode == Activity.RESULT_OK && null != intent) {
                Uri originalUri = intent.getData();
                //使用内容返回需要重新指定另一个Uri，并且传给MediaScannerConnection
                String[] proj = {MediaStore.Images.Media.DATA};

                // Resolves the picked content Uri to a filesystem path through the MediaStore DATA
                // column.
                Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);

                String imagePath;
                try {
                    cursor.moveToFirst();
                    imagePath = cursor.getString(cursor.getColumnIndex(proj[0]));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                //把fileProvider的转换路径换了
                Uri returnUri;
                File takeFile = new File(imagePath);
                if (takeFile.exists()) {
                    // From Android N on, the file is exposed through the FileProvider authority;
                    // older versions get a plain file Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        returnUri = FileProvider.getUriForFile(this, "com.norveza.controller.lite", takeFile);
                    } else {
                        returnUri = Uri.fromFile(new File(imagePath));
                    }
                    results = new Uri[]{returnUri};
                    // A media scan broadcast for the returned Uri, with read permission granted on
                    // it.
                    Intent intentScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, returnUri);
                    intentScan.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendBroadcast(intentScan);
                }
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } catch (Exception ex) {
            ex.printStackTrace();
            // On any failure the page still gets an answer, a null result, and the pending
            // callback is cleared.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
        }
    }
}
