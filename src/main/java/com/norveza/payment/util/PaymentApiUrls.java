/*
 * Returns two fixed relative request paths as constant strings, with no host or parameters.
 */
package com.norveza.payment.util;

public class PaymentApiUrls {
    public static String getVipCouponMatchPath() {
        return "/api/jspend/andapi/vipcoupon/match";
    }

    public static String getMonthBuyPath() {
        return "/api/vip/andapi/month/buy";
    }
}
