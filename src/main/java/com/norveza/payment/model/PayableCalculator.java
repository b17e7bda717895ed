/*
 * Decides whether a purchase can be paid from available coupons, encoding the answer in a
 * PayableResult as payable state 1 (enough) or 3 (not enough). calculateOrderPayable parses the
 * order price and the allowance text, then either returns 1 directly or delegates to
 * calculatePayable.
 */
package com.norveza.payment.model;

import com.bravadex.android.utils.NumberUtils;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;

public class PayableCalculator {
    /**
     * 计算批量/按本支付时的可支付状态
     * @param vipCouponCnt 图书可用甜券数
     * @param allowance 可用甜券数
     * @param needAllowance 本次购买甜券数
     * @return 可支付结果
     */
    public static PayableResult calculatePayable(float vipCouponCnt, float allowance, float needAllowance) {
        PayableResult result = new PayableResult();
        // Example: vipCouponCnt 2 and allowance 3 give 5, so needAllowance 5 yields 1 and 6 yields
        // 3.
        if (isPayable(vipCouponCnt, allowance, needAllowance)) {
            result.setPayable(1);
        } else {
            result.setPayable(3);
        }
        return result;
    }

    /**
     * Equality counts as enough, since the comparison is >=.
     */
    public static boolean isPayable(float vipCouponCnt, float allowance, float needAllowance) {
        float total = vipCouponCnt + allowance;
        return total >= needAllowance;
    }

    public static PayableResult calculateOrderPayable(OrderInfo orderInfo, String allowance) {
        float allowanceFloat = NumberUtils.parseFloatOrZero(allowance);
        float orderPriceFloat = NumberUtils.parseFloatOrZero(orderInfo.getPrice());

        // Orders using book benefits, or non-batch orders with chapter benefits left, are payable
        // without comparing amounts.
        if (orderInfo.isUseBookBenefitsBuy() || (orderInfo.getChapterBenefitsCnt() > 0 && !orderInfo.isBatchBuyBook())) {
            // 直接返回可支付
            PayableResult result = new PayableResult();
            result.setPayable(1);
            return result;
        } else {
            // The parsed allowance is the first sum term with 0 as the second, so it alone is
            // compared with the price; allowance "10" against price "12.5" gives 3.
            return calculatePayable(allowanceFloat, 0, orderPriceFloat);
        }
    }
}
