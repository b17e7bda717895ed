package com.norveza.buy.singlebook;

import com.norveza.bean.BalanceUserInfo;
import com.norveza.buy.BuyReplyData;

/**
 * The data part of a whole-book purchase reply.
 */
public class BuyBookInfoData extends BuyReplyData {

    private Info info = new Info();

    private Object sendMonthTicket;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public Object getSendMonthTicket() {
        return sendMonthTicket;
    }

    public void setSendMonthTicket(Object sendMonthTicket) {
        this.sendMonthTicket = sendMonthTicket;
    }

    public static class Info extends BalanceUserInfo {

        private String bookId;

        private String code;

        private boolean update;

        private String price;

        private String msg;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public boolean getUpdate() {
            return update;
        }

        public void setUpdate(boolean update) {
            this.update = update;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

    }
}
