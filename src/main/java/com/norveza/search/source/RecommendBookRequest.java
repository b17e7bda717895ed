/*
 * Network request for the search page's recommended-books block: addResourcesParam puts a JSON
 * params entry naming that resource into a map, and buildParams sends that map together with the
 * common app parameters to the server URLs read from app config.
 */
package com.norveza.search.source;

import com.norveza.common.CommonParams;
import com.norveza.common.UrlConstants;
import com.norveza.controller.network.NetRequestTaskAdapter;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.search.model.SearchRecommendBookBean;
import com.norveza.support.appconfig.AppConfigManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询推荐小说请求
 *
 */
public class RecommendBookRequest extends NetRequestTaskAdapter<SearchRecommendBookBean> {

	private final Map<String, String> mParams = new HashMap<String, String>();

	private String keyword = "";

	/**
	 * Must be called before the request runs, or buildParams sends no params entry; the resource
	 * maps to the text {} as a string, not to a nested empty object.
	 */
	public void addResourcesParam() {
		try {
			JSONObject rootObject = new JSONObject();
			JSONObject resources = new JSONObject();
			resources.put("LiteNewSearchHomeRecomBook", "{}");
			rootObject.put("resources", resources);
			mParams.put("params", rootObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String[] getUrls() {
		try {
			keyword = URLEncoder.encode(keyword, UrlConstants.defaultCharset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return AppConfigManager.getServerUrls("aggregate", "/jsan/render/render/page/search");
	}

	@Override
	protected RequestParams buildParams() {
		RequestParams params = new RequestParams(false);
		params.addParams(mParams);
		params.addParams(CommonParams.getCommonParams());
		NetworkParamKeys.getRequestTag(params);
		return params;
	}

	@Override
	protected int getMethod() {
		return 1;
	}
}
