/*
 * Builds and runs HTTP requests through a fluent builder whose subclasses supply the concrete
 * OkHttp Request. Every setter writes into a single RequestParams object owned by the instance.
 * Each execute method builds the request, then hands it and that same object to HttpCore. Settings
 * must therefore be applied before executing. Failures are reported as HttpException, either
 * through the callback or inside the returned HttpResult, so callers never see a thrown exception.
 */
package com.norveza.controller.network.builder;

import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.response.HttpException;

import com.norveza.controller.network.constant.NetworkConfig;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.listener.ListenerHolder;
import com.norveza.controller.network.typedcallback.BytesCallback;
import com.norveza.controller.network.typedcallback.TypedCallback;
import com.norveza.controller.network.utils.NetLog;

import java.util.Map;

import okhttp3.Request;

/**
 * R is the subclass type. Setters return (R) this so that chained calls keep the subclass's own
 * methods, and the unchecked warning suppression covers that cast.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class HttpRequest<R extends HttpRequest<R>> {
	
	protected static String TAG = "";
	private String mUrl;
	// The instance creates this object once and every setter and execute call reuses it, so
	// calling execute again on the same builder carries all earlier settings along.
	private RequestParams requestConfig = new RequestParams(false);
	private int retryCount = 0;
	private boolean enabled = true;

	public HttpRequest(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}
	
	// The order matters. Timeouts come from NetworkConfig first. Then the listener hooks
	// onRequestStart, onRequestEnd and onPrepare run, the header map is re-added, and onComplete
	// runs last, so it sees the config in its final state. The method returns the same object it
	// mutated.
	protected RequestParams prepareConfig(){
		
		requestConfig.setConnectTimeout(NetworkConfig.getInstance().getConnectTimeout());
		requestConfig.setReadTimeout(NetworkConfig.getInstance().getReadTimeout());
		requestConfig.setWriteTimeout(NetworkConfig.getInstance().getWriteTimeout());
		
		// 获取公共头部参数
		ListenerHolder.getListener().onRequestStart(requestConfig);

		// 是否含加密参数
		// 获取是否加密和广告拦截必要参数
		ListenerHolder.getListener().onRequestEnd(requestConfig);

		// 获取错误上报必要携带参数
		ListenerHolder.getListener().onPrepare(requestConfig);
		
		//将外部传入的一些参数直接作用于config
		applyHeaders(requestConfig.getHeaders());
		//获取业务端实现的广告拦截的开关
		ListenerHolder.getListener().onComplete(requestConfig);

		return requestConfig;
	}
	
	// The map passed in here is the config's own header map, and it is merged back through
	// addParams.
	private void applyHeaders(Map<String, String> headers){
		requestConfig.addParams(headers);
	}


	/**
	 * 由子类构建具体的请求
	 */
	protected abstract Request buildRequest();

	// Runs synchronously on the caller's thread. onSuccess sits inside the try block, so an
	// exception thrown by the callback itself also ends up in onFailure. The original exception is
	// attached to the HttpException.
	public <T> void dispatch(TypedCallback<T> callback){
		try {
			NetLog.debug(TAG, "request: [" + mUrl
					+ "] start ");
			Request request = buildRequest();
			NetLog.debug(TAG, "request: [" + mUrl
					+ "]  method: "+request.method());
			HttpResult<T> httpResult = new HttpCore<T>().execute(request, requestConfig, callback.getType());
			callback.onSuccess(httpResult);
		} catch (Exception e) {
			HttpException ex = new HttpException("请求发生异常：" + e.getMessage());
			ex.setException(e);
			callback.onFailure(ex);
		}
	}


	// Returns a failed HttpResult instead of throwing. Only the exception message is kept here.
	public <T> HttpResult<T> executeSync(final Class<T> clazz){
		try {
			NetLog.debug(TAG, "request: [" + mUrl
					+ "]  start request");
			Request request = buildRequest();
			NetLog.debug(TAG, "request: [" + mUrl
					+ "]  method: "+request.method());
			return new HttpCore<T>().execute(request, requestConfig, clazz);
		}catch (Exception e) {
			return new HttpResult<T>(new HttpException("请求发生异常：" + e.getMessage()));
		}
	}


	// The catch block only covers failures while building or starting the request. The later
	// outcome reaches the callback through HttpCore.
	public <T> void executeAsync(final TypedCallback<T> callback){
		try {
			NetLog.debug(TAG, "request: [" + mUrl
					+ "] start ");
			Request request = buildRequest();
			NetLog.debug(TAG, "request: [" + mUrl
					+ "]  method: "+request.method());
			new HttpCore<T>().executeAsync(request, requestConfig, callback);
		}catch (Exception e) {
			HttpException ex = new HttpException("请求发生异常：" + e.getMessage());
			ex.setException(e);
			callback.onFailure(ex);
		}
	}

	public HttpResult<Object> executeObject(){
		return executeSync(Object.class);
	}

	// Reads the body as raw bytes, using the response type supplied by BytesCallback.
	public HttpResult<byte[]> executeBytes() {
		try {
			NetLog.debug(TAG, "url: [" + mUrl
					+ "]  request start ");
			Request request = buildRequest();
			NetLog.debug(TAG, "request: [" + mUrl
					+ "]  method: "+request.method());
			return new HttpCore<byte[]>().executeSync(request, BytesCallback.getResponseType(), requestConfig);
		} catch (Exception e) {
			return new HttpResult<byte[]>(new HttpException("请求发生异常："
					+ e.getMessage()));
		}
	}


	protected Request.Builder createBuilder() {

		return new Request.Builder();
	}

	/********************************************************
	 * 
	 * 
	 * request config
	 * 
	 * 
	 *********************************************************/

	public R setEncrypted(boolean enable) {

		requestConfig.setResponseEncode(enable);

		return (R) this;
	}
	
	/**
	 * 是否需要保留原始数据
	 */
	public R setCacheable(boolean enable){
		requestConfig.setNeedOriginData(enable);
		return (R) this;
	}
	
	public R setRetryable(boolean enable){
		requestConfig.setAlreadyEncoded(enable);
		return (R) this;
	}
	
	public R setRetryCount(int retryCount) {

		this.retryCount = retryCount;

		return (R) this;
	}

	/********************************************************
	 * 
	 * 
	 * request header
	 * 
	 * 
	 *********************************************************/

	public R addHeader(String key, String value) {

		requestConfig.addParam(key, value);

		return (R) this;
	}
	
	// Delegates to addHeader, so both methods store values the same way.
	@Deprecated
	public R addHeaderLegacy(String key, String value) {
		
		return addHeader(key, value);
	}


	// Merges the whole map through addParams, the same call that applyHeaders uses.
	public R addHeaders(Map<String, String> headers) {
		requestConfig.addParams(headers);

		return (R) this;
	}


	public R addParam(String key, String value) {
		requestConfig.addHeader(key, value);
		return (R) this;
	}


}
