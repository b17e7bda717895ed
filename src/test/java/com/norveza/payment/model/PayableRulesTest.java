package com.norveza.payment.model;

import static org.junit.Assert.assertEquals;

import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.payment.bean.OrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When the pay dialog lets an order be paid (1) or turns the button to recharge (3). */
@RunWith(RobolectricTestRunner.class)
public class PayableRulesTest {

    private static OrderInfo order(String price) {
        OrderInfo order = new OrderInfo();
        order.setPrice(price);
        return order;
    }

    private static MemberBenefitsInfo chapterBenefits(int total) {
        MemberBenefitsInfo benefits = new MemberBenefitsInfo();
        benefits.setSupportBenefit(true);
        benefits.setBenefitsType(MemberBenefitsInfo.BENEFITS_TYPE_CHAPTER);
        benefits.setChapterBenefitTotal(total);
        return benefits;
    }

    @Test
    public void balanceAndBeansArePooledAgainstThePrice() {
        assertEquals(1, PayableCalculator.calculatePayable(10, 5, 15).getPayable());
        assertEquals(3, PayableCalculator.calculatePayable(10, 4, 15).getPayable());
    }

    @Test
    public void orderNeedsTheBalanceToCoverItsPrice() {
        assertEquals(1, PayableCalculator.calculateOrderPayable(order("20"), "20").getPayable());
        assertEquals(3, PayableCalculator.calculateOrderPayable(order("20"), "19.5").getPayable());
        assertEquals(3, PayableCalculator.calculateOrderPayable(order("20"), "").getPayable());
    }

    @Test
    public void chosenChapterBenefitsPayExceptOnABatchBookBuy() {
        OrderInfo order = order("20");
        order.setMemberBenefitsInfo(chapterBenefits(3));
        order.setChapterBenfitsCnt(2);
        assertEquals(1, PayableCalculator.calculateOrderPayable(order, "0").getPayable());

        order.setBatchBuyBook(true);
        assertEquals(3, PayableCalculator.calculateOrderPayable(order, "0").getPayable());

        OrderInfo none = order("20");
        none.setMemberBenefitsInfo(chapterBenefits(0));
        none.setChapterBenfitsCnt(2);
        assertEquals(3, PayableCalculator.calculateOrderPayable(none, "0").getPayable());
    }
}
