/*
 * Builds and posts the monthly-purchase request, then decodes and parses the reply into a
 * MonthlyPayPayBean. fetchMonthlyPayInfo turns a MonthlyPayParams and a user id into
 * RequestParams, merges in the host's extra parameters, and posts to the URLs from getRequestUrls.
 * The bean it returns is the same object the success callback fills through refferCopy, so callers
 * read the reply through that shared instance.
 */
package com.norveza.payment.monthly;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.network.HttpRequestSender;
import com.norveza.controller.network.callback.ByteArrayCallback;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.EncryptUtils;
import com.norveza.controller.network.utils.M9Util;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.payment.util.PaymentApiUrls;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;

import java.util.HashMap;

/**
 * 进行包月购买支付相关网络请求
 */
public class MonthlyPayModel {

    private static final String TAG = CommonUtils.addSqPrefix("MlyPayOpModel");

    /**
     * 请求包月购买数据。
     */
    public MonthlyPayPayBean fetchMonthlyPayInfo(MonthlyPayParams params, String userId) {

        // Created before the request so the callback can copy into it. If onError runs, the reply
        // fails to parse, or it parses to null, the bean keeps its defaults: state 0, null message
        // and null data.
        final MonthlyPayPayBean monthlyPayPatchBean = new MonthlyPayPayBean();
        RequestParams requestParams = new RequestParams(false);
        requestParams.addParam("user_id", userId);
        requestParams.addParam("month", params.getMonth());
        requestParams.addParam("price", String.valueOf(params.getPrice()));
        requestParams.addParam("timestamp", String.valueOf(System.currentTimeMillis()));

        // This runs when only user_id, month, price and timestamp are in the map, so the
        // parameters added below are not part of this call. Moving an addition above this line
        // changes what it receives.
        EncryptUtils.encodeWithoutUrl(requestParams.getParams());

        if (!TextUtils.isEmpty(params.getBookId())) {
            requestParams.addParam("bookId", params.getBookId());
        }
        requestParams.addParam("givenType", String.valueOf(params.getGivenType()));
        requestParams.addParam("givenAmount", String.valueOf(params.getGivenAmount()));

        requestParams.addParam("beanId", params.getBeanIds());

        if(!TextUtils.isEmpty(params.getMonthId())) {
            requestParams.addParam("monthId", params.getMonthId());
        }

        HashMap<String, String> stringStringMap = ServiceManager.getService(NorvezaHost.class).getExtraParams();
        // Removed so the host map cannot bring its own user_id in next to the one taken from the
        // userId argument.
        stringStringMap.remove("user_id");
        requestParams.addParams(stringStringMap);

        requestParams.addParam("monthType", String.valueOf(params.getMonthType()));

        // Placed after every parameter has been added and just before the post, so it sees the
        // complete set.
        NetworkParamKeys.getRequestTag(requestParams);
        HttpRequestSender.create().post(getRequestUrls(), requestParams, new ByteArrayCallback() {

            @Override
            public void onError(Throwable error) {
                AppLog.debug(TAG, "error=" + (null == error ? "is null" : error.getMessage()));
            }

            @Override
            public void onSucceed(int success, byte[] data) {

                // The response bytes go through M9Util before JSON parsing rather than being
                // parsed directly.
                String dataStr = M9Util.m9Decode(data);
                AppLog.debug(TAG, success + "包月批次数据=" + dataStr);

                try {

                    MonthlyPayPayBean monthlyPayBean = JSON.parseObject(dataStr, MonthlyPayPayBean.class);
                    if (monthlyPayBean != null) {
                        monthlyPayPatchBean.refferCopy(monthlyPayBean);
                    }

                } catch (Exception e) {
                    AppLog.debug(TAG, "MonthlyPayPatchBean parse gson error : " + e);
                }

            }
        });

        return monthlyPayPatchBean;
    }

    /**
     * 获取包月购买接口的请求地址
     */
    private String[] getRequestUrls() {
        // Server URLs for the aggregate group with the month-purchase path; post receives the
        // whole array.
        String path = PaymentApiUrls.getMonthBuyPath();
        return AppConfigManager.getServerUrls("aggregate", path);
    }

}
