package android.taobao.windvane.webview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Stand-in for WindVane's system web view: the system WebView with WindVane's clients (page
 * events to the event service, the "hybrid://" JS bridge to the registered plugins).
 */
public class WVWebView extends WebView implements WVWebView2 {

    public WVWebView(Context context) {
        super(context);
        init(context);
    }

    public WVWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WVWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setWebViewClient(new WVWebViewClient(context));
        setWebChromeClient(new WVWebChromeClient());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
