package com.norveza.buy.singlebook;

import com.norveza.bean.BalanceUserInfo;
import com.norveza.android.bean.buy.BuyBookExtInfo;
import java.io.Serializable;
import java.util.List;

/**
 * The data part of a whole-book purchase reply.
 */
public class BuyBookInfoData implements Serializable {

    private Info info = new Info();

    private BuyBookExtInfo ext = new BuyBookExtInfo();

    private String lastBuyTime;

    private List<String> buyDiffCids;

    private Object sendMonthTicket;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public BuyBookExtInfo getExt() {
        return ext;
    }

    public void setExt(BuyBookExtInfo ext) {
        this.ext = ext;
    }

    public String getLastBuyTime() {
        return lastBuyTime;
    }

    public void setLastBuyTime(String lastBuyTime) {
        this.lastBuyTime = lastBuyTime;
    }

    public List<String> getBuyDiffCids() {
        return buyDiffCids;
    }

    public void setBuyDiffCids(List<String> buyDiffCids) {
        this.buyDiffCids = buyDiffCids;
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
