package com.norveza.buy.singlechapter;

import com.norveza.buy.BuyReplyData;
import com.norveza.buy.singlebook.BuyBookInfoData;
import java.util.List;
import java.util.Map;

/**
 * The data part of a chapter purchase reply.
 */
public class BuyChapterInfoData extends BuyReplyData {

    private ChapterInfo chapterInfo = new ChapterInfo();

    private Map<String, List<String>> picUrlData;

    private Object sendMonthTicketInfo;

    public ChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public void setChapterInfo(ChapterInfo chapterInfo) {
        this.chapterInfo = chapterInfo;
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

    public static class ChapterInfo extends BuyBookInfoData.Info {

        private List<String> chapterId;

        private String discount;

        public List<String> getChapterId() {
            return chapterId;
        }

        public void setChapterId(List<String> chapterId) {
            this.chapterId = chapterId;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }
    }
}
