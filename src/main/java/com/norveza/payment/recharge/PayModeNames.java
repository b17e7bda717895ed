/*
 * Turns a mode id into a name: "1" gives "alipay", "4" gives "wechat" and "9" gives "huabei",
 * while null, empty or any other id gives an empty string.
 */
package com.norveza.payment.recharge;

import android.text.TextUtils;

public class PayModeNames {

    public static String toPayModeName(String modeId) {
        if (TextUtils.isEmpty(modeId)) {
            return "";
        }
        if (modeId.equals("1")) {
            return "alipay";
        } else if (modeId.equals("4")) {
            return "wechat";
        } else if (modeId.equals("9")) {
            return "huabei";
        }
        return "";
    }

}
