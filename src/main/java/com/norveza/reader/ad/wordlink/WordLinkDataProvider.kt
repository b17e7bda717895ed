/*
 * Holds word-link data as process-wide state in a companion object and turns it into lookup maps
 * and reporting URLs. saveWordLinkData stores the received data, rebuilds the id-keyed item and
 * text maps, and persists the timestamp and both reporting links to SharedPreferences. The map and
 * URL getters read that shared state, so they return empty results until saveWordLinkData has run
 * with non-null data. Device identifiers are attached in two ways: to reporting links as separate
 * query parameters on each request, and to jump and link URLs as one ext parameter when the maps
 * are built.
 */
package com.norveza.reader.ad.wordlink

import com.bravadex.android.utils.CommonUtils
import com.bravadex.android.utils.SharedPrefsUtils
import com.bravadex.athena.DataObject
import com.norveza.browser.BrowserConfig
import com.norveza.common.CommonParams
import com.norveza.operation.beans.WordLinkData
import com.norveza.operation.beans.WordLinkItem
import com.norveza.security.Md5Util
import com.norveza.support.global.app.AppConfig
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class WordLinkDataProvider {
    companion object {
        private const val PLATFORM_AND = "2"
        private const val URL_KEY_PLATFORM = "a2"
        private const val URL_KEY_IMEI_MD5 = "a5"
        private const val URL_KEY_OAID = "a6"
        private const val URL_KEY_UA = "a8"
        private const val URL_KEY_TIMESTAMP = "a9"
        private const val UR_JUMP_KEY = "ext"
        private const val URL_JUMP_KEY_IMEI = "a"
        private const val URL_JUMP_KEY_OAID = "d"
        private const val FILE_NAME_WORD_LINK = "file_name_word_link"
        private const val SP_FILE_NAME_WORD_LINK = "sp_file_name_word_link"
        private const val SP_KEY_UPDATE_TIME_WORD_LINK = "key_update_time"
        private const val SP_KEY_EXPOSURE_LINK = "key_exposure_link"
        private const val SP_KEY_CLICK_LINK = "key_click_link"

        /**
         * 词链上报资源 有更新
         */
        private const val RESOURCE_STATE_UPDATE = "update"

        /**
         * 删除词链
         */
        private const val RESOURCE_STATE_DELETE = "delete"

        /**
         * 词链资源没有更新
         */
        private const val RESOURCE_STATE_NO_UPDATE = "noUpdate"
        /*-------------------------词链相关数据-------------------------------*/
        private var sWordLinkData: WordLinkData? = null
        /**
         * Keyed by the same sequential id as sWordLinkTextMap, so the word at id n has its URLs at
         * id n.
         */
        private var sWordLinkItemMap = HashMap<Int, WordLinkItem>()
        private var sWordLinkTextMap = HashMap<Int, String>()
        private var sWordLinkList = ArrayList<DataObject.AthObjTextDecorater>()
        private val sLoadingData = AtomicBoolean()

        /*-------------------------词链请求、上报相关-------------------------------*/
        fun getExposureLinkUrl(): String {
            // Parameters are added on every call, so a9 holds the call time rather than the save
            // time; returns an empty string when no data is saved or the link is null or empty.
            return appendCommonParams(sWordLinkData?.exposureLink)
        }

        fun getClickLinkUrl(): String {
            return appendCommonParams(sWordLinkData?.clickLink)
        }

        private fun appendCommonParams(url: String?): String {
            if (url == null || url.isEmpty()) {
                return ""
            }
            var updateUrl = CommonUtils.updateUrlParam(
                url,
                URL_KEY_PLATFORM,
                PLATFORM_AND
            )
            // “a5”参数，imei加密
            val imei = CommonParams.getImei()
            // The IMEI is hashed as received, unlike buildExtParams which uppercases it first; a
            // null hash is sent as an empty value.
            if (!imei.isNullOrEmpty()) {
                val a5 = Md5Util.md5(imei)
                updateUrl = CommonUtils.updateUrlParam(updateUrl, URL_KEY_IMEI_MD5, a5 ?: "")
            }

            // “a6”参数，oaid
            val oaid = CommonParams.getOaid()
            if (!oaid.isNullOrEmpty()) {
                updateUrl = CommonUtils.updateUrlParam(updateUrl, URL_KEY_OAID, oaid)
            }

            // ua参数
            val userAgent = BrowserConfig.getUserAgent()
            if (!userAgent.isNullOrEmpty()) {
                updateUrl = CommonUtils.updateUrlParam(updateUrl, URL_KEY_UA, userAgent)
            }

            // “a9”参数，时间戳
            val timestamp = System.currentTimeMillis() / 1000
            updateUrl = CommonUtils.updateUrlParam(updateUrl, URL_KEY_TIMESTAMP, timestamp.toString())
            return updateUrl
        }

        /*-------------------------词链保存、有urlEncode编码-------------------------------*/
        fun saveWordLinkData(data: WordLinkData?) {
            // Assigned before the null check, so passing null clears the reporting links while the
            // previous maps and stored preferences stay as they were.
            sWordLinkData = data
            if (data != null && sWordLinkData != null) {
                buildWordLinkMaps(data)
                // Only the timestamp and the two reporting links are persisted; the words and
                // their URLs exist in memory only.
                SharedPrefsUtils.putLong(
                    SP_FILE_NAME_WORD_LINK,
                    SP_KEY_UPDATE_TIME_WORD_LINK,
                    data.timestamp
                )
                SharedPrefsUtils.putString(
                    SP_FILE_NAME_WORD_LINK,
                    SP_KEY_EXPOSURE_LINK,
                    data.exposureLink
                )
                SharedPrefsUtils.putString(
                    SP_FILE_NAME_WORD_LINK,
                    SP_KEY_CLICK_LINK,
                    data.clickLink
                )
            }
        }

        /**
         * Returns the live map, not a copy, so callers see later rebuilds and any change they make
         * alters this provider's state.
         */
        fun getWordLinkItemMap(): HashMap<Int, WordLinkItem> {
            return sWordLinkItemMap
        }

        fun getWordLinkTextMap(): HashMap<Int, String> {
            return sWordLinkTextMap
        }

        /**
         * Ids restart at 0 on each build and run across all items: an item with two words followed
         * by one with a single word gives ids 0 and 1 for the first item's URLs and id 2 for the
         * second's.
         */
        private fun buildWordLinkMaps(data: WordLinkData?) {
            getWordLinkItemMap().clear()
            getWordLinkTextMap().clear()
            sWordLinkList.clear()
            val linkItemList = data?.list ?: emptyList()
            var id = 0
            for (linkItem in linkItemList) {
                // An item with a null wordBag contributes nothing and consumes no id.
                val wordBagList = linkItem.wordBag ?: emptyList()
                for (wordBag in wordBagList) {
                    // 词包+词链保存
                    val newLinkItem = WordLinkItem(
                        appendEncodedExtParam(linkItem.jumpUrl),
                        appendExtParam(linkItem.link),
                        null
                    )
                    getWordLinkItemMap()[id] = newLinkItem
                    getWordLinkTextMap()[id] = wordBag
                    // 高亮显示数据
                    val obj = DataObject.AthObjTextDecorater()
                    obj.text = wordBag
                    obj.textId = id.toLong()
                    sWordLinkList.add(obj)
                    id++
                }
            }
        }

        /*-------------------------词链解析-------------------------------*/
        /**
         * URL编码版本
         */
        private fun appendEncodedExtParam(url: String?): String {
            if (url == null || url.isEmpty()) {
                return ""
            }
            val params = buildExtParams()
            // Without IMEI or OAID the URL is returned unchanged.
            if (params.isEmpty()) {
                return url
            }
            var resultUrl = url
            try {
                // The params are encoded here and then again inside the whole suffix, which is
                // appended directly to the URL: params a=X&d=Y become
                // %26ext%3Da%253DX%2526d%253DY.
                val encoderParam = URLEncoder.encode(params, "UTF-8")
                resultUrl = url + URLEncoder.encode("&$UR_JUMP_KEY=$encoderParam", "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                if (AppConfig.DEBUG) {
                    e.printStackTrace()
                }
            }
            return resultUrl
        }

        /**
         * URL非编码版本
         */
        private fun appendExtParam(url: String?): String {
            if (url == null || url.isEmpty()) {
                return ""
            }
            val params = buildExtParams()
            if (params.isEmpty()) {
                return url
            }
            var resultUrl = url
            try {
                // Unlike the encoded version, ext is set as a query parameter through
                // CommonUtils.updateUrlParam.
                resultUrl = CommonUtils.updateUrlParam(url, UR_JUMP_KEY, params)
            } catch (e: UnsupportedEncodingException) {
                if (AppConfig.DEBUG) {
                    e.printStackTrace()
                }
            }
            return resultUrl
        }

        /**
         * Returns an empty string when neither identifier is available, otherwise a=<MD5 of the
         * IMEI uppercased in the default locale>, d=<OAID>, or both joined by &.
         */
        private fun buildExtParams(): String {
            var params = ""
            val imei: String? = CommonParams.getImei()
            if (!imei.isNullOrEmpty()) {
                val imeiMd5 = Md5Util.md5(imei.uppercase(Locale.getDefault())) ?: ""
                params = "$URL_JUMP_KEY_IMEI=$imeiMd5"
            }
            val oaid: String? = CommonParams.getOaid()
            if (!oaid.isNullOrEmpty()) {
                if (params.isNotEmpty()) {
                    params += "&"
                }
                params += "$URL_JUMP_KEY_OAID=$oaid"
            }
            return params
        }
    }
}
