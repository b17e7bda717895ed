/*
 * Fetches the current gold-coin task state from an "aggregate" server URL built from app config,
 * sending only the shared task-state parameters. The presenter runs it synchronously through
 * netData on its own executor thread and reads result.data. Parsing goes through parseResponse,
 * which maps the JSON body onto GoldCoinTaskStateResponse.
 */
package com.norveza.reader.goldcoin

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.norveza.common.CommonParams
import com.norveza.common.UrlConstants
import com.norveza.controller.network.NetRequestTask
import com.norveza.controller.network.data.RequestParams
import com.norveza.controller.network.data.Result
import com.norveza.controller.network.utils.NetworkParamKeys
import com.norveza.support.appconfig.AppConfigManager

class GoldCoinTaskStateTask : NetRequestTask<GoldCoinTaskStateResponse?>() {

    override fun parseData(
        s: String?,
        result: Result<GoldCoinTaskStateResponse?>?
    ): GoldCoinTaskStateResponse? {
        // An empty body gives null, and the presenter treats that as no update.
        return parseResponse(s, result)
    }

    override fun getUrls(): Array<String?> {
        return AppConfigManager.getServerUrls("aggregate", UrlConstants.getPendantInfoPath());
    }

    protected fun parseResponse(
        s: String?,
        result: Result<GoldCoinTaskStateResponse?>?
    ): GoldCoinTaskStateResponse? {
        // Fields are filled by name from the JSON, and missing ones keep their defaults: 0 for
        // numbers and null for strings.
        return if (!TextUtils.isEmpty(s)) JSON.parseObject(s, GoldCoinTaskStateResponse::class.java) else null
    }

    override fun buildParams(): RequestParams {
        val params:RequestParams = RequestParams(false)
        params.addParams(CommonParams.getGoldCoinTaskStateParams())
        // As in GoldCoinPrizeTask, the return value is not used.
        NetworkParamKeys.getRequestTag(params)
        return params
    }

    /**
     * Uses the same method code as GoldCoinPrizeTask.
     */
    override fun getMethod(): Int {
        return 1
    }
}
