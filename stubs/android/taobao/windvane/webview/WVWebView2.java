package android.taobao.windvane.webview;

import android.content.Context;

/**
 * Stand-in for WindVane's web view interface, which its system and UC web views share.
 */
public interface WVWebView2 {
    Context getContext();

    String getUrl();

    void loadUrl(String url);
}
