package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.taobao.windvane.webview.WVWebView2;
import android.util.AttributeSet;

import com.uc.webview.export.WebView;

/**
 * Stand-in for WindVane's UC web view. No UC core is here, so the SDK reports no UC support and
 * the view runs on the system core (see the com.uc.webview.export stand-ins).
 */
public class WVUCWebView extends WebView implements WVWebView2 {

    public WVUCWebView(Context context) {
        super(context);
    }

    public WVUCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WVUCWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static boolean getUCSDKSupport() {
        return false;
    }
}
