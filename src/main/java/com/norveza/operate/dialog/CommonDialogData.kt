/*
 * Data for type-1 image dialogs. A missing imgUrl parses to an empty string, which makes
 * isDataLegal false.
 */
package com.norveza.operate.dialog

import android.text.TextUtils
import org.json.JSONObject

class CommonDialogData() : DialogData() {

    var imageUrl: String? = null
    var jumpUrl: String? = null

    override fun isDataLegal(): Boolean {
        return super.isDataLegal() && !TextUtils.isEmpty(imageUrl)
    }

    override fun parse(jsonObject: JSONObject) {
        super.parse(jsonObject)
        mType = 1
        imageUrl = jsonObject.optString("imgUrl")
        jumpUrl = jsonObject.optString("jumpUrl")
    }
}
