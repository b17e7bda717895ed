/*
 * Fetches reading-reward resources for a book from the "aggregate" server as encrypted, retryable
 * requests: one for the reading welfare notice, one for the download notice. Each public method
 * takes the first configured server URL, adds a seconds timestamp, the current user id and a
 * params JSON string built by its private helper, then hands the typed callback to dispatch. Each
 * helper nests the bookId under one resource key inside "resources", and that key selects which
 * response field Gson fills.
 */
package com.norveza.reader.goldcoin

import com.norveza.account2.AccountUtil
import com.norveza.common.UrlConstants
import com.norveza.controller.network.NetFacade
import com.norveza.controller.network.typedcallback.TypedCallback
import com.norveza.reader.goldcoin.ReadRewardDownloadResponse
import com.norveza.support.appconfig.AppConfigManager

import org.json.JSONObject

/**
 * Holds no state; every call builds a fresh task, so the two requests can be made in any order.
 */
class ReadRewardModel {
    companion object {
        /**
         * 请求阅读资源和数据（金币阅读激励）
         */
        fun requestReadReward(
            bookId: String,
            callback: TypedCallback<ReadRewardResponse>
        ) {
            val uid = AccountUtil.getCurrentUserId()
            val urls = AppConfigManager.getServerUrls("aggregate", "/api/render/load/resource")
            // Only the first URL is used; any further configured URLs are ignored.
            val baseUrl: String = if (urls != null && urls.isNotEmpty()) urls[0] else ""

            NetFacade.createTask(baseUrl)
                .addParam("timestamp", (System.currentTimeMillis() / 1000).toString())
                .addParam("userId", uid)
                .addParam("params", buildReadRewardParams(bookId))
                .setRetryable(true)
                .setEncrypted(true)
                .dispatch(callback)
        }

        /**
         * 构建params参数
         */
        private fun buildReadRewardParams(bookId: String): String {
            val bookIdObj = JSONObject()
            bookIdObj.put("bookId", bookId)

            val resourcesObj = JSONObject()
            // The key must match the @SerializedName on ReadRewardResponse, or Gson leaves
            // norvezaReadingWelfareNotice null.
            resourcesObj.put("NorvezaReadingWelfareNotice", bookIdObj)

            val paramsObj = JSONObject()
            paramsObj.put("resources", resourcesObj)

            // For bookId "42" this yields
            // {"resources":{"NorvezaReadingWelfareNotice":{"bookId":"42"}}}.
            return paramsObj.toString()
        }

        /**
         * 请求奖励下载
         */
        fun requestRewardDownload(
            bookId: String,
            callback: TypedCallback<ReadRewardDownloadResponse>
        ) {
            val uid = AccountUtil.getCurrentUserId()
            // The path comes from UrlConstants here, while requestReadReward uses a literal path.
            val urls = AppConfigManager.getServerUrls("aggregate", UrlConstants.getReaderResourcePath())
            val baseUrl: String = if (urls != null && urls.isNotEmpty()) urls[0] else ""

            NetFacade.createTask(baseUrl)
                .addParam("timestamp", (System.currentTimeMillis() / 1000).toString())
                .addParam("userId", uid)
                .addParam("params", buildRewardDownloadParams(bookId))
                .setRetryable(true)
                .setEncrypted(true)
                .dispatch(callback)
        }

        /**
         * 构建奖励下载的params参数
         */
        private fun buildRewardDownloadParams(bookId: String): String {
            val bookIdObj = JSONObject()
            bookIdObj.put("bookId", bookId)

            val resourcesObj = JSONObject()
            // Must equal the @SerializedName on ReadRewardDownloadResponse, or its field stays
            // null.
            resourcesObj.put("NorvezaReadDownLoadNotice", bookIdObj)

            val paramsObj = JSONObject()
            paramsObj.put("resources", resourcesObj)

            return paramsObj.toString()
        }
    }
}
