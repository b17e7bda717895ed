/*
 * Maps a browser type code to a WebViewProxy: 1 gives the UC-backed UCWebViewImpl, while 0 and
 * every other value give OriginWebView.
 */
package com.norveza.browser.view;

import com.norveza.browser.core.WebViewProxy;

public class BrowserViewFactory {

	/**
	 * 创建浏览器
	 */
	public static WebViewProxy createBrowser(int browserType) {
		WebViewProxy webProxy = null;
		switch (browserType) {
		case 0:
			webProxy = new OriginWebView();
			break;
		case 1:
			webProxy = new UCWebViewImpl();
			break;
		default:
			webProxy = new OriginWebView();
			break;
		}
		return webProxy;
	}
}
