/*
 * Serializable order request for the payment flow, filled in field by field through setters before
 * an order is made. It holds the payer, the book and chapter range, prices and balance, the pay
 * mode, the business type, benefit info and extra business data. A few methods derive the purchase
 * kind: payMode 2 without batch buying is a single-chapter buy, and payMode 1 or the RDO business
 * type is a whole-book buy. The benefit checks combine that kind with the attached
 * MemberBenefitsInfo, so payMode, the business type and the benefits object must be set before
 * those checks are called. Extra business data collects in a map created on first use and guarded
 * by this object's lock.
 */
package com.norveza.payment.bean;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.payment.memberprivilege.bean.BatchBenefitsInfo;
import com.norveza.payment.recharge.RechargeDataParser;
import com.norveza.payment.recharge.RechargeController;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 该类为生成订单提供的基本信息
 */
public class OrderInfo implements Serializable {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 13108023L;

    private final static String TAG = CommonUtils.addSqPrefix("OrderInfo");
    /**
     * Null until set; isSingleBookBuy, isReward, isReadGift and isMonthly compare it by identity
     * with enum constants, so a null type makes each of those comparisons false.
     */
    private PaymentBusinessType mPaymentBusinessType;
    private String version;
    /**
     * 用户id
     */
    private String userId;

    /**
     * Read as 1 by isSingleBookBuy and as 2 by isSingleChapterBuy. Its default 0 matches neither,
     * so a book buy is then only reported when the business type is RDO.
     */
    private int payMode;

    /**
     * 作品id
     */
    private String bookId;

    private String orderId;

    /**
     * 防止绕过前置校验的异常订单
     */
    private String preventUnauthorizedOrderId;
    /**
     * 书籍名
     */
    private String bookName;
    /**
     * 章节id
     */
    private String chapterId;

    /**
     * 首购章节id
     */
    private String firstChapterId;

    private String lastChapterName;

    /**
     * 末章节id
     */
    private String lastChapterId;

    /**
     * 订单详细(比如用户id_xxxx,book_id_xxx,等等支付详细)
     */
    private String orderDetail;

    /**
     * 订单总价
     */
    private String price;

    private String productPrice;

    private String productId;
    private String bizCode;

    /**
     * 分组购买书籍
     */
    private boolean isBatchBuyBook;
    private int chapterCount;
    /**
     * Kept apart from mMemberBenefitsInfo; none of the benefit checks in this class read it.
     */
    private BatchBenefitsInfo mBatchBenefitsInfo;

    private int discount;

    /**
     * 账户余额
     */
    private String balance;

    /**
     * 总共需要充值的金额
     */
    private float money;

    private String beanExpiredTime;

    /**
     * 权益购买
     */
    private MemberBenefitsInfo mMemberBenefitsInfo;

    private boolean isVipExperienceAct;

    private String batchType;

    private List<ChapterBatchBeanInfo> beanList;

    @Deprecated
    private float beanPrice;

    /**
     * 服务器返回的原价
     */
    private String originalPrice;
    /**
     * 折扣归因字段
     */
    private String discountCopywriting;

    /**
     * 服务器返回的月卡折扣特殊处理
     */
    private int isDefaultPrice = 1;

    /**
     * 沉淀业务使用的扩展字段相关
     */
    private String relationKey;
    private String relationKeyType;

    /**
     * Stays null until the first addBizData call with a non-null map, so getBizData can return
     * null.
     */
    private Map<String, String> bizData;
    private RechargeController.RechargeResultCallback rechargeResult;
    private RechargeDataParser orderResultParser;
    /**
     * 书籍子类型
     */
    private int bookSubType;
    private boolean isComics;
    private boolean isAutoRenew;

    private int givenType;
    private float givenAmout;

    private String mDay;
    private float ticketPrice;
    private int defaultVipCouponNum;
    private float discountPrice;
    private float payPrice;

    private String activityId;
    private String mMonth;
    //====================月票
    private String monthId;
    private int monthType;
    //自动续费id
    private String autoMonthId;

    private String message;

    public void setDiscountCopywriting(String discountCopywriting) {
        this.discountCopywriting = discountCopywriting;
    }

    public String getDiscountCopywriting() {
        return discountCopywriting;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getMonthId() {
        return monthId;
    }

    public void setMonthId(String monthId) {
        this.monthId = monthId;
    }

    public void setAutoMonthId(String autoMonthId) {
        this.autoMonthId = autoMonthId;
    }

    public String getAutoMonthId() {
        return autoMonthId;
    }

    public int getMonthType() {
        return monthType;
    }

    public void setMonthType(int monthType) {
        this.monthType = monthType;
    }

    public int getGivenType() {
        return givenType;
    }

    public void setGivenType(int givenType) {
        this.givenType = givenType;
    }

    public float getGivenAmout() {
        return givenAmout;
    }

    public void setGivenAmout(float givenAmout) {
        this.givenAmout = givenAmout;
    }

    public String getMonth() {
        return mMonth;
    }

    public void setMonth(String month) {
        mMonth = month;
    }

    public PaymentBusinessType getPaymentBusinessType() {
        return mPaymentBusinessType;
    }

    public void setPaymentBusinessType(PaymentBusinessType paymentBusinessType) {
        mPaymentBusinessType = paymentBusinessType;
    }

    public String getPreventUnauthorizedOrderId() {
        return preventUnauthorizedOrderId;
    }

    public void setPreventUnauthorizedOrderId(String preventUnauthorizedOrderId) {
        this.preventUnauthorizedOrderId = preventUnauthorizedOrderId;
    }

    public List<ChapterBatchBeanInfo> getBeanList() {
        return beanList;
    }

    public void setBeanList(List<ChapterBatchBeanInfo> beanList) {
        this.beanList = beanList;
    }

    private String ticketDeductPrice;

    public String getTicketDeductPrice() {
        return ticketDeductPrice;
    }

    public void setTicketDeductPrice(String ticketDeductPrice) {
        this.ticketDeductPrice = ticketDeductPrice;
    }

    public String getBeanExpiredTime() {
        return beanExpiredTime;
    }

    public void setBeanExpiredTime(String beanExpiredTime) {
        this.beanExpiredTime = beanExpiredTime;
    }

    public String getUserId() {
        return userId;
    }

    public int getPayMode() {
        return payMode;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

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

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getFirstChapterId() {
        return firstChapterId;
    }

    public void setFirstChapterId(String firstChapterId) {
        this.firstChapterId = firstChapterId;
    }

    public String getLastChapterName() {
        return lastChapterName;
    }

    public void setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
    }

    public String getLastChapterId() {
        return lastChapterId;
    }

    public void setLastChapterId(String lastChapterId) {
        this.lastChapterId = lastChapterId;
    }

    public String getOrderDetail() {
        return orderDetail;
    }

    public void setOrderDetail(String orderDetail) {
        this.orderDetail = orderDetail;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getBizCode() {
        return bizCode;
    }

    public boolean isBatchBuyBook() {
        return isBatchBuyBook;
    }

    public void setBatchBuyBook(boolean isBatchBuyBook) {
        this.isBatchBuyBook = isBatchBuyBook;
    }

    @Override
    public String toString() {
        // Only pay mode, user, book, chapter, order detail and price go into the text; pricing
        // details, benefits and bizData are left out.
        return "OrderInfo [payMode=" + payMode + ", userId=" + userId + ", bookId="
                + bookId + ", bookName=" + bookName + ", chapterId="
                + chapterId + ", orderDetail=" + orderDetail + ", price="
                + price + "]";
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public MemberBenefitsInfo getMemberBenefitsInfo() {
        return mMemberBenefitsInfo;
    }

    /**
     * Stores the given reference, and the benefit checks read it on every call, so later changes
     * to that object change their answers.
     */
    public void setMemberBenefitsInfo(MemberBenefitsInfo memberBenefitsInfo) {
        mMemberBenefitsInfo = memberBenefitsInfo;
    }

    public BatchBenefitsInfo getBatchBenefitsInfo() {
        return mBatchBenefitsInfo;
    }

    public void setBatchBenefitsInfo(BatchBenefitsInfo batchBenefitsInfo) {
        mBatchBenefitsInfo = batchBenefitsInfo;
    }

    public String getBatchType() {
        return batchType;
    }

    public void setBatchType(String batchType) {
        this.batchType = batchType;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getIsDefaultPrice() {
        return isDefaultPrice;
    }

    /**
     * The field starts at 1, so an order that never receives a value reports 1.
     */
    public void setIsDefaultPrice(int isDefaultPrice) {
        this.isDefaultPrice = isDefaultPrice;
    }

    /**
     * A batch purchase is excluded even with payMode 2. For example, payMode 2 with batch false
     * gives true, and with batch true gives false.
     */
    public boolean isSingleChapterBuy() { // 章节购买
        return payMode == 2 && !isBatchBuyBook();
    }

    /**
     * Either condition is enough, so an RDO order counts as a book buy whatever payMode holds.
     * With payMode 2, no batch and RDO, both this and isSingleChapterBuy return true.
     */
    public boolean isSingleBookBuy() {
        return payMode == 1
                || PaymentBusinessType.PAYMENT_BUSINESS_BUY_RDO == getPaymentBusinessType();
    }

    /**
     * 是否使用“整本”权益购买
     *
     * @return true表示使用
     */
    public boolean isUseBookBenefitsBuy() {
        // Needs a book-kind order, a benefits object whose isSupportBookType holds, and a book
        // benefit marked VALUE_CHECK_YES. Any missing piece, including a null benefits object,
        // falls through to false.
        if (isSingleBookBuy()) {
            if (mMemberBenefitsInfo != null && mMemberBenefitsInfo.isSupportBookType()
                    && mMemberBenefitsInfo.isBookBenefitSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否使用“单章”权益购买
     *
     * @return true表示使用
     */
    public boolean isUseSingleChapterBenefitsBuy() {
        // Unlike the book case, no selection marker is read here; a positive chosen count plays
        // that role instead.
        if (isSingleChapterBuy()) {
            if (mMemberBenefitsInfo != null && mMemberBenefitsInfo.isSupportChapterType()) {
                // getChapterBenefitsCnt repeats the null and support checks, so this step only
                // adds the count test. A chosen count of 0 or below returns false.
                if (getChapterBenefitsCnt() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the chosen chapter-benefit count only while chapter benefits are supported, and 0
     * otherwise, so callers need no null check. For example, chosen 3 with total 0 returns 0.
     */
    public int getChapterBenefitsCnt() {
        if (mMemberBenefitsInfo != null && mMemberBenefitsInfo.isSupportChapterType()) {
            return mMemberBenefitsInfo.getChapterBenefitChoosed();
        } else {
            return 0;
        }
    }

    /**
     * Ignored when there is no benefits object or chapter benefits are unsupported, so a later
     * getChapterBenefitsCnt still returns 0.
     */
    public void setChapterBenfitsCnt(int cnt) {
        if (mMemberBenefitsInfo != null && mMemberBenefitsInfo.isSupportChapterType()) {
            mMemberBenefitsInfo.setChapterBenefitChoosed(cnt);
        }
    }

    /**
     * Mirrors getChapterBenefitsCnt for book benefits. After setBookBenefitSelected the stored
     * value is the 1/0 marker, so the result is then 1 or 0.
     */
    public int getBookBenefitsCnt() {
        if (mMemberBenefitsInfo != null && mMemberBenefitsInfo.isSupportBookType()) {
            return mMemberBenefitsInfo.getBookBenefitChoosed();
        } else {
            return 0;
        }
    }

    public int getBookSubType() {
        return bookSubType;
    }

    public void setBookSubType(int bookSubType) {
        this.bookSubType = bookSubType;
    }

    public boolean isComics() {
        return isComics;
    }

    public void setComics(boolean isComics) {
        this.isComics = isComics;
    }

    public RechargeDataParser getOrderResultParser() {
        return orderResultParser;
    }

    public void setOrderResultParser(RechargeDataParser orderResultParser) {
        this.orderResultParser = orderResultParser;
    }

    public RechargeController.RechargeResultCallback getRechargeResult() {
        return rechargeResult;
    }

    public void setRechargeResult(RechargeController.RechargeResultCallback rechargeResult) {
        this.rechargeResult = rechargeResult;
    }

    public void setAutoRenew(boolean autoRenew) {
        isAutoRenew = autoRenew;
    }

    public boolean isAutoRenew() {
        return isAutoRenew;
    }

    /**
     * A pure business-type test, like isReadGift and isMonthly below; a null type makes all three
     * false.
     */
    public boolean isReward() {
        return PaymentBusinessType.PAYMENT_BUSINESS_REWARD == mPaymentBusinessType;
    }

    public boolean isReadGift() {
        return PaymentBusinessType.PAYMENT_BUSINESS_READ_GIFT == mPaymentBusinessType;
    }

    public boolean isMonthly() {
        return PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY == mPaymentBusinessType;
    }

    public boolean isVipExperienceAct() {
        return isVipExperienceAct;
    }

    public void setVipExperienceAct(boolean vipExperienceAct) {
        isVipExperienceAct = vipExperienceAct;
    }

    public String getDay() {
        return mDay;
    }

    public void setDay(String mDay) {
        this.mDay = mDay;
    }

    public float getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(float ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public int getDefaultVipCouponNum() {
        return defaultVipCouponNum;
    }

    public void setDefaultVipCouponNum(int defaultVipCouponNum) {
        this.defaultVipCouponNum = defaultVipCouponNum;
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

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getRelationKey() {
        return relationKey;
    }

    public void setRelationKey(String relationKey) {
        this.relationKey = relationKey;
    }

    public String getRelationKeyType() {
        return relationKeyType;
    }

    public void setRelationKeyType(String relationKeyType) {
        this.relationKeyType = relationKeyType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 添加扩展数据，扩展数据同时可以作为埋点的数据
     *
     * @param extendData 扩展字段
     */
    public void addBizData(Map<String, String> extendData) {
        // A null map is ignored, and bizData stays as it was, possibly still null.
        if (extendData == null) {
            return;
        }

        // Creation and putAll run under one lock, so two concurrent callers cannot each create a
        // map and lose the other's entries.
        synchronized (this) {
            if (bizData == null) {
                // Starts with capacity 16. putAll overwrites existing keys, so for a key added
                // twice the later call wins.
                bizData = new HashMap<>(16);
            }
            bizData.putAll(extendData);
        }
    }

    /**
     * Returns the stored map itself under the same lock, so changes a caller makes to it
     * afterwards happen outside that lock. Returns null if addBizData never stored anything.
     */
    public Map<String, String> getBizData() {
        synchronized (this) {
            return bizData;
        }
    }
}
