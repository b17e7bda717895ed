/*
 * Holds bookstore tab data parsed from JSON: parse reads the timestamp and hands the text of the
 * "category" array to BookStoreTabUtils.
 */
package com.norveza.operation.beans

import com.norveza.bookstore.BookStoreTabUtils
import com.norveza.browser.TabInfo

import java.util.ArrayList

import org.json.JSONObject

class BookStoreTabInfo {

    var tabInfos: List<TabInfo>? = null
        get() {
            // Reads of tabInfos never return null, because an unset or null list reads as a fresh
            // empty list.
            return if (field == null)
                ArrayList()
            else
                field
        }

    var timestamp: Long = 0 // 数据更新事件戳
    
    companion object {

        fun parse(jo: JSONObject): BookStoreTabInfo {
            val info = BookStoreTabInfo()
            info.timestamp = jo.optLong("timestamp")

            jo.optJSONArray("category")?.let {
                info.tabInfos = BookStoreTabUtils.parseTabInfoList(it.toString())
            }

            return info
        }
    }

}
