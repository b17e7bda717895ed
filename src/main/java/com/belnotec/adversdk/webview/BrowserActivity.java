/*
 * Shows a web page inside the app: the launching intent's "url" extra is loaded into a WebView,
 * and its "title" extra fills a header that also has back and close icons. A WebViewClient sets
 * the header title and decides which links leave the WebView. Links that do not start with "http"
 * or "HTTP" are handed to other apps. Downloads started by pages go to DownloadFacade. The back
 * icon and the system back key both step through WebView history before finishing the activity.
 */
package com.belnotec.adversdk.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnotec.adversdk.download.DownloadFacade;
import com.belnotec.base.R;

public class BrowserActivity extends Activity {
    private ImageView backIcon;
    private ImageView closeIcon;
    private WebView mWebView;
    private TextView mTitleView;
    /**
     * Title from the intent; onPageFinished checks whether it is empty to decide if the page's own
     * title should replace it.
     */
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initViews creates mWebView and mTitleView, which every later step
        // dereferences.
        this.initViews();
        this.configureWebSettings();
        this.setupWebViewClients();
        this.loadIntentUrl();
    }

    private void initViews() {
        setupStatusBar(getWindow());

        // The WebView is built in code and added to the layout's container with MATCH_PARENT on
        // both axes, so it fills that container.
        mWebView = new WebView(this);
        // Must run before the findViewById calls below, which would otherwise find no views.
        setContentView(R.layout.browser_layout);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.webview_container);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.addView(mWebView, params);

        mTitleView = (TextView) findViewById(R.id.titleView);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        closeIcon = (ImageView) findViewById(R.id.close_icon);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With history the icon acts as "previous page"; on the first page it closes the
                // activity like the close icon.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private static void setupStatusBar(Window window) {
        // setStatusBarColor exists only from API 21 (Lollipop), so older versions get a
        // translucent status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.WHITE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void setupWebViewClients() {

        this.mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page's own title fills the header only when the intent supplied no
                // title.
                if (TextUtils.isEmpty(mTitle)) {
                    mTitleView.setText(view.getTitle());
                }

            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && !url.startsWith("http") && !url.startsWith("HTTP")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        BrowserActivity.this.startActivity(intent);
                        // Returning true stops the WebView from loading the URL itself. If parsing
                        // or startActivity throws (for example, when no app handles the scheme),
                        // the Throwable is swallowed and default handling below takes over.
                        return true;
                    } catch (Throwable ignored) {
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        this.mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(
                    String url,
                    String userAgent,
                    String contentDisposition,
                    String mimeType,
                    long contentLength) {
                BrowserActivity.this.startDownload(url, userAgent, contentDisposition, mimeType, contentLength);
            }
        });
    }

    /**
     * 启动下载任务
     */
    protected void startDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Only the URL reaches DownloadFacade. The user agent, content disposition, MIME type and
        // length are dropped here; the method is protected, so subclasses may override it.
        DownloadFacade.download(this, url, null);
    }

    /**
     * 配置浏览器
     */
    private void configureWebSettings() {

        WebSettings webSettings = this.mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 开启 DOM 缓存
        webSettings.setDomStorageEnabled(true);
        // 设置数据库路径
        webSettings.setDatabasePath(getApplicationContext().getDir("db", Context.MODE_PRIVATE).getPath());
        // 开启 Application 缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        // 1024 * 1024 * 5 = 5,242,880 bytes, a 5 MB cap on the application cache.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 5);
        // 屏幕参数自适应屏幕
        webSettings.setUseWideViewPort(true);
        // 首次加载时按屏幕比例缩放填充
        webSettings.setLoadWithOverviewMode(true);
        // 启用内置缩放
        webSettings.setBuiltInZoomControls(true);
        // 不显示缩放控件
        webSettings.setDisplayZoomControls(false);
        // 支持缩放
        webSettings.setSupportZoom(true);
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
    }

    /**
     * 处理浏览器后退事件
     */
    public void onBackPressed() {
        // Same history-first rule as the back icon, so both paths behave alike.
        if (this.mWebView.canGoBack()) {
            this.mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 加载 intent 传进来的 URL
     */
    private void loadIntentUrl() {
        Intent intent = this.getIntent();
        // loadUrl only starts an asynchronous load, and onPageFinished runs later on the main
        // thread, so mTitle is always assigned before that callback reads it.
        this.mWebView.loadUrl(intent.getStringExtra("url"));
        this.mTitle = intent.getStringExtra("title");
        mTitleView.setText(mTitle);
    }
}
