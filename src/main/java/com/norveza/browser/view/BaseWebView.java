/*
 * Holds the state shared by the concrete web view wrappers: the registered page-load listeners,
 * the two client objects, the context, the file-chooser and download callbacks, and the loading
 * flags. Subclasses fill these fields and send request interception through interceptRequest.
 */
package com.norveza.browser.view;

import android.content.Context;
import android.view.View;

import com.norveza.browser.callback.ResultCallback;
import com.norveza.browser.callback.ResultHandler;
import com.norveza.browser.core.WebViewProxy;
import com.norveza.browser.listener.DownloadListener2;
import com.norveza.browser.listener.FileChooserListener;
import com.norveza.browser.listener.PageLoadListener;
import com.norveza.browser.model.WebRequest;
import com.norveza.browser.model.WebResponse;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWebView implements WebViewProxy {
	protected List<PageLoadListener> listeners=new ArrayList();

	protected ResultHandler resultHandler = null;
	protected ResultCallback sqWebChromeClient = null;
	protected Context mContext=null;

	protected FileChooserListener fileChooserListener=null;
	protected DownloadListener2 downloadListener = null;
	protected boolean ignoreSchemeWhiteList=false;

	protected final String BROWSER="browser";
	protected final String chromeKeyword="chrome";
	protected boolean fastLoadPage=true;
	/**
	 * Asks the listeners in registration order and returns the first non-null response, so later
	 * listeners are not asked once one has answered. Returns null when the list is empty or every
	 * listener returns null.
	 */
	protected WebResponse interceptRequest(View view, String url, WebRequest webRequest) {
		if(listeners!=null && listeners.size()>0) {
			for(PageLoadListener listener:listeners){
				WebResponse response = listener.shouldInterceptRequest(view,url, webRequest);
				if (response != null) {
					return response;
				}
			}
		}
		return null;
	}
}
