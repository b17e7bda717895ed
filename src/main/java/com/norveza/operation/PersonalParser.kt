/*
 * Builds PersonalItem entries from the "list" array of a JSON object, one per object element.
 * Every item except the one keyed "2" then goes through updateItemState, which compares its update
 * flag with a flag stored for the current user and sets its type.
 */
package com.norveza.operation

import android.text.TextUtils
import com.norveza.account2.AccountUtil
import com.norveza.common.utils.AppPrefs
import com.norveza.personal.ItemType
import com.norveza.personal.PersonalItem
import org.json.JSONArray
import org.json.JSONObject

class PersonalParser {

    fun parse(jo: JSONObject): List<PersonalItem> {
        val list: MutableList<PersonalItem> = java.util.ArrayList()
        try {
            val jsonArray: JSONArray? = jo.optJSONArray("list")
            if (jsonArray != null) {
                val length = jsonArray.length()
                for (i in 0..<length) {
                    jsonArray.optJSONObject(i)?.let { jsonObject ->
                        val item = PersonalItem()
                        // The item is added before its fields are set, so if a later step throws,
                        // the partly filled item still stays in the returned list.
                        list.add(item)
                        item.id = jsonObject.optString("key")
                        item.setTitle(jsonObject.optString("title"))
                        item.setUrl(jsonObject.optString("routeUrl"))
                        item.updateFlag = jsonObject.optInt("updateFlag")
                        item.setSortOrder(jsonObject.optInt("preAction"))
                        item.setEnabled(true)
                        if (!TextUtils.equals("2", item.id)) {
                            updateItemState(item)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // malformed data: return the items parsed so far
        }
        return list
    }

    private fun updateItemState(item: PersonalItem) {
        // A missing updateFlag reads as 0 through optInt, so that item skips the hidden check.
        if (item.getUpdateFlag() > 0) {
            if (!TextUtils.isEmpty(item.getId())) {
                val flag = AppPrefs.getPersonalListDataUpdateFlag(AccountUtil.getCurrentUserId() + item.getId(), 0)
                // The item is hidden when the incoming flag is greater than the stored one. For
                // example, 3 against a stored 2 gives true, and with nothing stored, any flag
                // above 0 hides it.
                item.setHidden(item.getUpdateFlag() > flag)
            }
        }
        // This runs whatever the flag is, so every item that reaches here ends up BYPASSED.
        item.setType(ItemType.BYPASSED)
    }
}
