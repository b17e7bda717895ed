/*
 * Hosts the interactive ad page in a WebView built in code and exposes a JavaScript bridge to it.
 * onCreate must run initViews first, because the settings, the client and the loader all use the
 * WebView and title view it creates. loadAdFromIntent takes the URL, title, user fields and a
 * bridge id from the Intent, looks up the AdListener with BaseInteractAd.getBridge, and loads the
 * page. The bridge hands out imei, user id and sn only while the loading page's host equals the
 * starting URL's host, and closing the activity calls onAdClose.
 */
package com.elravo.sdk.itac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.sdk.business.ad.BaseInteractAd;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.StringUtils2;
import com.elravo.sdk.util.ThreadUtil;

/**
 * 互动广告展示 activity
 */
public class SDKInteractActivity extends Activity {
    /**
     * Name under which JsBridge is visible to page scripts.
     */
    private static final String JS_INTERFACE_NAME = "noah_inact";
    public static final String EXTRA_TITLE = "ad_title";
    public static final String EXTRA_URL = "ad_url";
    public static final String EXTRA_IMEI = "ad_imei";
    public static final String EXTRA_SN = "ad_sn";
    public static final String EXTRA_USER_ID = "ad_userid";
    /**
     * Key for the int id resolved through BaseInteractAd.getBridge; -1 is used when the extra is
     * absent.
     */
    public static final String EXTRA_BRIDGE_ID = "bridge_id";
    private String title;
    private WebView webView;
    private TextView titleView;
    private AdListener bridge;
    private String adHost;
    /**
     * Written by the WebViewClient and read by bridge methods, which the WebView calls on its own
     * background thread, hence volatile.
     */
    private volatile String currentHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupWebSettings();
        setupWebViewClient();
        loadAdFromIntent();
    }

    private void initViews() {
        setupStatusBar(getWindow());
        webView = new WebView(this);
        setContentView(ResUtil.getLayoutId(this, "sdk_inact_browser_layout"));

        LinearLayout container = findViewById(ResUtil.getViewId(this, "sdk_inact_webview"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.addView(webView, lp);

        titleView = findViewById(ResUtil.getViewId(this, "sdk_inact_titleView"));
        View back = findViewById(ResUtil.getViewId(this, "sdk_inact_back_icon"));
        // The back icon steps back through WebView history before closing, the same as
        // onBackPressed.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * 设置 状态栏
     */
    private static void setupStatusBar(Window window) {
        // On Lollipop and later the status bar is painted white; earlier versions only get a
        // translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.WHITE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 设置 WebViewClient
     */
    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The host is recorded at page start so that isAdPage already sees the new host
                // while the page's scripts run.
                currentHost = url != null ? Uri.parse(url).getHost() : null;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The Intent title set in loadAdFromIntent stays until a page supplies a non-empty
                // title of its own.
                if (StringUtils2.isNotEmpty(view.getTitle())) {
                    titleView.setText(view.getTitle());
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL that starts with neither "http" nor "HTTP" is handed to the system with
                // ACTION_VIEW; for example, "tel:123" opens whatever app handles it. If starting
                // the activity throws, the WebView's default handling applies instead.
                if (url != null && !url.startsWith("http") && !url.startsWith("HTTP")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
    }

    /**
     * 设置 WebSettings
     */
    private void setupWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Cached copies are used whenever present, even if stale, and the network is used only on
        // a miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabasePath(getApplicationContext().getDir("db", Context.MODE_PRIVATE).getPath());
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        // The app cache is limited to 5 × 1024 × 1024 = 5,242,880 bytes.
        webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setLoadsImagesAutomatically(true);
    }

    /**
     * The hosts are compared case-insensitively; the result is false when the starting URL had no
     * host or no page has started yet.
     */
    private boolean isAdPage() {
        String host = currentHost;
        return adHost != null && adHost.equalsIgnoreCase(host);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is told once and then dropped, so later bridge posts see null and do
        // nothing.
        if (bridge != null) {
            bridge.onAdClose();
        }
        bridge = null;
        if (webView != null) {
            // The WebView is detached from its container before destroy, so the view tree never
            // holds a destroyed WebView.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 根据接收到的信息，加载广告
     */
    private void loadAdFromIntent() {
        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        // adHost fixes which site may read the user fields; a null URL leaves it null, so isAdPage
        // is always false.
        adHost = url != null ? Uri.parse(url).getHost() : null;
        title = intent.getStringExtra(EXTRA_TITLE);
        int bridgeId = intent.getIntExtra(EXTRA_BRIDGE_ID, -1);
        bridge = BaseInteractAd.getBridge(bridgeId);
        final String imei = intent.getStringExtra(EXTRA_IMEI);
        final String userId = intent.getStringExtra(EXTRA_USER_ID);
        final String sn = intent.getStringExtra(EXTRA_SN);
        titleView.setText(title);

        JsBridge jsBridge = new JsBridge() {
            @Override
            @JavascriptInterface
            public void notifyShowDialog() {
                // Bridge calls arrive off the UI path, so the listener call is posted through
                // ThreadUtil; the null check covers calls that arrive after onDestroy.
                ThreadUtil.post(2, new Runnable() {
                    @Override
                    public void run() {
                        if (bridge != null) {
                            bridge.onNotifyShowDialog(SDKInteractActivity.this);
                        }
                    }
                });
            }

            @Override
            @JavascriptInterface
            public String getIMEI() {
                // Pages from any other host get null, so navigating away stops the identifiers
                // from being handed out.
                return isAdPage() ? imei : null;
            }

            @Override
            @JavascriptInterface
            public String getUserId() {
                return isAdPage() ? userId : null;
            }

            @Override
            @JavascriptInterface
            public String getSN() {
                return isAdPage() ? sn : null;
            }

            @Override
            @JavascriptInterface
            public String getPlatform() {
                // The platform string is returned on every host, without the isAdPage check.
                return "an";
            }
        };

        webView.addJavascriptInterface(jsBridge, JS_INTERFACE_NAME);
        webView.loadUrl(url);
    }

    public interface AdListener {
        void onNotifyShowDialog(Activity activity);

        void onAdClose();
    }

    public interface JsBridge {
        void notifyShowDialog();

        String getIMEI();

        String getUserId();

        String getSN();

        String getPlatform();
    }

}
