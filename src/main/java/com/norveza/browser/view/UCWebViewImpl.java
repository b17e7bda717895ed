/*
 * Wraps a UC WebView behind the BaseWebView contract. createView builds and configures the view,
 * installs the inner WebClient and ChromeClient, and routes downloads either to a registered
 * listener or to an external activity. The two inner clients forward page, error, progress and
 * title events to the shared listeners collection, request interception to BaseWebView, and
 * file-chooser requests to fileChooserListener, all of which are fields inherited from
 * BaseWebView. Most methods delegate straight to webView or webSettings, which stay null until
 * createView runs, so createView must be called first. pauseTimers clears the listeners and ends
 * by destroying the view.
 */
package com.norveza.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.taobao.windvane.extra.uc.WVUCWebChromeClient;
import android.taobao.windvane.extra.uc.WVUCWebViewClient;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;

import com.norveza.browser.callback.ResultCallback;
import com.norveza.browser.callback.ResultHandler;
import com.norveza.browser.listener.DownloadListener2;
import com.norveza.browser.listener.FileChooserListener;
import com.norveza.browser.listener.PageLoadListener;
import com.norveza.browser.listener.ScrollListener;
import com.norveza.browser.model.WebRequest;
import com.norveza.browser.model.WebResponse;
import com.norveza.browser.util.BrowserUtils;
import com.norveza.browser.util.ExternalLinkOpener;
import com.norveza.browser.util.Logger2;
import com.uc.webview.export.DownloadListener;
import com.uc.webview.export.JavascriptInterface;
import com.uc.webview.export.SslErrorHandler;
import com.uc.webview.export.WebChromeClient;
import com.uc.webview.export.WebResourceRequest;
import com.uc.webview.export.WebResourceResponse;
import com.uc.webview.export.WebSettings;
import com.uc.webview.export.WebView;
import com.uc.webview.export.WebViewClient;
import com.uc.webview.export.extension.UCExtension;
import com.uc.webview.export.extension.UCSettings;
import com.uc.webview.export.utility.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

class UCWebViewImpl extends BaseWebView {
	private final String TAG;

	/**
	 * Created in createView and null before it; most methods dereference it without a check, so
	 * calling them earlier throws NullPointerException.
	 */
	private UCWebViewEx webView;
	private WebSettings webSettings;
	/**
	 * Assigned only when the view exposes a UCExtension, otherwise it stays null; nothing else in
	 * this class reads it.
	 */
	private UCSettings ucSettings;

	public UCWebViewImpl() {
		TAG = "browser.UCWebView";
		this.webView = null;
		this.webSettings = null;
		this.ucSettings = null;
	}

	@Override
	public void scrollToTop() {
		webView.scrollToTop();
	}

	@Override
	public View createView(Context context) {
		mContext = context;
		webView = new UCWebViewEx(context);
		// Falls back to software layer rendering when Utils reports no support for external OES
		// samplers.
		if (!Utils.checkSupportSamplerExternalOES()) {
			BrowserUtils.setLayerType(webView, View.LAYER_TYPE_SOFTWARE);
		}
		webSettings = webView.getSettings();
		UCExtension ucExtension = webView.getUCExtension();
		if (ucExtension != null) {
			ucSettings = ucExtension.getUCSettings();
			ucSettings.setEnableFastScroller(false);
		}
		Logger2.info(TAG, " CoreType = " + UCWebViewEx.getCoreType());
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setUseWideViewPort(true);
		webView.requestFocusFromTouch();
		webView.setVerticalScrollBarEnabled(false);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true);

		// If enabling JavaScript throws, a second attempt switches it off explicitly; both
		// failures are logged and swallowed, so view creation continues either way.
		try {
			webSettings.setJavaScriptEnabled(true);
		} catch (Throwable e) {
			try {
				webSettings.setJavaScriptEnabled(false);
			} catch (Throwable e1) {
				Logger2.error(TAG, "关闭JavaScript失败：" + e1.getMessage());
				e1.printStackTrace();
			}
			Logger2.error(TAG, "开启JavaScript失败：" + e.getMessage());
			e.printStackTrace();
		}

		// These setters are invoked by name through BrowserUtils instead of being called directly
		// on WebSettings.
		BrowserUtils.invokeVoidMethod(webSettings, "setLoadWithOverviewMode",
				true);

		// 默认去掉缩放
		BrowserUtils.invokeVoidMethod(webSettings, "setDisplayZoomControls",
				false);

		File cacheDireFile = mContext.getCacheDir();
		// Stays empty when getCacheDir returns null; the same string is then passed as the
		// database, app-cache and geolocation database path.
		String cacheDire = "";
		if (cacheDireFile != null) {
			cacheDire = cacheDireFile.getAbsolutePath()
					+ mContext.getPackageName();
		}

		// 设置数据库
		BrowserUtils.invokeVoidMethod(webSettings, "setDatabaseEnabled", true);
		BrowserUtils.invokeMethod(webSettings, "setDatabasePath",
				new Class[] { String.class }, new Object[] { cacheDire });
		// 设置域的数据库
		BrowserUtils.invokeVoidMethod(webSettings, "setDomStorageEnabled", true);

		// 设置网页业务缓存
		BrowserUtils.invokeVoidMethod(webSettings, "setAppCacheEnabled", true);
		BrowserUtils.invokeMethod(webSettings, "setAppCachePath",
				new Class[] { String.class }, new Object[] { cacheDire });
		// 设置缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 设置最大缓存容量
		BrowserUtils.invokeMethod(webSettings, "setAppCacheMaxSize",
				new Class[] { long.class }, new Object[] { 8388608 });

		// 设置启用GPS定位
		BrowserUtils.invokeVoidMethod(webSettings, "setGeolocationEnabled",
				true);
		BrowserUtils.invokeMethod(webSettings, "setGeolocationDatabasePath",
				new Class[] { String.class }, new Object[] { cacheDire });

		// 设置渲染优先级
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 是否保存密码，默认不保存
		webSettings.setSavePassword(false);

		// 5.0网络使用混合模式
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(
					android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// 隐藏页面缩放按钮
		webSettings.setBuiltInZoomControls(false);

		// 设置页面允许通过 JavaScript 打开新窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setGeolocationEnabled(true);

		// Both clients are stored in BaseWebView fields and installed through the casting setters
		// below, which is why they extend the UC WebViewClient and WebChromeClient types.
		resultHandler = new WebClient(context);
		sqWebChromeClient = new ChromeClient();
		setSqWebViewClient(resultHandler);
		setSqWebChromeClient(sqWebChromeClient);

		// Returning true consumes every long press, so the view's default long-press handling
		// stays off until setOnLongClickEnable replaces this listener.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// A listener registered through setOnDownloadListener takes over the download entirely;
		// otherwise the URL is handed to an external activity and the hosting activity is
		// finished.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
										String mimetype, long contentLength) {

				if (downloadListener != null) {
					downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					List<ResolveInfo> resolveInfoList = mContext
							.getPackageManager().queryIntentActivities(intent,
									0);
					String browserPackageName = null;
					boolean isInnerManager;
					for (ResolveInfo info : resolveInfoList) {
						String packageName = info.activityInfo.packageName;
						isInnerManager = false;
						// Reads the hidden system field of ResolveInfo by reflection; if the field
						// is missing or inaccessible, the exception is printed and the entry
						// counts as non-system.
						try {
							Class<? extends ResolveInfo> clz = info.getClass();
							// 调用隐藏属性获取系统应用标记值
							Field declaredField = clz
									.getDeclaredField("system");
							isInnerManager = declaredField
									.getBoolean(info);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The first system-flagged handler wins at once: the intent is pinned to
						// its package, launched, and the current activity is finished with
						// transition animations disabled. The casts require mContext to be an
						// Activity.
						if (isInnerManager) {
							intent.setPackage(packageName);
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(0,
									0);
							((Activity) mContext).finish();
							((Activity) mContext).overridePendingTransition(0,
									0);
							return;
						}

						// Otherwise handlers whose activity class or package name contains browser
						// or chrome are remembered; a later match overwrites an earlier one, so
						// the last matching entry in the list is used.
						String name = info.activityInfo.name;
						if (name.contains("browser") ||
								name.contains("chrome")) {
							browserPackageName = packageName;
						} else if (packageName.contains("browser") ||
								packageName.contains("chrome")) {
							browserPackageName = packageName;
						}
					}

					// With no match the intent stays unpinned and the system chooses the handler.
					if (browserPackageName != null) {
						intent.setPackage(browserPackageName);
					}

					// This also runs when queryIntentActivities returned an empty list;
					// startActivity then throws ActivityNotFoundException if nothing can handle
					// the URL.
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(0, 0);
					((Activity) mContext).finish();
					((Activity) mContext).overridePendingTransition(0, 0);
				}
			}
		});
		return webView;
	}

	/**
	 * 返回当前webview是uc还是系统
	 */
	@Override
	public int getCurrentViewCoreType() {
		return webView.getCurrentViewCoreType();
	}

	@Override
	public void setDebuggable(boolean enable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		}
	}

	@Override
	public void setLayerType(int layerType, Paint paint) {
		webView.setLayerType(layerType, paint);
	}

	@Override
	public void loadUrl(String url) {
		Logger2.debug(TAG, " loadUrl = " + url);
		webView.loadUrl(url);
	}

	@Override
	public String getTitle() {
		return webView.getTitle();
	}

	@Override
	public boolean canGoBack() {
		return webView.canGoBack();
	}

	@Override
	public boolean goBack() {
		// Returns true whether or not there was history to go back to, so callers check canGoBack
		// first; goForward behaves the same way.
		webView.goBack();
		return true;
	}

	@Override
	public boolean canGoForward() {
		return webView.canGoForward();
	}

	@Override
	public boolean goForward() {
		webView.goForward();
		return true;
	}

	@Override
	public void setOnDownloadListener(DownloadListener2 downloadListener) {
		this.downloadListener = downloadListener;
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener listener) {
		webView.setOnTouchListener(listener);
	}

	@Override
	public void setIgnoreSchemeWhiteList(boolean ignoreSchemeWhiteList) {
		this.ignoreSchemeWhiteList = ignoreSchemeWhiteList;
	}

	@Override
	public void setSqWebViewClient(Object client) {
		// The Object is cast to the UC WebViewClient, so any other client type throws
		// ClassCastException; setSqWebChromeClient casts the same way.
		webView.setWebViewClient((WebViewClient) client);
	}

	@Override
	public void setSqWebChromeClient(Object client) {
		webView.setWebChromeClient((WebChromeClient) client);
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean enabled) {
		webView.setVerticalScrollBarEnabled(enabled);
	}

	@Override
	public void setSupportZoom(boolean support) {
		webSettings.setSupportZoom(support);
	}

	/**
	 * 该方法控制页面是否允许长按处理
	 *      过程：是否允许长按，如果允许的话则设置进行防空处理（相当于webView中的设置为不长按消费），否则设置为长按消费
	 */
	@Override
	public void setOnLongClickEnable(boolean enable) {
		// enable true makes the listener return false, leaving the long press unconsumed so
		// default handling runs; false consumes it. Nothing happens before createView has run.
		if (webView != null) {
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return !enable;
				}
			});
		}
	}

	@Override
	@JavascriptInterface
	public void addJavascriptInterface(Object jsInterface, String name) {
		webView.addJavascriptInterface(jsInterface, name);
	}

	@Override
	public void setJavaScriptEnabled(boolean enable) {
		// These settings accessors fetch the settings from the view on each call instead of using
		// the cached webSettings.
		webView.getSettings().setJavaScriptEnabled(enable);
	}

	@Override
	public void setCacheMode(int cacheMode) {
		webView.getSettings().setCacheMode(cacheMode);
	}

	@Override
	public boolean getJavaScriptEnabled() {
		return webView.getSettings().getJavaScriptEnabled();
	}

	@Override
	public int getContentHeight() {
		return webView.getContentHeight();
	}

	@Override
	public float getScale() {
		return webView.getScale();
	}

	@Override
	public int getHeight() {
		return webView.getHeight();
	}

	@Override
	public int getScrollY() {
		return webView.getScrollY();
	}

	@Override
	public void clearHistory() {
		webView.clearHistory();
	}

	@Override
	public void clearCache(boolean includeDiskFiles) {
		webView.clearCache(includeDiskFiles);
	}

	@Override
	public void reload() {
		webView.reload();
	}

	@Override
	public void onResume() {
		if (webView != null) {
			// Resumes the view through its onResume, called by name, before restarting timers;
			// onPause performs the same two steps in reverse order.
			BrowserUtils.invokeNoArgMethod(webView, "onResume");
			webView.resumeTimers();
		}
	}

	@Override
	public void resumeTimers() {}

	@Override
	public void onPause() {
		if (webView != null) {
			webView.pauseTimers();
			BrowserUtils.invokeNoArgMethod(webView, "onPause");
		}
	}

	@Override
	public void clearViewStatus() {
		if (webView != null) {
			// Resets transient view state only; the page and history are left as they are.
			webView.clearAnimation();
			webView.destroyDrawingCache();

			// 取消焦点
			webView.clearFocus();
			webView.cancelLongPress();
			// 清除被移除的View对象
			webView.clearDisappearingChildren();
		}
	}

	@Override
	public void addWebLoadStateListener(PageLoadListener listener) {
		// listener must be non-null, since getClass() throws before the add is reached.
		Logger2.debug(TAG, " IWebLoadStateListener " + listener.getClass());
		listeners.add(listener);
	}

	@Override
	public String getUserAgent() {
		return webView.getSettings().getUserAgentString();
	}

	@Override
	public void setUserAgent(String ua) {
		webView.getSettings().setUserAgentString(ua);
	}

	@Override
	public void setCookie(String cookie) {
		// Concatenates the cookie text onto the current user-agent string, so repeated calls keep
		// extending it: a UA of Mozilla/5.0 and a cookie of a=1 give Mozilla/5.0a=1.
		String ua = webView.getSettings().getUserAgentString() + cookie;
		webView.getSettings().setUserAgentString(ua);
	}

	@Override
	public String getOriginalUrl() {
		return webView.getOriginalUrl();
	}

	@Override
	public void setBackgroundColor(int color) {
		webView.setBackgroundColor(color);
	}

	@Override
	public void pauseTimers() {
		// Clears every page-load listener first so no callbacks reach them while the view is torn
		// down.
		if (listeners != null && listeners.size() > 0) {
			listeners.clear();
		}
		if (webView != null) {
			try {
				// Detaches the view from its parent, then loads about:blank, stops loading,
				// disables JavaScript, clears history and destroys it; any Throwable along the way
				// is logged and the remaining steps are skipped.
				ViewGroup parent = (ViewGroup) webView.getParent();
				if (parent != null) {
					try {
						parent.removeView(webView);
					} catch (NullPointerException e) {
						Logger2.error(TAG, e.getMessage());
					}
				}
				webView.loadUrl("about:blank");
				webView.stopLoading();
				webView.getSettings().setJavaScriptEnabled(false);
				webView.clearHistory();
				webView.destroy();
			} catch (Throwable e) {
				Logger2.error(TAG, e.getMessage());
			}
		}
	}

	@Override
	public void stopLoading() {
		if (webView != null) {
			webView.stopLoading();
		}
	}

	@Override
	public void setTextZoom(int size) {
		webSettings.setTextZoom(size);
	}

	@Override
	public void setWebScrollChangedListener(
			ScrollListener webScrollChangedListener){
		// The scroll listener is held and reported by UCWebViewEx, not by this class.
		webView.setWebScrollChangedListener(webScrollChangedListener);
	}

	@Override
	public void setOnFileChooserListener(
			FileChooserListener fileChooserListener) {
		this.fileChooserListener = fileChooserListener;
	}

	@Override
	public void setFastLoadPage(boolean fastLoadPage) {
		this.fastLoadPage = fastLoadPage;
	}

	protected void dispatchFileChooser(ValueCallback<Uri> filePathCallback,
									   String acceptType) {
		// Dropped silently when no FileChooserListener is set, so filePathCallback is never
		// answered; dispatchShowFileChooser behaves the same.
		if (fileChooserListener != null) {
			fileChooserListener.onFileChooser(filePathCallback, acceptType);
		}
	}

	protected void dispatchShowFileChooser(
			ValueCallback<Uri[]> filePathCallback) {
		if (fileChooserListener != null) {
			fileChooserListener.onShowFileChooser(filePathCallback);
		}
	}

	@Override
	public void removeJavascriptInterface(String name) {
		webView.removeJavascriptInterface(name);
	}

	@Override
	public void setLayerType(int layerType) {
		BrowserUtils.setLayerType(webView, layerType);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent data) {
		webView.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Bridges UC navigation callbacks to the shared listeners and to BaseWebView's request
	 * interception.
	 */
	private class WebClient extends WVUCWebViewClient
			implements ResultHandler<WebView> {

		public WebClient(Context context) {
			super(context);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
														  String url) {
			// This overload has no request object, so null is passed on and reaches
			// WebRequest.fromSystemRequest.
			return interceptRequest(view, url, null);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
														  WebResourceRequest request) {
			return interceptRequest(view, request.getUrl().toString(), request);
		}

		private WebResourceResponse interceptRequest(WebView view, String url,
													 WebResourceRequest request) {
			// Asks BaseWebView's interceptRequest for a response; a null response, or one without
			// data, lets the parent client handle the URL, otherwise the response is converted to
			// the UC response type.
			WebResponse response = UCWebViewImpl.this.interceptRequest(view, url,
					WebRequest.fromSystemRequest(request));
			if (response == null || response.getData() == null) {
				// The fallback always uses the URL overload of the parent, even when a
				// WebResourceRequest was available.
				return super.shouldInterceptRequest(view, url);
			}
			return WebResponse.toUcResponse(response);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger2.debug(TAG, "shouldOverrideUrlLoading " + url);
			// Order matters: URLs the external opener accepts are launched outside and consumed
			// first; then, if any page-load listener exists, each one is told and the load is
			// consumed, so the view does not navigate by itself; only with no listeners does the
			// parent client decide.
			if (ExternalLinkOpener.openExternal(view.getContext(), url,
					ignoreSchemeWhiteList)) {
				return true;
			}
			if (listeners != null && listeners.size() > 0) {
				Logger2.debug(TAG, " mWebStateListener url = " + url);
				for (PageLoadListener listener : listeners) {
					listener.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap icon) {
			// The parent client runs first, then each listener in collection order; onPageFinished
			// follows the same order.
			super.onPageStarted(webView, url, icon);
			Logger2.debug(TAG, " onPageStarted " + url);
			if (fastLoadPage) {
			}
			if (listeners != null && listeners.size() > 0) {
				for (PageLoadListener listener : listeners) {
					listener.onPageStarted(webView, url, icon);
				}
			}
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
			Logger2.debug(TAG, " onPageFinished " + url);
			if (listeners != null && listeners.size() > 0) {
				for (PageLoadListener listener : listeners) {
					listener.onPageFinished(webView, url);
				}
			}
			if (fastLoadPage) {
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Replaces the engine's error page with an empty HTML document whose base and history
			// URL are failingUrl, so the address stays the failing one, then notifies the
			// listeners.
			view.loadDataWithBaseURL(failingUrl, "", "text/html", "utf-8",
				failingUrl);
			Logger2.debug(TAG, "onReceivedError " + failingUrl);
			if (listeners != null && listeners.size() > 0) {
				for (PageLoadListener listener : listeners) {
					listener.onReceivedError(view, errorCode, description,
							failingUrl);
				}
			}
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler sslErrorHandler, SslError sslError) {
			Logger2.debug(TAG, "onReceivedSslError " + (sslError == null ? ""
					: sslError.getUrl()));
			// Whenever a handler is supplied the load is cancelled, never allowed to proceed;
			// listeners only learn the URL, taken from the error or, when the error is null, from
			// the view.
			if (sslErrorHandler != null) {
				sslErrorHandler.cancel();
			}
			if (listeners != null && listeners.size() > 0) {
				for (PageLoadListener listener : listeners) {
					listener.onReceivedSslError(view, sslError == null ? view.
							getUrl() : sslError.getUrl());
				}
			}
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			Logger2.debug(TAG, "onFormResubmission..."
					+ "dontResend = " + dontResend
					+ ", resend = " + resend);
			super.onFormResubmission(view, dontResend, resend);
		}
	}
	/**
	 * Forwards progress, title, file-chooser and console events from the UC chrome client.
	 */
	private class ChromeClient extends WVUCWebChromeClient implements
			ResultCallback<WebView> {

		public ChromeClient() {
			super();
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Each progress value is passed on unchanged to every listener after the parent has
			// handled it; onReceivedTitle does the same with the title.
			super.onProgressChanged(view, newProgress);
			if (listeners != null && listeners.size() > 0) {
				for (PageLoadListener listener : listeners) {
					listener.onProgressChanged(view, newProgress);
				}
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (listeners != null && listeners.size() > 0) {
				for (PageLoadListener listener : listeners) {
					listener.onReceivedTitle(view, title);
				}
			}
		}

		public void openFileChooser(ValueCallback<Uri> filePathCallback,
				String acceptType) {
			dispatchFileChooser(filePathCallback, acceptType);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> filePathCallback) {
			// The single-argument variant forwards an empty accept type to the two-argument one.
			openFileChooser(filePathCallback, "");
		}

		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			// Without a listener, returning false leaves the request to the engine; returning true
			// means the listener now owns filePathCallback and is expected to answer it.
			if (fileChooserListener == null) {
				return false;
			}
			dispatchShowFileChooser(filePathCallback);
			return true;
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Logs the console line number and message; returning true marks every console message
			// as handled.
			if (consoleMessage != null) {
				Logger2.info(TAG, consoleMessage.lineNumber() + " "
						+ consoleMessage.message());
			}
			return true;
		}
	}
}
