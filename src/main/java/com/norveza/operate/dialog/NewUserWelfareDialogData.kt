/*
 * Reads a new-user welfare dialog's texts, jump target and custom-button options from top-level
 * JSON keys after the common DialogData fields, then sets type 6. Missing strings become empty,
 * missing flags false and preAction 0, so none of these fields is null after parse.
 */
package com.norveza.operate.dialog

import org.json.JSONObject

/** 新用户福利弹窗数据 */
class NewUserWelfareDialogData : DialogData() {

    var jumpUrl: String? = null
    var gold: String? = null
    var price: String? = null
    var btnTitle: String? = null
    var descContentTop: String? = null
    var descContentBottom: String? = null
    var btnImageUrl: String? = null
    var isShowBtn: Boolean? = null
    var isMotion: Boolean? = null
    var preAction: Int? = null

    override fun parse(jsonObject: JSONObject) {
        super.parse(jsonObject)
        setMType(6)
        jumpUrl = jsonObject.optString("jumpUrl")
        gold = jsonObject.optString("goldText")
        price = jsonObject.optString("moneyText")
        // JSON keys differ from field names: gold reads goldText, price reads moneyText and
        // btnTitle reads goldBtnTitle.
        btnTitle = jsonObject.optString("goldBtnTitle")
        descContentTop = jsonObject.optString("descContentTop")
        descContentBottom = jsonObject.optString("descContentBottom")

        // 可自定义按钮的相关属性
        btnImageUrl = jsonObject.optString("btnImgUrl") //可自定义按钮的图片
        isShowBtn = jsonObject.optBoolean("isShowBtn") //是否显示默认按钮
        isMotion = jsonObject.optBoolean("isMotion") //是否需要动效
        preAction = jsonObject.optInt("preAction") // 按钮预处理
    }
}
