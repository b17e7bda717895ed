/*
 * Builds an OkHttp GET request. It appends each parameter from prepareConfig() to the configured
 * URL as an encoded query pair, and also tries to add that parameter as a header. It then adds the
 * common headers from getReqHeaders() and, unless custom params are disabled, passes the URL
 * through EncryptUtils.passThrough before setting it as both the URL and the tag.
 */
package com.norveza.controller.network.builder;

import android.net.Uri;

import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.EncryptUtils;
import com.norveza.controller.network.utils.NetLog;

import java.util.Map;
import java.util.Set;

import okhttp3.Request;

public class GetRequest extends HttpRequest<GetRequest> {

	public GetRequest(String url) {
		super(url);
		TAG = "GetRequest";
	}

	@Override
	protected Request buildRequest() {
		Request.Builder builder = createBuilder();


		StringBuilder sb = new StringBuilder();
		String defaultUrl = getUrl();
		sb.append(defaultUrl);

		Uri defaultUri = Uri.parse(defaultUrl);
		Set<String> queryParameterNames = defaultUri.getQueryParameterNames();
		if (queryParameterNames.isEmpty()) {
			sb.append("?");
		} else {
			sb.append("&");
		}

		//获取二次封装的请求参数
		RequestParams requestParams = prepareConfig();
		Map<String, String> tmpParams = requestParams.getParams();
		if (tmpParams != null) {
			for (Map.Entry<String, String> param : tmpParams.entrySet()) {
				String key = param.getKey();
				String value = param.getValue();

				// A parameter whose name already appears in the URL's query is skipped completely,
				// as neither header nor query pair, so the value in the URL wins.
				if (queryParameterNames.contains(key)) {
					continue;
				}
				// A field that OkHttp refuses as a header (an empty name, a null or non-ASCII
				// value) goes in the query only.
				try {
					builder.addHeader(key, value);
				} catch (IllegalArgumentException | NullPointerException e) {
					NetLog.error(TAG, e.getMessage());
				}
				sb.append(Uri.encode(key)).append("=").append(Uri.encode(value)).append("&");
			}
		}
		sb.deleteCharAt(sb.length() - 1);

		String url = sb.toString();

		//将公共参数添加到headers
		Map<String, String> params = requestParams.getReqHeaders();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				String key = param.getKey();
				String value = param.getValue();
				builder.addHeader(key, value);
			}
		}

		if (!requestParams.isDisableCustomParams()) {
			url = EncryptUtils.passThrough(url);
		}

		builder.url(url).tag(url);

		return builder.build();
	}


}
