package com.norveza.buy.singlechapter;

import com.norveza.bean.BalanceUserInfo;
import com.norveza.android.bean.buy.BuyBookExtInfo;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The data part of a chapter purchase reply.
 */
public class BuyChapterInfoData implements Serializable {

    private ChapterInfo chapterInfo = new ChapterInfo();

    private BuyBookExtInfo ext = new BuyBookExtInfo();

    private String lastBuyTime;

    private List<String> buyDiffCids;

    private Map<String, List<String>> picUrlData;

    private Object sendMonthTicketInfo;

    public ChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public void setChapterInfo(ChapterInfo chapterInfo) {
        this.chapterInfo = chapterInfo;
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

    public Map<String, List<String>> getPicUrlData() {
        return picUrlData;
    }

    public void setPicUrlData(Map<String, List<String>> picUrlData) {
        this.picUrlData = picUrlData;
    }

    public Object getSendMonthTicketInfo() {
        return sendMonthTicketInfo;
    }

    public void setSendMonthTicketInfo(Object sendMonthTicketInfo) {
        this.sendMonthTicketInfo = sendMonthTicketInfo;
    }

    public static class ChapterInfo extends BalanceUserInfo {

        private String bookId;

        private List<String> chapterId;

        private String code;

        private boolean update;

        private String price;

        private String discount;

        private String msg;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public List<String> getChapterId() {
            return chapterId;
        }

        public void setChapterId(List<String> chapterId) {
            this.chapterId = chapterId;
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

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

    }
}
