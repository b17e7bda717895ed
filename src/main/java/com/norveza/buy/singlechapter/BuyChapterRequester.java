/*
 * Sends a single, non-batch chapter purchase request built from a BuyInfo and turns the reply into
 * a Result<BuyBookInfo>. The purchase fields and the host-wide extra parameters go to the buy
 * index path on the aggregate server URLs. A reply with code 200 and a body is converted through
 * BuyChapterInfo.getResult. A missing body, code 10103 or any other code yields a result with code
 * 10005 and the net timeout message.
 */
package com.norveza.buy.singlechapter;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.gaea.core.ServiceManager;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.api.ApiPaths;
import com.norveza.base.log.ExceptionReporter;
import com.norveza.base.report.error.ResultReport;
import com.norveza.buy.BuyChapterSimpleRequest;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.network.data.Result;
import com.norveza.recharge_buy.R;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 非批量购买（账户）
 **/
public class BuyChapterRequester {

	/**
	 * Throws IllegalArgumentException when context is null or bookId or the user id is empty. This
	 * check runs only after the parameters have been built and logged.
	 */
	public Result<BuyBookInfo> requestBuy(Context context, BuyInfo info) {
		
		final String uId = info.getUserId();
		final String bookId = info.getBookId();
		final String chapterIds = info.getChapterId();
		final String price = info.getPrice();
		final String beanId = info.getBeanInfoIds();
		final long timeStamp = System.currentTimeMillis();
		final String onlineBatchType = info.getBatchType();

		final String monthExtraDiscount = info.getMonthExtraDiscount();
		final String lastBuy = String.valueOf(info.getLastBuyTime());
		final String vipCouponCount = String.valueOf(info.getVipCouponCount());

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", uId);
		params.put("bookId", bookId);
		params.put("chapters", chapterIds);
		params.put("buy", "true");
		params.put("batchType", onlineBatchType);
		params.put("price", price);
		params.put("vipCouponCount", vipCouponCount);
		params.put("timestamp", String.valueOf(timeStamp));
		params.put("beanId", beanId);
		params.put("lastBuyTime", lastBuy);

		// monthExtraDiscount is sent only when non-empty; every other key above is always put,
		// possibly with a null value.
		if (!TextUtils.isEmpty(monthExtraDiscount)) {
			params.put("monthExtraDiscount", monthExtraDiscount);
		}

		Map<String, String> commonParams = ServiceManager.getService(NorvezaHost.class).getExtraParams();
		// putAll runs last, so a host extra parameter with the same key as one above replaces that
		// value.
		params.putAll(commonParams);

		AppLog.info("BuySingleChapter", "params is =" + params);
		
		if (context == null || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(uId)) {
			throw new IllegalArgumentException("bookId is null or uid is illegal");
		}

		String[] serverUrl = AppConfigManager.getServerUrls("aggregate",ApiPaths.getBuyIndexApiPath());
		BuyChapterSimpleRequest request = new BuyChapterSimpleRequest(serverUrl, params);
		Result<BuyChapterInfo> resultTmp = request.getNetData();

		Result<BuyBookInfo> result = new Result<>();
		// Stays true unless a 200 reply carries a BuyChapterInfo. Empty bodies, code 10103 and
		// every other code therefore all end as a 10005 timeout result.
		boolean netError = true;
		 if(resultTmp.getCode() == 200 ){
	        	BuyChapterInfo buyChapterInfo = resultTmp.getResult();
	        	if(buyChapterInfo!=null){
	    			result = buyChapterInfo.getResult();
	    			result.getResult().setUserId(uId);
					// Reports whenever the response state is not the string "200". netError is
					// still cleared, so the converted result is returned unchanged.
					if (!TextUtils.equals(String.valueOf(200), buyChapterInfo.getState())) {
                        // 状态异常上报
                        ExceptionReporter.reportError(new ResultReport(buyChapterInfo.getState(), params,
                                request.getOriginalResult(), uId, result.getException())
                                .toParams());
                    }
					netError = false;
	        	}else{
					//这里需要报错。接口返回的resultTmp不为空，buyChapterInfo为空
	        		ExceptionReporter.reportError(new ResultReport("1001010", params, 
	        				request.getOriginalResult(), uId, result.getException())
							.toParams());
	        	}
		 } else if (resultTmp.getCode() == 10103) {
            ExceptionReporter.reportError(new ResultReport(String.valueOf(10103),
					params, request.getOriginalResult(), uId, result.getException()).toParams());
        }

		if(netError){
			result.setMsg(context.getString(R.string.net_timeout));
			result.setCode(10005);
		}

		return result;
	}

}
