/*
 * Posts a user's reading records to the readmark sync path of the aggregate servers and returns
 * whether the server accepted them. buildParams serializes each record with parseToJSON into one
 * JSON array string. It then adds the current user id, a fixed platform value, a timestamp in
 * seconds and the common parameters. parseData reads the reply.
 */
package com.norveza.readhistory

import android.text.TextUtils
import com.norveza.account2.AccountManagerProvider
import com.norveza.common.CommonParams
import com.norveza.common.UrlConstants
import com.norveza.controller.network.NetRequestTask
import com.norveza.controller.network.data.RequestParams
import com.norveza.controller.network.data.Result
import com.norveza.controller.network.utils.NetworkParamKeys
import com.norveza.database.model.DbUserInfo
import com.norveza.support.appconfig.AppConfigManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * 上报阅读历史task类
 */
class BookReadHistoryTask
/**
 * @param mList 上报的阅读记录
 */
    (private val mList: List<BookReadHistoryInfo>) : NetRequestTask<Boolean?>() {
    override fun getUrls(): Array<String> {
        return AppConfigManager.getServerUrls(
            "aggregate", UrlConstants.getReadmarkSyncPath()
        )
    }

    // Returns true only when the body is non-empty, status is 200 and data.isSuccess is true, so
    // {"status":200,"data":{"isSuccess":true}} gives true and any other status gives false.
    // Malformed JSON makes the JSONObject constructor throw JSONException.
    override fun parseData(string: String?, result: Result<Boolean?>): Boolean? {
        var resultBoolean = false
        if (!TextUtils.isEmpty(string)) {
            val jsonObject = JSONObject(string!!)
            val i = jsonObject.optInt("status")
            if (i == 200) {
                val data = jsonObject.optJSONObject("data")
                resultBoolean = data?.optBoolean("isSuccess") ?: false
            }
        }
        return resultBoolean
    }

    override fun buildParams(): RequestParams {
        val params = RequestParams(false)
        // The user id comes from the current account when the parameters are built, not from the
        // records.
        val info: DbUserInfo = AccountManagerProvider.getInstance().currentUser2
        params.addParam("userId", info.getUserId())
        val array = JSONArray()
        for (histroy in this.mList) {
            array.put(histroy.parseToJSON())
        }
        params.addParam("readMarks", array.toString())
        params.addParam("platform", "115")
        // Integer division drops the milliseconds, so 5999 ms becomes "5".
        params.addParam("timestamp", "" + System.currentTimeMillis() / 1000)
        params.addParams(CommonParams.getCommonParams(false, true))
        NetworkParamKeys.getRequestTag(params)
        return params
    }

    override fun getMethod(): Int {
        return 1
    }
}
