/*
 * Lenient number helpers: empty or unparsable input gives a caller default or zero instead of
 * throwing, and floats are rounded half-up through BigDecimal.
 */
package com.bravadex.android.utils;

import android.text.TextUtils;

import java.math.BigDecimal;

public class NumberUtils {

    public static int parseInt(String s, int defaultInt) {
        if (TextUtils.isEmpty(s)) {
            return defaultInt;
        }
        try {
            // Accepts only plain decimal integers in int range, so "12.5" or "3000000000" give
            // defaultInt.
            return Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultInt;
        }
    }


    /**
     * 四舍五入
     */
    public static float roundFloat(float number, int scale) {
        // BigDecimal keeps the float's exact binary value. 2.675f is slightly below 2.675, so it
        // rounds to 2.67 at scale 2.
        BigDecimal bigDecimal = new BigDecimal(number);
        return bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }


    public static float parseFloatOrZero(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0.0f;
        }
        try {
            return Float.parseFloat(s);
        } catch (Exception e) {
            return 0.0f;
        }
    }

}
