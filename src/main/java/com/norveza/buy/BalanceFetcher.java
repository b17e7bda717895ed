/*
 * Requests the user's balance from the aggregate account endpoint. It builds a JSON body from the
 * user id, a timestamp and two values supplied by the NorvezaHost service. M9Util encodes that
 * body into one "data" parameter, which is then posted. Both callbacks write into one Result, and
 * that same object is what the method returns: a reply body is parsed by
 * BuyResultParser.parseBalance, while an error sets a message and a code chosen by connectivity.
 */
package com.norveza.buy;

import android.content.Context;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.bean.BlanceInfo;
import com.norveza.api.ApiPaths;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.network.HttpRequestSender;
import com.norveza.controller.network.callback.StringCallback;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.M9Util;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.recharge_buy.R;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.AppContextHolder;

import org.json.JSONObject;

public class BalanceFetcher {

	/**
	 * Read only in onError when the network is connected; the no-argument constructor leaves it
	 * unset.
	 */
	private Context mContext;

	public BalanceFetcher(Context context) {
		this.mContext = context;
	}

	public BalanceFetcher() {
	}

	public Result<BlanceInfo> fetchBalance(String userId) {
		final Result<BlanceInfo> result = new Result<>();
		HttpRequestSender sender = HttpRequestSender.create();

		String[] urls = AppConfigManager.getServerUrls("aggregate",
				ApiPaths.getAccountApiPath());

		long timestamp = System.currentTimeMillis();
		JSONObject json = new JSONObject();

		// A failing put is printed and skipped, so the request still goes out with whichever keys
		// were added before it.
		try {
			json.put("userId", userId);
			json.put("timestamp", timestamp);
			json.put("imei", ServiceManager.getService(NorvezaHost.class).getServerUrl());
			json.put("sn", ServiceManager.getService(NorvezaHost.class).getSN());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The whole JSON text is encoded as one string and sent as the single "data" field.
		String enData = M9Util.m9EncodeWithoutUrlEncode(json.toString());
		RequestParams params = new RequestParams(true);
		params.addParam("data", enData);
		NetworkParamKeys.getRequestTag(params);
		sender.post(urls, params, new StringCallback() {
			@Override
			public void onError(Throwable ex) {
				// When connected, the error gets code 10103 and the try-later text; when offline,
				// it gets code 10102 and the network-error text from the application resources.
				if (NetworkUtils.isNetworkConnected()) {
					result.setMsg(mContext.getResources().getString(R.string.try_later));
					result.setCode(10103);
				} else {
					result.setMsg(AppContextHolder.getApplication().getResources()
							.getString(R.string.network_error_text));
					result.setCode(10102);
				}
			}

			@Override
			public void onSucceed(int statusCode, String data) {
				// The parsed Result is handed to cloneResult on the object already returned to the
				// caller; parseBalance yields null for empty or unparseable data.
				result.cloneResult(BuyResultParser.parseBalance(data));
			}
		});
		return result;
	}
}
