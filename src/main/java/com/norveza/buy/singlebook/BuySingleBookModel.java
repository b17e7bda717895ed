/*
 * Buys a whole book. It builds a string map from BuyInfo with act "full", or "full_direct" for
 * direct pay, merges the host's extra parameters, validates the inputs and sends a BuyBookRequest
 * to the aggregate buy endpoint. A code-200 reply with a body is converted through
 * BuyBookInfo.getResult and tagged with the user id. Unexpected states, missing bodies and 10103
 * failures are sent to ExceptionReporter. Every path without a body returns code 10005 with the
 * timeout message.
 */
package com.norveza.buy.singlebook;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.gaea.core.ServiceManager;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.base.report.error.ResultReport;
import com.norveza.base.log.ExceptionReporter;
import com.norveza.buy.BuyBookRequest;
import com.norveza.api.ApiPaths;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.network.data.Result;
import com.norveza.recharge_buy.R;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;

import java.util.HashMap;
import java.util.Map;

public class BuySingleBookModel {

    public Result<com.norveza.android.bean.buy.BuyBookInfo> buyBook(Context context, BuyInfo buyInfo) {
        String uid = buyInfo.getUserId();

        String bid = buyInfo.getBookId();

        String price = buyInfo.getPrice();

        // 全订
        String monthType = "full";
        String act = monthType;
        if (buyInfo.isDirectPay()) {
            act += "_direct";
        }

        String beanId = buyInfo.getBeanInfoIds();

        // Sent in milliseconds, unlike the seconds the batch chapter purchase sends.
        long timestamp = System.currentTimeMillis();

        String monthExtraDiscount = buyInfo.getMonthExtraDiscount();
        String lastBuyTime = String.valueOf(buyInfo.getLastBuyTime());
        String balance = String.valueOf(buyInfo.getVipCouponCount());

        Map<String, String> params = new HashMap<>();

        String cost = "true";

        params.put("user_id", uid);
        params.put("bookId", bid);
        params.put("act", act);
        params.put("buy", cost);
        params.put("price", price);
        params.put("vipCouponCount", balance);
        params.put("timestamp", String.valueOf(timestamp));
        params.put("beanId", beanId);
        params.put("lastBuyTime", lastBuyTime);

        if (!TextUtils.isEmpty(monthExtraDiscount)) {
            params.put("monthExtraDiscount", monthExtraDiscount);
        }

        Map<String, String> extrakey = ServiceManager.getService(NorvezaHost.class).getExtraParams();
        // Merged after the fixed keys, so a host key with the same name overrides the value put
        // above.
        params.putAll(extrakey);
        
        AppLog.info("BuySingleBookListener", "params is =" + params);

        // 调用service的buy接口
        if (context == null || TextUtils.isEmpty(bid) || TextUtils.isEmpty(uid) || "8000000".equals(uid)) {
            // Reached for a null context, an empty book or user id, or the user id "8000000"; it
            // is thrown after the params are logged but before any request is sent.
            throw new IllegalArgumentException("bookId is null or uid is illegal");
        }
        String[] urls = AppConfigManager.getServerUrls("aggregate",
                ApiPaths.getBuyIndexApiPath());

        BuyBookRequest request = new BuyBookRequest(urls, params);
        // The code of this Result picks the branch below, and getOriginalResult later supplies the
        // raw reply for the error reports.
        Result<BuyBookInfo> infoResult = request.getNetData();
        Result<com.norveza.android.bean.buy.BuyBookInfo> result = new Result<com.norveza.android.bean.buy.BuyBookInfo>();
        boolean isData = false;
        if (infoResult.getCode() == 200) {
            BuyBookInfo info = infoResult.getResult();
            if (info != null) {
                isData = true;
                result = info.getResult();
                result.getResult().setUserId(uid);
                // The call can return 200 while the purchase state differs from "200"; the
                // converted result is still returned, and the state is reported along with the
                // params and the raw reply.
                if (!TextUtils.equals(String.valueOf(200), info.getState())) {
                    ResultReport exception = new ResultReport(info.getState(), params, request.getOriginalResult(), uid,
                            result.getException());
                    ExceptionReporter.reportError(exception.toParams());
                }
            } else {
                // A 200 reply with no parsed body is reported as 1001010 and ends as the 10005
                // timeout result.
                isData = false;
                ResultReport exception = new ResultReport("1001010", params,
                        request.getOriginalResult(), uid,
                        result.getException());
                ExceptionReporter.reportError(exception.toParams());
            }
        } else if (infoResult.getCode() == 10103) {
            ResultReport exception = new ResultReport(String.valueOf(10103), params, request.getOriginalResult(), uid,
                    result.getException());
            ExceptionReporter.reportError(exception.toParams());
        }
        // Reached for any code other than 200 or for a missing body, e.g. a 10103 reply is
        // reported above and then returned as 10005.
        if (!isData) {
            result.setMsg(context.getString(R.string.net_timeout));
            result.setCode(10005);
        }
        return result;
    }
}
