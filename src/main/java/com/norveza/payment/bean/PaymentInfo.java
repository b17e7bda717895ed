/*
 * Serializable bundle for the shared purchase dialog. It holds the order, reward data, batch
 * bargain info, the list of sellable chapters, the pay result, view data shared between
 * controllers, the dialog type and buy source, VIP and recharge offers, the book type and status,
 * and VIP and batch-download flags. It holds references only, and each accessor reads or replaces
 * one field with no checks or copying. The book type starts as the default TXT constant, and the
 * other object fields start null.
 */
package com.norveza.payment.bean;

import com.norveza.bean.BargainInfo;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.bean.RechargeInfo;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.payment.reward.RewardData;

import java.io.Serializable;
import java.util.List;

/**
 * 通用购买dialog购买信息
 */
public class PaymentInfo implements Serializable {

    public static final String INTENT_PAYMENT_KEY = "paymentInfo";

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 13108025L;

    /**
     * 订单信息
     */
    private OrderInfo mOrderInfo;

    private RewardData mRewardData;

    private WrapChapterBatchBarginInfo.ChapterBatchBarginInfo mChapterBatchBarginInfo;

    /**
     * 订单可售章节信息
     */
    private List<ChapterBatchBeanInfo> mBeanInfoList;

    /**
     * 支付接口返回的数据对象
     */
    private PayableResult mPayableResult;

    /**
     * Controller之间通信的对象
     */
    private PaymentViewData mPaymentViewData;

    /**
     * 通用支付弹窗显示类型，比如通用、开通VIP等等
     */
    private PaymentType mPaymentType;

    /**
     * 购买来源
     */
    private BuyFromType mBuyFromType;

    /**
     * vipInfo 对象，购买VIP时使用
     */
    private BargainInfo month;

    /**
     * chargeInfo 对象，充值书币使用
     */
    private RechargeInfo pay;

    /**
     * 书籍类型
     */
    private PaymentBookType mPaymentBookType = PaymentBookType.PAYMENT_DEFAULT_BOOK_TYPE;

    /**
     * False by default and changed only through setVip.
     */
    private boolean isVip;
    
    
    private String mBookStatus;

    /**
     * False by default; setIsBatchDownload is its only writer.
     */
    private boolean isBatchDownload;

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public OrderInfo getOrderInfo() {
        return mOrderInfo;
    }

    /**
     * Keeps the caller's OrderInfo reference, so later changes to that order are seen through
     * getOrderInfo.
     */
    public void setOrderInfo(OrderInfo orderInfo) {
        mOrderInfo = orderInfo;
    }

    public WrapChapterBatchBarginInfo.ChapterBatchBarginInfo getChapterBatchBarginInfo() {
        return mChapterBatchBarginInfo;
    }

    public void setChapterBatchBarginInfo(WrapChapterBatchBarginInfo.ChapterBatchBarginInfo chapterBatchBarginInfo) {
        mChapterBatchBarginInfo = chapterBatchBarginInfo;
    }

    public void setRewardData(RewardData rewardData) {
        this.mRewardData = rewardData;
    }

    public RewardData getRewardData() {
        return mRewardData;
    }

    public List<ChapterBatchBeanInfo> getBeanInfoList() {
        return mBeanInfoList;
    }

    /**
     * Stores the list reference itself, so the caller's later edits to the list show through
     * getBeanInfoList.
     */
    public void setBeanInfoList(List<ChapterBatchBeanInfo> beanInfoList) {
        mBeanInfoList = beanInfoList;
    }

    public PayableResult getPayableResult() {
        return mPayableResult;
    }

    public void setPayableResult(PayableResult payableResult) {
        mPayableResult = payableResult;
    }

    public PaymentViewData getPaymentViewData() {
        return mPaymentViewData;
    }

    public void setPaymentViewData(PaymentViewData paymentViewData) {
        mPaymentViewData = paymentViewData;
    }

    public PaymentType getPaymentType() {
        return mPaymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        mPaymentType = paymentType;
    }

    public BuyFromType getBuyFromType() {
        return mBuyFromType;
    }

    public void setBuyFromType(BuyFromType buyFromType) {
        mBuyFromType = buyFromType;
    }

    public PaymentBookType getPaymentBookType() {
        return mPaymentBookType;
    }

    /**
     * Accepts null, which replaces the default TXT type, and getPaymentBookType then returns null.
     */
    public void setPaymentBookType(PaymentBookType paymentBookType) {
        mPaymentBookType = paymentBookType;
    }
    
    public String getBookStatus() {
        return mBookStatus;
    }

    /**
     * Any string, including null, is stored as given.
     */
    public void setBookStatus(String status) {
        mBookStatus = status;
    }

    /**
     * 是否是批量下载
     * @return true:批量下载
     */
    public boolean isBatchDownload() {
        return isBatchDownload;
    }

    /**
     * 设置是否为批量下载
     */
    public void setIsBatchDownload(boolean isDownload) {
        this.isBatchDownload = isDownload;
    }

    public RechargeInfo getPay() {
        return pay;
    }

    /**
     * Stores the recharge offer reference; getPay returns the same object.
     */
    public void setPay(RechargeInfo pay) {
        this.pay = pay;
    }

    public BargainInfo getMonth() {
        return month;
    }

    /**
     * Stores the VIP offer reference; getMonth returns the same object.
     */
    public void setMonth(BargainInfo month) {
        this.month = month;
    }
}
