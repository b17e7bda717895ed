/*
 * Carries the WebView and URL an event refers to, plus an Android Context. All fields are public
 * and start null, and the two-argument constructor leaves context unset.
 */
package android.taobao.windvane.event;

import android.content.Context;
import android.taobao.windvane.webview.WVWebView2;

/**
 * 事件参数
 * 
 */
public class EventArgs {
    /**
     * WebView对象
     */
    public WVWebView2 webView = null;
    /**
     * 事件的URL
     */
    public String url = null;
    /**
     * Android系统上下文对象
     */
    public Context context = null;

    public EventArgs() {

    }

    public EventArgs(WVWebView2 webView, String url) {
        this.webView = webView;
        this.url = url;
    }

}
