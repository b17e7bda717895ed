/*
 * Implements PathFetcher over the network. The params object is serialized and posted to the
 * server URLs configured for "aggregate" and the given path, together with the user ID, a
 * timestamp in seconds and an isNewUser header. The request is encrypted, cacheable and retried
 * once. The reply must carry status "200" and a data object, and that data object is what the call
 * returns.
 */
package com.norveza.operation

import com.bravadex.android.gaea.core.ServiceManager
import com.bravadex.android.utils.CommonUtils
import com.bravadex.android.utils.SharedPrefsUtils
import com.norveza.controller.account.user.AccountService
import com.norveza.controller.network.NetFacade
import com.norveza.controller.network.builder.PostRequest
import com.norveza.operation.core.PathFetcher
import com.norveza.support.appconfig.AppConfigManager

import java.io.IOException

import org.json.JSONObject

class NorvezaFetcher : PathFetcher {

    companion object {
        private const val OPERATE_PATH = "/jsan/render/load/resource/app"
    }

    override fun fetch(params: JSONObject): JSONObject {
        return fetch(params, OPERATE_PATH)
    }

    override fun fetch(params: JSONObject, path: String): JSONObject {
        try {
            // This reads 0 when the preference is unset.
            val isNewUser =
                SharedPrefsUtils.getInt2("is_new_user", "key_new_user", 0).toString()
            val postRequest = NetFacade.createTaskFromUrls(
                AppConfigManager.getServerUrls("aggregate", path)
            )
            val account: AccountService = ServiceManager.getService(AccountService::class.java)
            val httpResult = postRequest
                .addParam("userId", account.getUserID() ?: "")
                .addParam("timestamp", CommonUtils.currentTimeSeconds().toString())
                .addParam("params", params.toString())
                .setRetryCount(1)
                .setRetryable(true)
                .addHeaderLegacy("isNewUser", isNewUser)
                .setEncrypted(true)
                .setCacheable(true)
                .executeObject()
            val jsonStr = httpResult.originJson
            if (jsonStr.isNullOrEmpty()) {
                throw NullPointerException("jsonStr == null!")
            }
            val jo = JSONObject(jsonStr)
            // optString also turns a numeric 200 into "200", so both forms pass.
            if (jo.optString("status") != "200") {
                throw IOException("status != 200")
            }

            return jo.optJSONObject("data") ?: throw NullPointerException("data == null!")
        } catch (e: Exception) {
            // Every failure, including the NullPointerExceptions thrown above, leaves as an
            // IOException that wraps the cause.
            throw IOException(e)
        }

    }
}
