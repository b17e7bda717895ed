/*
 * Builds a recharge dialog's payment-mode list from JSON after the common DialogData fields and
 * sets type 2. Each chargeModes entry becomes a PayMode that also carries the one top-level
 * priceId, and the data is legal only when at least one mode was parsed.
 */
package com.norveza.operate.dialog

import com.norveza.bean.PayMode
import org.json.JSONObject

class RechargeDialogData : DialogData() {

    var mImageUrl: String? = null

    var mModeList: MutableList<PayMode>? = null

    override fun isDataLegal(): Boolean {
        return super.isDataLegal() && mModeList != null && mModeList!!.size > 0
    }

    override fun parse(rechargeDataObject: JSONObject) {
        super.parse(rechargeDataObject)
        /*
        ｛
            "imgUrl":"",
            "priceId":"12345",
            "chargeModes":[
                {
                    "modeId":"456"，
                    "name":"1阿里支付”，
                    "selected":1   //0:不选中，1:选中，默认充值方式
                }, {
                    "modeId":"449"，
                    "name":"微信支付"，
                    "selected":0   //0:不选中，1:选中，默认充值方式
                }
            ]
        ｝
        */
        setMType(2)
        mImageUrl = rechargeDataObject.optString("imgUrl")
        // Read once and copied into every PayMode, so all modes share the same price id.
        val priceId = rechargeDataObject.optString("priceId")

        val payModesJsonArray = rechargeDataObject.optJSONArray("chargeModes")
        val payModeCounts = payModesJsonArray?.length() ?: 0
        if (payModeCounts <= 0) {
            return
        }

        // Stays null when chargeModes is missing or empty, which makes isDataLegal false.
        mModeList = mutableListOf()
        for (i in 0 until payModeCounts) {
            val payModeJson = payModesJsonArray?.optJSONObject(i)
            if (payModeJson != null) {
                val modeId = payModeJson.optString("modeId")
                val modeName = payModeJson.optString("name")
                val selected = payModeJson.optInt("selected")
                val payMode = PayMode()
                payMode.setModeId(modeId)
                payMode.setModeName(modeName)
                payMode.setPriceId(priceId)
                // Only a selected value of exactly 1 checks a mode; 0, a missing key or any other
                // number leaves it unchecked, and several entries can be checked at once.
                payMode.setChecked(selected == 1)
                // The has check sets rate only when the key exists; otherwise PayMode keeps its
                // own default.
                if (payModeJson.has("rate")) {
                    payMode.setRate(payModeJson.optInt("rate"))
                }
                mModeList!!.add(payMode)
            }
        }
    }
}
