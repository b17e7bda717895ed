package android.taobao.windvane.webview;

/**
 * Stand-in for WindVane's page information, the value of a page-info event.
 */
public class WVPageInfo {
}
