package com.norveza.payment.memberprivilege.bean;

/**
 * 会员特权匹配接口的返回：state 200 为成功，data 为匹配后的价格与可用特权章数
 */
public class PrivilegeMatchResultInfo {

    private int state;
    private String message;
    public PrivilegeMatchResult data;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class PrivilegeMatchResult {
        private String curPrice;
        private String orgPrice;
        private String ticketDeductPrice;
        private int vipChapterCount;
        private String code;
        private String msg;

        public String getCurPrice() {
            return curPrice;
        }

        public String getOrgPrice() {
            return orgPrice;
        }

        public String getTicketDeductPrice() {
            return ticketDeductPrice;
        }

        public int getVipChapterCount() {
            return vipChapterCount;
        }

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
