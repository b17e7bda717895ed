package com.norveza.reader.freead

import com.norveza.operation.ACTION_READER_AD_PLACEHOLDER
import com.norveza.operation.ACTION_READER_BANNER_PLACEHOLDER
import com.norveza.operation.Opera
import com.norveza.operation.core.Action
import org.json.JSONException
import org.json.JSONObject

/**
 * 免广告时阅读页广告位的占位：运营下发（首页运营请求一并拉取并缓存）的图片、跳转链接和文案。
 * 没有下发时为 null，调用方用内置的默认图。
 */
class FreeAdPlaceHolderProvider {

    class FreeAdAdPlaceHolder(
        val imageUrl: String?,
        val routeUrl: String?,
        val title: String?,
        val desc: String?,
        val btnText: String?
    )

    companion object {

        /** 阅读页信息流 / 章末广告位的占位（NorvezaReaderAdPlaceHolderInfo） */
        fun getPlaceHolder(): FreeAdAdPlaceHolder? = load(ACTION_READER_AD_PLACEHOLDER)

        /** 阅读页 banner 广告位的占位（NorvezaReaderBannerPlaceHolderInfo） */
        fun getFreeAdPlaceHolder(): FreeAdAdPlaceHolder? = load(ACTION_READER_BANNER_PLACEHOLDER)

        private fun <T> load(action: Action<T>): FreeAdAdPlaceHolder? {
            val json = Opera.cacheManager.load(action).first ?: return null
            val jo = try {
                JSONObject(json)
            } catch (e: JSONException) {
                return null
            }
            return FreeAdAdPlaceHolder(jo.optString("imageUrl"), jo.optString("routeUrl"),
                jo.optString("title"), jo.optString("desc"), jo.optString("btnText"))
        }
    }
}
