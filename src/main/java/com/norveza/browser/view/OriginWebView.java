/*
 * Wraps an OriWebViewEx view behind the WebViewProxy interface. createView must run first: it
 * builds the view, applies the render mode and settings, and installs the inner WebClient and
 * ChromeClient. Those clients forward page events, request interception and file-chooser calls to
 * the listeners and callbacks held in BaseWebView. Most other methods delegate straight to the
 * view or its settings, and they need createView to have run because webView and webSettings stay
 * null until then. A download goes to the registered DownloadListener2; without one it goes to an
 * external viewing activity, and the hosting Activity is finished.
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
import android.taobao.windvane.webview.WVWebChromeClient;
import android.taobao.windvane.webview.WVWebViewClient;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

class OriginWebView extends BaseWebView {
	private final String TAG = BROWSER+".OriginWebView";
	private OriWebViewEx webView=null;
	private WebSettings webSettings=null;
	@Override
	public View createView(Context sContext) {
		mContext=sContext;
		webView = new OriWebViewEx(sContext);
		// Render mode 2 selects hardware layering, and any other value selects software layering.
		// The mode is then reset to 1, so only the view created next after setting 2 gets hardware
		// layering.
		if(com.norveza.browser.core.WebViewConfig.getRenderMode()==2){
			BrowserUtils.setLayerType(webView, View.LAYER_TYPE_HARDWARE);
		}else{
			BrowserUtils.setLayerType(webView, View.LAYER_TYPE_SOFTWARE);
		}
		com.norveza.browser.core.WebViewConfig.setRenderMode(1);

		webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setUseWideViewPort(true);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webView.requestFocusFromTouch();
		webView.setVerticalScrollBarEnabled(false);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true);
		// If enabling JavaScript throws, it tries to switch JavaScript off explicitly and logs
		// both failures. createView carries on either way.
		try {
			webSettings.setJavaScriptEnabled(true);
		} catch (Throwable e) {
			try {
				webSettings.setJavaScriptEnabled(false);
			} catch (Throwable e1) {
				Logger2.error(TAG,"关闭JavaScript失败："+e1.getMessage());
				e1.printStackTrace();
			}
			Logger2.error(TAG,"开启JavaScript失败："+e.getMessage());
			e.printStackTrace();
		}
		BrowserUtils.invokeVoidMethod(webSettings, "setLoadWithOverviewMode", true);
		BrowserUtils.invokeVoidMethod(webSettings, "setDisplayZoomControls", false);
		// The package name is appended straight onto the cache directory path with no separator,
		// so "/x/cache" plus "com.app" gives "/x/cachecom.app". If getCacheDir returns null the
		// path stays empty, and that value is still passed to each path setter below.
		File file = mContext.getCacheDir();
		String cachePath = "";
		if(file != null){
			cachePath = file.getAbsolutePath() + mContext.getPackageName();
		}
		BrowserUtils.invokeVoidMethod(webSettings,"setDatabaseEnabled",true);
		BrowserUtils.invokeMethod(webSettings,"setDatabasePath", new Class<?>[]{String.class},new Object[]{cachePath});
		//启用DOM storage API
		BrowserUtils.invokeVoidMethod(webSettings, "setDomStorageEnabled", true);
		//启用应用缓存
		BrowserUtils.invokeVoidMethod(webSettings, "setAppCacheEnabled", true);
		BrowserUtils.invokeMethod(webSettings, "setAppCachePath", new Class<?>[]{String.class}, new Object[]{cachePath});
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 8*1024*1024 = 8388608 bytes, that is 8 MiB, given as the argument for the long
		// parameter.
		BrowserUtils.invokeMethod(webSettings, "setAppCacheMaxSize", new Class<?>[]{long.class}, new Object[]{8*1024*1024});
		//开启地理定位
		BrowserUtils.invokeVoidMethod(webSettings, "setGeolocationEnabled", true);
		//设置地理定位的数据库路径
		BrowserUtils.invokeMethod(webSettings, "setGeolocationDatabasePath", new Class<?>[]{String.class}, new Object[]{cachePath});
		//渲染优先级
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		//取消提示保存密码
		webSettings.setSavePassword(false);
		// setMixedContentMode only exists from Lollipop, hence the version check.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			//HTTPS 页面按兼容模式加载混合内容
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webSettings.setBuiltInZoomControls(false);

		//启用JavaScript支持自动打开一个窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);


		//开启地理定位
		webSettings.setGeolocationEnabled(true);


		// 移除系统注入的 JS 接口
		BrowserUtils.removeJavascriptInterfaceCompat(webView,"searchBoxJavaBridge_");
		BrowserUtils.removeJavascriptInterfaceCompat(webView,"accessibility");
		BrowserUtils.removeJavascriptInterfaceCompat(webView,"accessibilityTraversal");

		// The same two objects are stored in the inherited fields and installed on the view, so
		// resultHandler and sqWebChromeClient always refer to the live clients.
		resultHandler=new WebClient(mContext);
		sqWebChromeClient=new ChromeClient();
		setSqWebViewClient(resultHandler);
		setSqWebChromeClient(sqWebChromeClient);

		// Returning true consumes every long press, so the view's default long-press handling does
		// not run. setOnLongClickEnable later replaces this listener.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return true;
			}
		});

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype, long contentLength) {

				// A registered DownloadListener2 receives all download details unchanged.
				// Otherwise the URL is opened through an ACTION_VIEW intent.
				if (downloadListener != null) {
					downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
				} else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					// Lists every activity that can view the URL so a target package can be picked
					// from them.
					List<ResolveInfo> apps = mContext.getPackageManager().queryIntentActivities(intent, 0);
					String mypkg = null;
					boolean isSystem = false;
					for (ResolveInfo res : apps) {
						String packageName = res.activityInfo.packageName;

						// Reads ResolveInfo's "system" field by reflection. isSystem is not reset
						// between passes, so if the lookup fails it keeps the value from an
						// earlier entry.
						Field field;
						try {
							field = res.getClass().getDeclaredField("system");
							isSystem = field.getBoolean(res);
						} catch (Exception et) {
							et.printStackTrace();
						}

						// 优先交给系统应用打开
						if (isSystem) {
							// The first entry flagged as system wins. The intent is pinned to its
							// package and launched, then the hosting Activity is finished with
							// transition animations disabled. The casts require mContext to be an
							// Activity.
							intent.setPackage(packageName);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(0, 0);
							((Activity)mContext).finish();
							((Activity)mContext).overridePendingTransition(0, 0);
							return;
						}

						// Remembers a package whose activity or package name contains "browser" or
						// "chrome". A later match overwrites an earlier one, so the last match in
						// the list is used.
						String activityName = res.activityInfo.name;
						if (activityName.contains(BROWSER) || activityName.contains(chromeKeyword) || packageName.contains(BROWSER)  || packageName.contains(chromeKeyword)) {
							mypkg = packageName;
						}
					}
					// With no such match the intent stays unpinned, and Android resolves it or
					// shows a chooser.
					if (mypkg != null) {
						intent.setPackage(mypkg);
					}
					// As in the system branch, the hosting Activity is finished right after the
					// launch.
					mContext.startActivity(intent);
					((Activity)mContext).overridePendingTransition(0, 0);
					((Activity)mContext).finish();
					((Activity)mContext).overridePendingTransition(0, 0);

				}

			}

		});
		return webView;
	}

	/**
	 * Web contents debugging is only available from KitKat. On older releases the flag has no
	 * effect.
	 */
	@Override
	public void setDebuggable(boolean isDebuggable) {
		boolean canDebug = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		 if (canDebug) {
				 OriWebViewEx.setWebContentsDebuggingEnabled(isDebuggable);
		 }
	}

	@Override
	public void scrollToTop() {
		webView.scrollToTop();
	}

	@Override
	public void setLayerType(int layerType, Paint paint) {
		webView.setLayerType(layerType, paint);
	}

	@Override
	public void loadUrl(String url) {
		Logger2.debug(TAG," loadUrl = "+url);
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

	/**
	 * Returns true even when there was no history entry to go back to.
	 */
	@Override
	public boolean goBack() {
		webView.goBack();
		return true;
	}

	@Override
	public boolean canGoForward() {
		return webView.canGoForward();
	}

	/**
	 * Like goBack, this returns true whatever canGoForward would report.
	 */
	@Override
	public boolean goForward() {
		webView.goForward();
		return true;
	}


	@Override
	public void setOnDownloadListener(DownloadListener2 listener) {
		this.downloadListener = listener;
	}



	@Override
	public void setOnTouchListener(View.OnTouchListener listener) {
		webView.setOnTouchListener(listener);
    }


	@Override
	public void setIgnoreSchemeWhiteList(boolean ignoreSchemeWhiteList) {
		this.ignoreSchemeWhiteList = ignoreSchemeWhiteList;
	}

	/**
	 * The argument is cast, so anything that is not a WebViewClient throws ClassCastException.
	 * setSqWebChromeClient does the same with WebChromeClient.
	 */
	@Override
	public void setSqWebViewClient(Object webViewClient) {
		webView.setWebViewClient((WebViewClient)webViewClient);
	}

	@Override
	public void setSqWebChromeClient(Object chromeClient) {
		webView.setWebChromeClient((WebChromeClient)chromeClient);
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean enabled) {
		webView.setVerticalScrollBarEnabled(enabled);
	}

	@Override
	public void setSupportZoom(boolean supportZoom) {
		webSettings.setSupportZoom(supportZoom);
	}

	/**
	 * Replaces the long-press listener installed in createView. With enable true the listener
	 * returns false, so default long-press handling runs. With enable false it returns true and
	 * consumes the press. Before createView it does nothing.
	 */
	@Override
	public void setOnLongClickEnable(boolean enable){
		if(webView !=null){
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					return !enable;
				}
			});
		}


	}

	@Override
	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object,name);
	}

	@Override
	public void setJavaScriptEnabled(boolean flag) {
		webView.getSettings().setJavaScriptEnabled(flag);
	}

	@Override
	public void setCacheMode(int mode) {
		webView.getSettings().setCacheMode(mode);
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


	/**
	 * Calls the view's onResume by name and then resumes the timers. onPause runs the same two
	 * steps in reverse order. WebView timers are shared by every WebView in the process, so this
	 * affects other instances too.
	 */
	@Override
	public void onResume() {
		if(webView !=null) {
			BrowserUtils.invokeNoArgMethod(webView,"onResume");
			webView.resumeTimers();
		}
	}

	@Override
	public void onPause() {
		if(webView !=null) {
			webView.pauseTimers();
			BrowserUtils.invokeNoArgMethod(webView,"onPause");
		}
	}


	@Override
	public void clearViewStatus() {
		if (webView != null) {
			webView.clearAnimation();
			webView.stopLoading();
			webView.destroyDrawingCache();

			webView.clearFocus();
			webView.cancelLongPress(); // 停止webview的长按动作
			webView.clearDisappearingChildren();
		}
	}

	/**
	 * Listeners accumulate in registration order with no duplicate check, and every client
	 * callback loops over all of them. A null listener throws NullPointerException at the getClass
	 * call in the log line.
	 */
	@Override
	public void addWebLoadStateListener(PageLoadListener iWebLoadStateListener) {
		Logger2.debug(TAG," IWebLoadStateListener "+iWebLoadStateListener.getClass());
		listeners.add(iWebLoadStateListener);
	}

	@Override
	public String getUserAgent() {
		return webView.getSettings().getUserAgentString();
	}

	@Override
	public void setUserAgent(String userAgent) {
		webView.getSettings().setUserAgentString(userAgent);
	}

	/**
	 * Appends the text to the current user-agent string. Repeated calls keep appending, so a user
	 * agent "UA" after setCookie("a=1") and setCookie("b=2") becomes "UAa=1b=2".
	 */
	@Override
	public void setCookie(String cookie) {
		String userAgent = webView.getSettings().getUserAgentString();
		userAgent += cookie;
		webView.getSettings().setUserAgentString(userAgent);
	}

	@Override
	public String getOriginalUrl() {
		return webView.getOriginalUrl();
	}


	@Override
	public void setBackgroundColor(int color) {
		webView.setBackgroundColor(color);
	}

    /**
     * Tears the instance down: it drops all page-load listeners, detaches the view from its
     * parent, loads a blank page, stops loading, disables JavaScript, clears history and content,
     * and destroys the view. Any throwable during this is logged and not rethrown.
     */
    @Override
    public void pauseTimers() {
        if(listeners!=null && listeners.size()>0) {
            listeners.clear();
        }
		if (webView != null) {
			try {
				ViewGroup parent = (ViewGroup) webView.getParent();
				if (parent != null) {
					try {
						parent.removeView(webView);
					}catch (NullPointerException e){
						Logger2.error(TAG,e.getMessage());
					}
				}
				webView.loadUrl("about:blank");
				webView.stopLoading();
				webView.getSettings().setJavaScriptEnabled(false);
				webView.clearHistory();
				webView.clearView();
				webView.destroy();
			} catch (Throwable ex) {
				Logger2.error(TAG,ex.getMessage());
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
	public void resumeTimers() {
		if(webView!=null) {
			webView.clearView();
		}
	}
	@Override
	public void setTextZoom(int zoom) {
		webSettings.setTextZoom(zoom);
	}

	@Override
	public void setWebScrollChangedListener(ScrollListener ocl) {
		webView.setWebScrollChangedListener(ocl);
	}

	@Override
	public void setOnFileChooserListener(FileChooserListener listener) {
		this.fileChooserListener=listener;
	}

	@Override
	public void setFastLoadPage(boolean fast) {
		this.fastLoadPage=fast;
	}

	/**
	 * Does nothing without a FileChooserListener. onShowFileChooser checks for the listener before
	 * calling this, but openFileChooser does not, so on that path the ValueCallback is never
	 * invoked.
	 */
	protected void showFileChooserCallback(ValueCallback<Uri[]> uriValueCallback) {
		if(fileChooserListener!=null){
			fileChooserListener.onShowFileChooser(uriValueCallback);
		}
	}
	protected void openFileChooserCallback(ValueCallback<Uri> uriValueCallback,String type){
		if(fileChooserListener!=null){
			fileChooserListener.onFileChooser(uriValueCallback,type);
		}
	}

	@Override
	public void removeJavascriptInterface(String jsInterfaceName) {
		webView.removeJavascriptInterface(jsInterfaceName);
	}

	@Override
	public void setLayerType(int layerType) {
		BrowserUtils.setLayerType(webView,layerType);
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data) {
		webView.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public int getCurrentViewCoreType() {
		return 2;
	}

	/**
	 * Connects the view's client callbacks to the PageLoadListener list, to ExternalLinkOpener,
	 * and to the image blocking driven by fastLoadPage.
	 */
	private class WebClient extends WVWebViewClient implements  ResultHandler<WebView> {

		public WebClient(Context context) {
			super(context);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return interceptRequestInternal(view, url, null);
		}

		/**
		 * Both shouldInterceptRequest overloads end up here. The URL-only overload passes a null
		 * request into WebRequest.fromAndroidRequest. A listener response is used only if its data
		 * is non-null; otherwise the base class decides.
		 */
		private WebResourceResponse interceptRequestInternal(WebView view, String url, WebResourceRequest systemRequest) {
			WebResponse response=interceptRequest(view,url,WebRequest.fromAndroidRequest(systemRequest));
			if(response !=null && response.getData()!=null) {
				return WebResponse.toSystemResponse(response);
			} else {
				return super.shouldInterceptRequest(view, url);
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
														  WebResourceRequest request) {
			return interceptRequestInternal(view, request.getUrl().toString(), request);
		}

		/**
		 * ExternalLinkOpener is asked first, and a true result means it handled the URL.
		 * Otherwise, if any listener is registered, all listeners are notified and true is
		 * returned, so the view never loads the URL itself. The listeners' return values are
		 * ignored. Only when no listener is registered does the base class decide.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger2.debug(TAG, "shouldOverrideUrlLoading " + url);
			Context context  = view.getContext();
			boolean interupt = ExternalLinkOpener.openExternal(context, url,
					ignoreSchemeWhiteList);
			if (interupt) {
				return true;
			} else if(listeners!=null && listeners.size()>0) {
				Logger2.debug(TAG," mWebStateListener url = "+url);
				for(PageLoadListener listener:listeners){
					listener.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger2.debug(TAG," onPageStarted "+url);
			// With fastLoadPage on, network images are blocked from page start until
			// onPageFinished unblocks them, after the listeners have run.
			if(fastLoadPage){
				webSettings.setBlockNetworkImage(true);
			}
			if(listeners!=null && listeners.size()>0) {
				for(PageLoadListener listener:listeners){
					listener.onPageStarted(view, url, favicon);
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Logger2.debug(TAG," onPageFinished "+url);
			if(listeners!=null && listeners.size()>0) {
				for(PageLoadListener listener:listeners){
					listener.onPageFinished(view, url);
				}
			}

			if(fastLoadPage) {
				webSettings.setBlockNetworkImage(false);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger2.debug(TAG,"onReceivedError "+failingUrl);
			if(listeners!=null && listeners.size()>0) {
				for(PageLoadListener listener:listeners){
					listener.onReceivedError(view, errorCode, description, failingUrl);
				}
			}
		}

		/**
		 * Every SSL error is cancelled, so the page does not continue past it. Each listener gets
		 * only a URL: the error's URL, or the view's current URL when the error is null.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			Logger2.debug(TAG,"onReceivedSslError "+(error==null?"":error.getUrl()));
			if (handler != null) {
				handler.cancel();
			}
			if(listeners!=null && listeners.size()>0) {
				for(PageLoadListener listener:listeners){
					listener.onReceivedSslError(view,error==null?view.getUrl():error.getUrl());
				}
			}
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			Logger2.debug(TAG,"onFormResubmission...dontResend = " + dontResend
					+ ", resend = " + resend);
			super.onFormResubmission(view, dontResend, resend);
		}
	}

	/**
	 * Forwards progress and title updates to each listener after the base class has handled them,
	 * and sends both file-chooser entry points to fileChooserListener.
	 */
	private class ChromeClient extends WVWebChromeClient implements ResultCallback<WebView> {

		@Override
		public void onProgressChanged(WebView webview, int progress) {
			super.onProgressChanged(webview, progress);
			if (listeners != null && listeners.size() > 0) {
				for(PageLoadListener listener:listeners){
					listener.onProgressChanged(webview, progress);
				}
			}
		}

		@Override
		public void onReceivedTitle(WebView webview, String s) {
			super.onReceivedTitle(webview, s);
			if (listeners != null && listeners.size() > 0) {
				for(PageLoadListener listener:listeners){
					listener.onReceivedTitle(webview, s);
				}
			}
		}

		// 文件选择交给注册的回调处理

		@JavascriptInterface
		public void openFileChooser(ValueCallback<Uri> uploadFile,
				String acceptType) {
				openFileChooserCallback(uploadFile, acceptType);
		}

		/**
		 * Returning true promises that the listener will invoke filePathCallback. Returning false
		 * when no listener is set leaves the request to the view's default handling.
		 */
		@Override
		@JavascriptInterface
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			if (fileChooserListener == null) {
				return false;
			}
			showFileChooserCallback(filePathCallback);
			return true;
		}


		@Override
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			Logger2.info(TAG, lineNumber + " " + message);
		}

		/**
		 * Logs the line number and text, then returns true so the message counts as handled. A
		 * null message is skipped but still reported as handled.
		 */
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			if (consoleMessage != null) {
				Logger2.info(TAG, consoleMessage.lineNumber() + " "
						+ consoleMessage.message());
			}
			return true;
		}
	}

}
