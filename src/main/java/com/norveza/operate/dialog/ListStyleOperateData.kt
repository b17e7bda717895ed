/*
 * Parses a list-style operational dialog from JSON into flat, nullable style fields and a list of
 * items, after the common fields read by DialogData.parse. parse reads a "style" object whose
 * sub-objects (header, title, button, tip, background, content) each fill their own field group
 * only when present, and absent groups keep null. The data is legal only when the base check
 * passes and the content list produced at least one item, so parse must run before isDataLegal.
 */
package com.norveza.operate.dialog

import com.norveza.bean.ListStyleItem
import org.json.JSONObject

class ListStyleOperateData : DialogData() {

    var headerTitle: String? = null
    var headertitleImgUrl: String? = null
    var headertitlefontColor: String? = null
    var headertitleFontSize: Int? = null

    var title: String? = null
    var fontColor: String? = null
    var fontSize: Int? = null

    var titleColor: String? = null
    var titleFontSize: Int? = null

    var descTitle: String? = null
    var descFontColor: String? = null
    var descFontSize: Int? = null

    var positiveTitle: String? = null
    var positiveFontSize: Int? = null
    var positiveFontColor: String? = null
    var positiveColorFrom: String? = null
    var positiveColorTo: String? = null
    var positiveRadius: Int? = null
    var positiveSchema: String? = null

    /**
     * Stays null unless contentStyle has a non-empty contentList; it can end up empty if no array
     * entry is a JSON object, which isDataLegal rejects.
     */
    var mListStyleOperate: MutableList<ListStyleItem>? = null

    var bgImgUrl: String? = null
    var bgColorFrom: String? = null
    var bgColorTo: String? = null
    var bgIsRadius: Boolean? = null

    var contentListItemImage: String? = null
    var contentListFontSize: Int? = null
    var contentLIstFontColor: String? = null

    override fun isDataLegal(): Boolean {
        // A null list and an empty list both fail; one item is enough.
        return super.isDataLegal() && mListStyleOperate != null && mListStyleOperate!!.size > 0
    }

    override fun parse(jsonObject: JSONObject) {
        super.parse(jsonObject)
        // Called after super.parse, so this type replaces whatever the base parse may have set.
        setMType(5)
        // 头部大标题
        val mStyle = jsonObject.optJSONObject("style")
        if (mStyle != null) {

            val headerStyle = mStyle.optJSONObject("headerStyle")
            if (headerStyle != null) {
                // Once the sub-object exists, missing keys become empty strings and zero (org.json
                // opt defaults), not null, so null in a group means the whole sub-object was
                // absent.
                headerTitle = headerStyle.optString("title")
                headertitleImgUrl = headerStyle.optString("imgUrl")
                headertitlefontColor = headerStyle.optString("fontColor")
                headertitleFontSize = headerStyle.optInt("fontSize")
            }

            val titleStyle = mStyle.optJSONObject("titleStyle")
            if (titleStyle != null) {
                title = titleStyle.optString("title")
                fontColor = titleStyle.optString("fontColor")
                fontSize = titleStyle.optInt("fontSize")

                // titleColor and titleFontSize come from the same titleStyle object as title,
                // fontColor and fontSize, under different keys.
                titleColor = titleStyle.optString("titleColor")
                titleFontSize = titleStyle.optInt("titleFontSize")
            }

            // 按钮样式
            val btnStyle = mStyle.optJSONObject("btnStyle")
            if (btnStyle != null) {
                val positiveStyle = btnStyle.optJSONObject("positiveStyle")
                if (positiveStyle != null) {
                    positiveTitle = positiveStyle.optString("title")
                    positiveFontSize = positiveStyle.optInt("fontSize")
                    positiveFontColor = positiveStyle.optString("fontColor")
                    positiveColorFrom = positiveStyle.optString("colorFrom")
                    positiveColorTo = positiveStyle.optString("colorTo")
                    positiveRadius = positiveStyle.optInt("radius")
                    positiveSchema = positiveStyle.optString("schema")
                }
            }

            // 底部按钮描述
            val tipStyle = mStyle.optJSONObject("tipStyle")
            if (tipStyle != null) {
                descTitle = tipStyle.optString("title")
                descFontSize = tipStyle.optInt("fontSize")
                descFontColor = tipStyle.optString("fontColor")
            }

            // 背景图片
            val backgroundStyle = mStyle.optJSONObject("backgroundStyle")
            if (backgroundStyle != null) {
                bgImgUrl = backgroundStyle.optString("imgUrl")
                bgColorFrom = backgroundStyle.optString("colorFrom")
                bgColorTo = backgroundStyle.optString("colorTo")
                // optBoolean yields false when isRadius is missing or cannot be read as a boolean.
                bgIsRadius = backgroundStyle.optBoolean("isRadius")
            }

            val contentStyle = mStyle.optJSONObject("contentStyle")
            if (contentStyle != null) {

                contentListItemImage = contentStyle.optString("itemImg")
                contentListFontSize = contentStyle.optInt("fontSize")
                contentLIstFontColor = contentStyle.optString("fontColor")

                val infoJsonArray = contentStyle.optJSONArray("contentList")
                val listInfoCount = infoJsonArray?.length() ?: 0
                // Returning ends parse, but contentList is the last thing read, so no other group
                // is skipped; mListStyleOperate stays null.
                if (listInfoCount <= 0) {
                    return
                }
                mListStyleOperate = mutableListOf()
                for (i in 0 until listInfoCount) {
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array; e.g. three entries with one plain string give two items.
                    val listStyleItem = infoJsonArray?.optJSONObject(i)
                    if (listStyleItem != null) {
                        val style_title = listStyleItem.optString("title")
                        val subTitle = listStyleItem.optString("subTitle")
                        val styleItemFontColor = listStyleItem.optString("fontColor")
                        val styleItemImg = listStyleItem.optString("itemImg")
                        // 列表
                        val item = ListStyleItem()
                        item.setText(style_title)
                        // subTitle is stored through setDay and fontColor through setColor.
                        item.setDay(subTitle)
                        item.setColor(styleItemFontColor)
                        item.setImg(styleItemImg)

                        mListStyleOperate!!.add(item)
                    }
                }

            }
        }
    }
}
