package android.taobao.windvane.jsbridge;

import android.taobao.windvane.webview.WVWebView2;

import org.json.JSONObject;

/**
 * Stand-in for WindVane's call-back context (obfuscated names kept): sends a plugin's answer to
 * the page's WindVane.onSuccess / WindVane.onFailure with the call's token.
 */
public class h {
    private final WVWebView2 mWebView;
    private final String mToken;

    public h(WVWebView2 webView, String token) {
        mWebView = webView;
        mToken = token;
    }

    /** Success. */
    public void a(p result) {
        send("onSuccess", result);
    }

    /** Failure with no data. */
    public void cA() {
        error(new p(p.FAILED));
    }

    public void error(p result) {
        send("onFailure", result);
    }

    private void send(String method, p result) {
        mWebView.loadUrl("javascript:window.WindVane&&window.WindVane." + method + "("
                + JSONObject.quote(mToken) + "," + JSONObject.quote(result.toJsonString()) + ");");
    }
}
