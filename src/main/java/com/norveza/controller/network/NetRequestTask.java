/*
 * Base for a request that runs on the calling thread and returns its outcome as a Result.
 * getNetData asks the subclass for URLs, params and method, picks a text or byte callback that
 * writes into a fresh Result, and hands them to HttpRequestSender, which blocks until the call
 * finishes. Subclasses implement getUrls and parseData(String) and may override the other hooks.
 * On success the raw text is kept for getOriginalResult.
 */
package com.norveza.controller.network;

import android.text.TextUtils;

import com.norveza.controller.network.callback.BaseCallback;
import com.norveza.controller.network.callback.ByteArrayCallback;
import com.norveza.controller.network.callback.StringCallback;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetLog;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 网络请求的抽象任务
 */
@Deprecated
public abstract class NetRequestTask<T> {
	/** 请求参数 - IMEI */
	public static final String REQUEST_PARAMS_IMEI_KEY = "imei";
	/** 请求参数 - sn */
	public static final String REQUEST_PARAMS_SN_KEY = "sn";
	/** 请求参数 - 平台 */
	protected static final String REQUEST_PARAMS_PLATFORM_KEY = "_platform";
	public static final String REQUEST_PARAMS_PLATFORM_NEW_KEY = "platform";
	/** 请求参数 - appVer */
	public static final String REQUEST_PARAMS_APP_VER_KEY = "appVer";
	/** 请求参数 - ver */
	public static final String REQUEST_PARAMS_VER_KEY = "ver";
	/** 请求参数 - 站点 */
	public static final String REQUEST_PARAMS_PLACE_ID_KEY = "placeid";
	/** 请求参数 - wh */
	public static final String PARAMS_KEY_WH = "wh";
	/** 请求参数 - 用户 userId */
	public static final String REQUEST_PARAMS_USER_ID_KEY = "userId";
	/** 请求参数 - 用户 user_id */
	public static final String REQUEST_PARAMS_USERID_KEY = "user_id";
	/** 请求参数 - 时间 */
	public static final String REQUEST_PARAMS_TIMESTAMP_KEY = "timestamp";

	/**
	 * Values that getMethod may return; any other value sends nothing, and getNetData returns an
	 * empty Result.
	 */
	public static final int GET = 0;
	public static final int POST = 1;

	private static final String TAG = "NetRequestTask";

	/** 网络错误提示 */
	private static final String NET_ERROR = "网络不给力, 请重试";

	private static final String TRY_LAYTER = "联网超时, 请重试";

	/** 返回的源数据 */
	private String originalString = "";
	/**
	 * Bundle key under which NetRequestTaskAdapter.sendSerializable stores its payload.
	 */
	protected static final String DATA = "data";

	/**
	 * 获取从网站返回并解码后的原始字符串数据
	 */
	public String getOriginalResult() {
		return originalString;
	}

	/**
	 * 获取从网络请求返回的解析后的数据对象
	 */
	public Result<T> getNetData() {
		final Result<T> result = new Result<>();
		final BaseCallback listener;
		// isResponseEncode takes precedence: when both hooks return true, the body is decoded to
		// text and parsed with parseData(String).
		if (isResponseEncode()) {// 是否解码
			listener = new NetBytesListener(result, true);
		} else if (isResponseBytes()) { // 是否返回Bytes
			listener = new NetBytesListener(result, false);
		} else {
			listener = new NetTextListener(result);
		}
		try {
			final String[] urls = getUrls();
			RequestParams params = buildParams();
			// A subclass returning null from buildParams still gets a RequestParams, so the sender
			// always runs the monitor hooks and builds a query or form.
			if (params == null) {
				params = new RequestParams(true);
			}
			// Indexing urls[0] here means a null or empty URL array throws, and the catch below
			// turns that into onFailure.
			NetLog.error(TAG, "request [" + urls[0]
					+ "]  getNetData params is: [" + params.toString()
					+ " ]");
			final HttpRequestSender loader = HttpRequestSender
					.create();
			final int type = getMethod();
			NetLog.error(TAG, "request [" + urls[0] + "]  method is ["
					+ (type == GET ? "get" : "post") + "] ");
			if (type == GET) {
				loader.execute(urls, params, listener);
			} else if (type == POST) {
				loader.post(urls, params, listener);
			}
		} catch (Throwable e) {
			// Any throwable from the subclass hooks or the sender, runtime errors included, is
			// wrapped in an IOException and reported through the same callback.
			listener.onFailure(new IOException(e));
		}
		return result;
	}

	/**
	 * 文本的监听
	 */
	private class NetTextListener extends StringCallback {
		// 返回结果
		private Result<T> result;

		public NetTextListener(Result<T> result) {
			this.result = result;
		}

		@Override
		public void onError(Throwable e) {
			result.setException(e);
			initErrorInfo(result);
			errorLog(e);
		}

		@Override
		public void onSucceed(int statusCode, String resultSrc) {
			// Code 200 is set before parsing, so parseData may still record an error in result
			// before setResult stores its return value.
			result.setCode(HttpURLConnection.HTTP_OK);
			originalString = resultSrc;
			sucLog(resultSrc, "ResponseListener");
			T t = parseData(resultSrc, result);
			result.setResult(t);
		}
	}

	/**
	 * 字节数据的监听
	 */
	private class NetBytesListener extends ByteArrayCallback {
		// 返回结果
		private Result<T> result;
		private boolean encoded = false;

		public NetBytesListener(Result<T> result, boolean flag) {
			this.result = result;
			this.encoded = flag;
		}

		@Override
		public void onError(Throwable e) {
			result.setException(e);
			errorLog(e);
			initErrorInfo(result);
		}

		@Override
		public void onSucceed(int statusCode, byte[] responseBody) {
			T t = null;
			// A missing or empty body counts as a failure with code 10103 and the timeout message,
			// distinct from code 10102 set in onError.
			if (responseBody == null || responseBody.length == 0) {
				// 服务端没有返回值
				result.setMsg(TRY_LAYTER);
				result.setCode(10103);
				result.setException(new Throwable("result is null"));
				errorLog(new Throwable("result is null"));
				return;
			}
			result.setCode(HttpURLConnection.HTTP_OK);
			if (encoded) {
				// 是否解码
				String resultSrc = new String(responseBody);
				sucLog(resultSrc, "ResponseEncodeListener");
				originalString = resultSrc;
				t = parseData(resultSrc, result);
			} else {
				// Raw bytes go to parseData(byte[]), which returns null unless a subclass
				// overrides it.
				t = parseData(responseBody, result);
			}
			result.setResult(t);
		}
	}

	/**
	 * 以String形式解析返回数据
	 */
	protected abstract T parseData(String respResult, Result<T> result);

	/**
	 * 以byte数组形式返回
	 */
	protected T parseData(byte[] responseBody,
			Result<T> result) {
		// Subclasses that enable isResponseBytes must override this, or every successful result
		// holds null.
		return null;
	}

	/**
	 * 返回值是否以原始字节处理
	 */
	protected boolean isResponseBytes() {
		return false;
	}

	/**
	 * 服务端返回值是否为编码数据，是则转成字符串解析
	 */
	protected boolean isResponseEncode() {
		return false;
	}

	/**
	 * 初始化错误的Result
	 */
	private void initErrorInfo(Result<T> result) {
		if (result == null) {
			return;
		}
		result.setMsg(NET_ERROR);
		result.setCode(10102);
	}

	/**
	 * 错误日志
	 */
	private void errorLog(Throwable e) {
		// Logging failures, such as getUrls throwing, are swallowed so they cannot change the
		// outcome already written into the Result.
		try {
			NetLog.error(TAG, "request [" + getUrls()[0]
					+ "]  used ResponseListener is error, error is ["
					+ e.getMessage() + "] ");
		} catch (Exception e1) {
		}
	}

	/**
	 * 成功日志
	 */
	private void sucLog(String resultSrc, String listenerDesc) {
		try {
			if (TextUtils.isEmpty(resultSrc)) {
				NetLog.error(TAG, "request [" + getUrls()[0]
                        + "] used "
                        + listenerDesc
                        + " is failed, because m9decode resultSrc is empty");
			} else {
				NetLog.error(TAG, "request [" + getUrls()[0]
                        + "]  used " + listenerDesc + "is suc, result is ["
                        + resultSrc + "] ");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 返回请求的URL字符串列表
	 */
	protected abstract String[] getUrls();

	/**
	 * RequestParams
	 */
	protected RequestParams buildParams() {
		return null;
	}

	protected int getMethod() {
		// 默认POST
		return POST;
	}
}
