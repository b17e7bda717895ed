package android.taobao.windvane.extra.uc;

import com.uc.webview.export.WebChromeClient;

/**
 * Stand-in for WindVane's UC WebChromeClient.
 */
public class WVUCWebChromeClient extends WebChromeClient {
}
