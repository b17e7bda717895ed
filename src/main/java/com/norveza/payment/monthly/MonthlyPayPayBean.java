/*
 * Response shape for the monthly-purchase call, filled by fastjson from the decoded reply: a state
 * code, a message, and a nested data block with book, account, monthly price and gift details.
 * refferCopy moves a parsed instance's top-level fields into the bean that MonthlyPayModel has
 * already handed back to its caller.
 */
package com.norveza.payment.monthly;

import com.norveza.model.bean.gson.AccountMonthlyInfo;
import com.norveza.bean.AutoRenewInfo;

/**
 * 包月通用结构实体
 */
public class MonthlyPayPayBean {
    public static final int CODE_MONTHLY_CHANGE_PRICE = 404;
    public int state;
    public String message;
    public MonthlyPayPayInfo data;


    public static final int STATE_ID_HAS_GONE = 462;//已经领取过
    public static final int STATE_ID_HAS_FETCH = 463;// 领取成功


    public static class MonthlyPayPayInfo {
        public String promptMsg;
        public BookInfo bookInfo;
        public AccountMonthlyInfo userInfo;
        public MonthlyInfo monthlyInfo;
        public String dataTracks;
        public AutoRenewInfo autoRenewInfo;
    }

    public static class BookInfo {
        public String bookId;
        public String bookName;
        public boolean isMonthlyBook;/*是否是包月书籍*/
    }

    public static class MonthlyInfo {
        public float sdou;//售价
        public String month;
        public float extraDiscount;//额外优惠
        public String day;
        /**
         * An array; when the reply omits it, the field stays null rather than empty.
         */
        public GivenInfo[] givenInfo;// 赠送信息
        /**
         * Private, so fastjson fills type and monthBuyTip through their setters instead of
         * directly, as it does the public fields.
         */
        private int type;//新老用户type
        public boolean isVipExperienceAct;//是否是会员免费活动

        private String monthBuyTip;//月包年标签
        public void setMonthBuyTip(String s) {
            this.monthBuyTip = s;
        }
        public String getMonthBuyTip() {
            return monthBuyTip;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

    }

    public static class GivenInfo {
        public static final int DAY = 1;
        public static final int DOU = 2;
        public static final int CHEKIN = 3;
        public static final int QUAN = 4;
        public static final int CHAPTERFREE = 5;
        public static final int BOOKFREE = 6;
        public static final int MONTHLY_TICKET = 7;

        public String givenImgUrl;//赠送的图片Url
        public String givenText;//赠送内容
        public int givenState;//赠送状态
        public int givenType; //赠送类型
        public float givenAmount;//赠送数量

    }

    /**
     * Copies references only: afterwards this bean and src share the same MonthlyPayPayInfo, so a
     * change to data through either one is seen by both.
     */
    public void refferCopy(MonthlyPayPayBean src) {
        state = src.state;
        message = src.message;
        data = src.data;
    }

}
