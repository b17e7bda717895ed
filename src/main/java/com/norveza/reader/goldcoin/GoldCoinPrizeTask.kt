/*
 * Requests a prize for one activity id from an "aggregate" server URL built from app config, and
 * turns the JSON reply into a GoldCoinPrizeResponse. The request carries the user id, activity id,
 * two security tokens from JsCommonBusiness, a seconds timestamp and shared gold-coin parameters.
 * It does not appear to be called from the presenter.
 */
package com.norveza.reader.goldcoin

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.norveza.account2.AccountUtil
import com.norveza.browser.jsapi.business.JsCommonBusiness
import com.norveza.common.CommonParams
import com.norveza.common.UrlConstants
import com.norveza.controller.network.NetRequestTask
import com.norveza.controller.network.data.RequestParams
import com.norveza.controller.network.data.Result
import com.norveza.controller.network.utils.NetworkParamKeys
import com.norveza.support.appconfig.AppConfigManager

class GoldCoinPrizeTask(private val actId: String?) :
    NetRequestTask<GoldCoinPrizeResponse?>() {


    override fun getUrls(): Array<String?> {
        return AppConfigManager.getServerUrls("aggregate", UrlConstants.getPendantLotteryPath())
    }

    override fun parseData(
        respResult: String?,
        result: Result<GoldCoinPrizeResponse?>?
    ): GoldCoinPrizeResponse? {
        // An empty or null body yields null instead of a parse attempt.
        return if (!TextUtils.isEmpty(respResult)) JSON.parseObject(
            respResult,
            GoldCoinPrizeResponse::class.java
        ) else null
    }

    override fun buildParams(): RequestParams {
        val params:RequestParams = RequestParams(false)
        params.addParam("userId", AccountUtil.getCurrentUserId())
        params.addParam("platform", "115")
        params.addParam("actId", actId)
        // Null tokens are sent as empty strings, so both keys are always present.
        params.addParam("wua", JsCommonBusiness.getWua() ?: "")
        params.addParam("miniWua", JsCommonBusiness.getMiniWua() ?: "")
        // The clock is divided down to whole seconds, so 1234567 ms is sent as "1234".
        params.addParam("timestamp", java.lang.String.valueOf(System.currentTimeMillis() / 1000))
        params.addParams(CommonParams.getGoldCoinPrizeParams())
        // Its return value is not used.
        NetworkParamKeys.getRequestTag(params)
        return params
    }

    override fun getMethod(): Int {
        return 1
    }
}
