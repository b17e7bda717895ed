/*
 * Performs a batch chapter purchase. It flattens BuyInfo into a string map, adds the host's extra
 * parameters and validates the book and user ids. It then sends a BuyChapterRequest to the
 * aggregate buy endpoint and maps the reply to Result<BuyBookInfo>. A code-200 reply with a body
 * gives the converted result, and a purchase state other than "200" is reported to
 * ExceptionReporter with the params and the raw reply. Every path without a body ends as code
 * 10005 with the timeout message.
 */
package com.norveza.buy.batch;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.base.log.ExceptionReporter;
import com.norveza.buy.BuyChapterRequest;
import com.norveza.buy.singlechapter.BuyChapterInfo;
import com.norveza.api.ApiPaths;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.network.data.Result;
import com.norveza.base.report.error.ResultReport;
import com.norveza.recharge_buy.R;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 购买章节数据处理
 */
public class BuyBatchChapterModel {

	private static final String TAG = CommonUtils.addSqPrefix("BuyBatchChapterModel");

	public Result<BuyBookInfo> buyBatchChapters(Context context, BuyInfo buyInfo) {
		String bid = buyInfo.getBookId();
		String uid = buyInfo.getUserId();

		String monthFirstCid = buyInfo.getChapterId();

		String chapterCount = buyInfo.getChapterCount();
		// An empty count or discount becomes 0; a non-numeric one makes parseInt throw
		// NumberFormatException out of this method.
		int count = TextUtils.isEmpty(chapterCount) ? 0 : Integer.parseInt(chapterCount);

		String disount = buyInfo.getDiscount();
		int discount = TextUtils.isEmpty(disount) ? 0 : Integer.parseInt(disount);
		String price = buyInfo.getPrice();
		String beanId = buyInfo.getBeanInfoIds();

		String lastBuyTime = String.valueOf(buyInfo.getLastBuyTime());
		String balance = String.valueOf(buyInfo.getVipCouponCount());
		// Timestamp in whole seconds, e.g. 12345678 ms is sent as "12345".
		String timestamp =""+ System.currentTimeMillis()/1000;
		String monthExtraDiscount = buyInfo.getMonthExtraDiscount();
		Map<String, String> params = new HashMap<>();
		String cost = "true";
		params.put("user_id", uid);
		params.put("bookId", bid);
		params.put("act", "chapter");
		params.put("batchType", buyInfo.getBatchType());
		params.put("firstPayCid", monthFirstCid);
		params.put("chapterCount", String.valueOf(count));
		params.put("discount", String.valueOf(discount));
		params.put("buy", cost);
		params.put("price", price);
		params.put("vipCouponCount",balance);
		params.put("timestamp",timestamp);
		params.put("beanId", beanId);
		params.put("lastBuyTime", lastBuyTime);
		if (!TextUtils.isEmpty(monthExtraDiscount)) {
			params.put("monthExtraDiscount", monthExtraDiscount);
		}
		params.put("isDefaultPrice", String.valueOf(buyInfo.getIsDefaultPrice()));
		Map<String,String> extrakey = ServiceManager.getService(NorvezaHost.class).getExtraParams();
		// Added last, so a host key with the same name replaces the value put above.
		params.putAll(extrakey);
		
		AppLog.info(TAG, "params is =" + params);
		// Checked only after the map is built and logged; a null context, empty book id or empty
		// user id stops here before any request is sent.
		if (context == null || TextUtils.isEmpty(bid) || TextUtils.isEmpty(uid)) {
			throw new IllegalArgumentException("bookId is null or uid is illegal");
		}
		String[] urls = AppConfigManager.getServerUrls("aggregate",
				ApiPaths.getBuyIndexApiPath());

		BuyChapterRequest request= new BuyChapterRequest(urls,params);
		Result<BuyChapterInfo> infoResult = request.getNetData();
		Result<BuyBookInfo> result = new Result<BuyBookInfo>();
		boolean isData = false;
		// Only code 200 and code 10103 lead to a report; any other code skips reporting and falls
		// through to the 10005 result.
		if(infoResult.getCode() == 200) {
			BuyChapterInfo info = infoResult.getResult();
			if(info!= null ) {
				isData = true;
				// Replaces the empty Result with the one converted from BuyChapterInfo, then
				// stamps the user id on its bean.
				result = info.getResult();
				result.getResult().setUserId(uid);
				if (!TextUtils.equals(String.valueOf(200),info.getState())) {
					ResultReport exception = new ResultReport(info.getState(),
							params, request.getOriginalResult(), uid, result
							.getException());
					ExceptionReporter.reportError(exception.toParams());
				}
			}else{
				// 1001010 is the report state used when the call returned 200 but produced no
				// parsed body.
				ResultReport exception = new ResultReport("1001010",
						params, request.getOriginalResult(),uid, result
						.getException());
				ExceptionReporter.reportError(exception.toParams());
			}
		}else if(infoResult.getCode() == 10103) {
			ResultReport exception = new ResultReport(String.valueOf(10103),
					params, request.getOriginalResult(), uid, result
					.getException());
			ExceptionReporter.reportError(exception.toParams());
		}

		// Overrides whatever code the failed call had, e.g. a 10103 reply is returned as 10005.
		if (!isData) {
			result.setMsg(context.getString(R.string.net_timeout));
			result.setCode(10005);
		}
		return result;
	}

}
