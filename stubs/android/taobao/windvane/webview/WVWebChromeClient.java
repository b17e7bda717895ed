package android.taobao.windvane.webview;

import android.net.Uri;
import android.taobao.windvane.jsbridge.h;
import android.taobao.windvane.jsbridge.o;
import android.taobao.windvane.jsbridge.p;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Stand-in for WindVane's WebChromeClient: carries the JS bridge. A page calls a plugin with
 * prompt("hybrid://plugin:token/action?params"); the answer comes back through h.
 */
public class WVWebChromeClient extends WebChromeClient {
    private static final String SCHEME = "hybrid://";

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (message == null || !message.startsWith(SCHEME) || !(view instanceof WVWebView2)) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        String call = message.substring(SCHEME.length());
        int slash = call.indexOf('/');
        int query = call.indexOf('?');
        if (slash < 0) {
            slash = call.length();
        }
        String[] head = call.substring(0, slash).split(":", 2);
        String action = slash >= call.length() ? "" : call.substring(slash + 1, query > slash ? query : call.length());
        String params = query > slash ? Uri.decode(call.substring(query + 1)) : "{}";
        h callback = new h((WVWebView2) view, head.length > 1 ? head[1] : "");
        if (!o.a(head[0], action, params, callback)) {
            callback.error(new p(p.NO_HANDLER));
        }
        result.confirm("");
        return true;
    }
}
