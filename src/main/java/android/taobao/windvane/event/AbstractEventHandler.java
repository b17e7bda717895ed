/*
 * Base event handler that maps numeric event codes onto overridable hooks, which by default do
 * nothing, return false or return null. onEvent starts from an unsuccessful EventResult and fills
 * it from the hook that matches the code. Subclasses override only the hooks they need.
 */
package android.taobao.windvane.event;

import android.taobao.windvane.webview.WVPageInfo;
import android.taobao.windvane.webview.WVWebView2;

/**
 * AbstractEventHandler Class
 * 
 */
public abstract class AbstractEventHandler implements EventHandler {
    
    @Override
    public EventResult onEvent(int eventType, EventArgs eventArgs, Object... request) {
        EventResult eventResult = new EventResult(false);
        switch (eventType) {
            // 页面开始加载
            case 1001: {
                onPageStarted(eventArgs.webView, eventArgs.url);
            }
            break;
            // 页面加载完成
            case 1002: {
                onPageFinished(eventArgs.webView, eventArgs.url);
            }
            break;
            // 是否拦截URL
            case 1003: {
                // isSuccess carries the hook's boolean directly, so with the default hook it stays
                // false.
                eventResult.isSuccess = isOverrideUrl(eventArgs.webView, eventArgs.url);
            }
            break;
            // 加载出错
            case 1005: {
                // request must hold an Integer error code, then a description String and a
                // failing-URL String. Fewer arguments or other types throw.
                onError(eventArgs.webView, ((Integer) request[0]).intValue(), (String) request[1],
                        (String) request[2]);
            }
            break;
            // 获取页面信息
            case 1004:
            case 1008: {
                WVPageInfo pageInfo = getPageInfo(eventArgs.webView, eventArgs.url);
                // A null page info leaves isSuccess false and value null.
                if (pageInfo != null) {
                    eventResult.isSuccess = true;
                    eventResult.value = pageInfo;
                }
            }
            break;
            default: {
                // An unknown code yields null rather than a result, so it can be told apart from a
                // handled event that failed.
                return null;
            }
        }
        return eventResult;
    }

    public void onError(WVWebView2 wvWebView2, int errorCode, String description, String failingUrl) {

    }

    public void onPageStarted(WVWebView2 wvWebView2, String url) {

    }

    public void onPageFinished(WVWebView2 wvWebView2, String url) {

    }

    public boolean isOverrideUrl(WVWebView2 wvWebView2, String url) {
        return false;
    }

    public WVPageInfo getPageInfo(WVWebView2 wvWebView2, String url) {
        return null;
    }
}
