package com.norveza.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The batch bargain reply: the state, and the batches (chapter counts, prices, discounts), bean tickets and wallet of one book.
 */
public class WrapChapterBatchBarginInfo implements Serializable {

    private int state;

    private String message;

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

    public ChapterBatchBarginInfo data;

    public ChapterBatchBarginInfo getData() {
        return data;
    }

    public void setData(ChapterBatchBarginInfo data) {
        this.data = data;
    }

    public static class ChapterBatchBarginInfo implements Serializable {

        private String bookId;

        private String bookName;

        private String batchType;

        private boolean isBatch;

        private String lastBuyTime;

        private List<String> buyDiffCids;

        private BalanceUserInfo userInfo;

        private BatchInfos batchInfo;

        private List<ChapterBatchBeanInfo> beanInfo;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public String getBatchType() {
            return batchType;
        }

        public void setBatchType(String batchType) {
            this.batchType = batchType;
        }

        public boolean isBatch() {
            return isBatch;
        }

        public void setIsBatch(boolean isBatch) {
            this.isBatch = isBatch;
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

        public BalanceUserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(BalanceUserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public BatchInfos getBatchInfo() {
            return batchInfo;
        }

        public void setBatchInfo(BatchInfos batchInfo) {
            this.batchInfo = batchInfo;
        }

        public List<ChapterBatchBeanInfo> getBeanInfo() {
            return beanInfo;
        }

        public void setBeanInfo(List<ChapterBatchBeanInfo> beanInfo) {
            this.beanInfo = beanInfo;
        }
    }

    public static class BatchInfos implements Serializable {

        private int chapterId;

        private String chapterName;

        private int minDiscount;

        private List<ChapterBatch> info;

        public int getChapterId() {
            return chapterId;
        }

        public void setChapterId(int chapterId) {
            this.chapterId = chapterId;
        }

        public String getChapterName() {
            return chapterName;
        }

        public void setChapterName(String chapterName) {
            this.chapterName = chapterName;
        }

        public int getMinDiscount() {
            return minDiscount;
        }

        public void setMinDiscount(int minDiscount) {
            this.minDiscount = minDiscount;
        }

        public List<ChapterBatch> getInfo() {
            return info;
        }

        public void setInfo(List<ChapterBatch> info) {
            this.info = info;
        }
    }

    public static class ChapterBatch implements Serializable {

        private String lastChapterId;

        private String lastChapterName;

        private int type;

        private String cdnUrl;

        private int discount;

        private float orgPrice;

        private float curPrice;

        private float discountPrice;

        private float payPrice;

        private float ticketPrice;

        private int chapterCount;

        private int[] beanIds;

        private int isTicketBatch;

        private int isRecom;

        private int defaultVipCouponNum;

        private long batchBagSize;

        private int downLoadState;

        private int downLoadpercent;

        public String getLastChapterId() {
            return lastChapterId;
        }

        public void setLastChapterId(String lastChapterId) {
            this.lastChapterId = lastChapterId;
        }

        public String getLastChapterName() {
            return lastChapterName;
        }

        public void setLastChapterName(String lastChapterName) {
            this.lastChapterName = lastChapterName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getCdnUrl() {
            return cdnUrl;
        }

        public void setCdnUrl(String cdnUrl) {
            this.cdnUrl = cdnUrl;
        }

        public int getDiscount() {
            return discount;
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        public float getOrgPrice() {
            return orgPrice;
        }

        public void setOrgPrice(float orgPrice) {
            this.orgPrice = orgPrice;
        }

        public float getCurPrice() {
            return curPrice;
        }

        public void setCurPrice(float curPrice) {
            this.curPrice = curPrice;
        }

        public float getDiscountPrice() {
            return discountPrice;
        }

        public void setDiscountPrice(float discountPrice) {
            this.discountPrice = discountPrice;
        }

        public float getPayPrice() {
            return payPrice;
        }

        public void setPayPrice(float payPrice) {
            this.payPrice = payPrice;
        }

        public float getTicketPrice() {
            return ticketPrice;
        }

        public void setTicketPrice(float ticketPrice) {
            this.ticketPrice = ticketPrice;
        }

        public int getChapterCount() {
            return chapterCount;
        }

        public void setChapterCount(int chapterCount) {
            this.chapterCount = chapterCount;
        }

        public int[] getBeanIds() {
            return beanIds;
        }

        public void setBeanIds(int[] beanIds) {
            this.beanIds = beanIds;
        }

        public int getIsTicketBatch() {
            return isTicketBatch;
        }

        public void setIsTicketBatch(int isTicketBatch) {
            this.isTicketBatch = isTicketBatch;
        }

        public int getIsRecom() {
            return isRecom;
        }

        public void setIsRecom(int isRecom) {
            this.isRecom = isRecom;
        }

        public int getDefaultVipCouponNum() {
            return defaultVipCouponNum;
        }

        public void setDefaultVipCouponNum(int defaultVipCouponNum) {
            this.defaultVipCouponNum = defaultVipCouponNum;
        }

        public long getBatchBagSize() {
            return batchBagSize;
        }

        public void setBatchBagSize(long batchBagSize) {
            this.batchBagSize = batchBagSize;
        }

        public int getDownLoadState() {
            return downLoadState;
        }

        public void setDownLoadState(int downLoadState) {
            this.downLoadState = downLoadState;
        }

        public int getDownLoadpercent() {
            return downLoadpercent;
        }

        public void setDownLoadpercent(int downLoadpercent) {
            this.downLoadpercent = downLoadpercent;
        }
    }
}
