package android.taobao.windvane.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.taobao.windvane.event.EventArgs;
import android.taobao.windvane.event.d;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for WindVane's WebViewClient: hands page start (1001), finish (1002) and error (1005)
 * to the web event service.
 */
public class WVWebViewClient extends WebViewClient {
    protected Context mContext;

    public WVWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        d.dk().a(1001, args(view, url));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        d.dk().a(1002, args(view, url));
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        d.dk().a(1005, args(view, failingUrl), errorCode, description, failingUrl);
    }

    private EventArgs args(WebView view, String url) {
        EventArgs args = new EventArgs(view instanceof WVWebView2 ? (WVWebView2) view : null, url);
        args.context = mContext;
        return args;
    }
}
