/*
 * Turns the batch entry at a chosen index into the order carried by a PaymentInfo. prepareOrder
 * reads the bargain info and the entry, then sets either the single-chapter or the batch payment
 * type. It copies price, discount, chapter range and count into the OrderInfo and attaches
 * chapter-coupon benefits and matching bean records. It then stores the order and a payable result
 * from the inherited calculatePayable back on the same PaymentInfo. That PaymentInfo is shared
 * with the calling view, so each call overwrites most fields set by the previous one.
 */
package com.norveza.payment.batch;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.bean.BalanceUserInfo;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.callback.PaymentCallback;
import com.norveza.payment.callback.UserMessage;
import com.norveza.payment.model.PaymentModelImpl;

import java.util.ArrayList;
import java.util.List;

public class BatchOrderBuilder extends PaymentModelImpl {
    private PaymentCallback userMessageProvider;
    private OrderInfo mOrderInfo;
    private PaymentInfo paymentInfo;
    private WrapChapterBatchBarginInfo.ChapterBatchBarginInfo batchBarginInfo;
    /**
     * Balance from the user message callback. It starts at 0 and keeps the last parsed value
     * between calls, so calculatePayable uses whatever the callback has stored by then.
     */
    private float userBalance = 0;

    public BatchOrderBuilder(Context context, PaymentInfo paymentInfo, PaymentCallback userMessageProvider) {
        super(context);
        this.paymentInfo = paymentInfo;
        this.userMessageProvider = userMessageProvider;
    }

    /**
     * Preconditions: the bargain info must carry batch info, the index must lie inside its list,
     * and the payment info must already hold an order. Only missing payment info or missing
     * bargain info return early.
     */
    public void prepareOrder(int clickItemIndex) {
        if (null == paymentInfo) {
            return;
        }
        batchBarginInfo = paymentInfo.getChapterBatchBarginInfo();
        if (batchBarginInfo == null) {
            return;
        }

        String bookId = batchBarginInfo.getBookId();

        WrapChapterBatchBarginInfo.BatchInfos batchInfos =
                batchBarginInfo.getBatchInfo();

        String chapterName = batchInfos.getChapterName();
        int chapterId = batchInfos.getChapterId();

        List<WrapChapterBatchBarginInfo.ChapterBatch> chapterBatches = batchInfos.getInfo();
        WrapChapterBatchBarginInfo.ChapterBatch itemInfo =
                chapterBatches.get(clickItemIndex);

        float curPrice = itemInfo.getCurPrice();
        float orgPrice = itemInfo.getOrgPrice();
        int discount = itemInfo.getDiscount();
        int batchType = itemInfo.getType();
        int chapterCount = itemInfo.getChapterCount();

        List<ChapterBatchBeanInfo> beanInfo = batchBarginInfo.getBeanInfo();

        mOrderInfo = paymentInfo.getOrderInfo();

        //类型5按单章购买处理
        if (itemInfo.getType() == 5) {
            paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_TYPE);
            mOrderInfo.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_BUY_SINGLE_BOOK);

        } else {
            //多章购买场景
            paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_BATCH_TYPE);
            mOrderInfo.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_BUY_BATCH);
        }

        mOrderInfo.setBatchType(batchBarginInfo.getBatchType());

        //设置章券信息
        BalanceUserInfo userInfo = batchBarginInfo.getUserInfo();
        // Benefits are attached only when the user has chapter coupons and the payment is not a
        // batch download. Otherwise any benefits info already on the order is left as it is.
        if (userInfo != null && userInfo.getChapterCouponNum() > 0 && !paymentInfo.isBatchDownload()) {
            MemberBenefitsInfo benfitInfo = new MemberBenefitsInfo();
            benfitInfo.setSupportBenefit(true);
            benfitInfo.setChapterBenefitChoosed(itemInfo.getDefaultVipCouponNum());
            benfitInfo.setChapterBenefitTotal(userInfo.getChapterCouponNum());
            mOrderInfo.setMemberBenefitsInfo(benfitInfo);
        }

        mOrderInfo.setIsDefaultPrice(1);

        // An empty balance string leaves userBalance unchanged. Float.parseFloat throws
        // NumberFormatException for a non-numeric one.
        if (userMessageProvider != null) {
            userMessageProvider.getUserMessage(new UserMessage() {
                @Override
                public void setUserId(String userId) {
                    if (!TextUtils.isEmpty(userId)) {
                        mOrderInfo.setUserId(userId);
                    }
                }

                @Override
                public void setBookInfo(String balance, String beanCount, int vipMemberType) {
                    if (!TextUtils.isEmpty(balance)) {
                        // 更新用户余额
                        userBalance = Float.parseFloat(balance);
                    }
                }
            });
        }

        mOrderInfo.setPayMode(2);
        mOrderInfo.setBookId(bookId);

        // 未指定起始章节时，使用批量信息中的章节ID
        if (TextUtils.isEmpty(mOrderInfo.getChapterId())
                || "-1".equalsIgnoreCase(mOrderInfo.getChapterId())) {
            mOrderInfo.setChapterId(chapterId + "");
        }

        // Unlike the chapter id above, the first chapter id is overwritten with the batch info's
        // chapter id on every call that gets this far.
        mOrderInfo.setFirstChapterId(String.valueOf(chapterId));
        mOrderInfo.setLastChapterId(itemInfo.getLastChapterId());
        mOrderInfo.setLastChapterName(itemInfo.getLastChapterName());

        // An existing order detail is kept; only an empty one takes the chapter name.
        if (TextUtils.isEmpty(mOrderInfo.getOrderDetail())) {
            mOrderInfo.setOrderDetail(chapterName);
        }

        // Prices are stored as float strings, so 12.5 becomes "12.5" and 10 becomes "10.0".
        mOrderInfo.setPrice(curPrice + "");
        mOrderInfo.setOriginalPrice(orgPrice + "");
        mOrderInfo.setDiscount(discount);

        mOrderInfo.setChapterCount(chapterCount);

        // The bean list keeps each record whose id appears in the entry's beanIds, in beanInfo
        // order. For example, beanIds {3, 7} against records with ids 7, 5 and 3 gives [7, 3]. A
        // duplicated id in beanIds adds the record twice. Without ids or records, the list is null
        // and the expiry string is "0".
        int[] beanIds = itemInfo.getBeanIds();
        if (beanIds == null || beanIds.length <= 0 || beanInfo == null || beanInfo.isEmpty()) {
            mOrderInfo.setBeanExpiredTime("0");
            mOrderInfo.setBeanList(null);
        } else {
            int beanSize = beanIds.length;

            if (beanSize > 0) {
                List<ChapterBatchBeanInfo> beanInfoList = new ArrayList<ChapterBatchBeanInfo>();
                for (ChapterBatchBeanInfo tempbeanInfo : beanInfo) {
                    for (int i = 0; i < beanSize; i++) {
                        if (beanIds[i] == tempbeanInfo.getBeanId()) {
                            beanInfoList.add(tempbeanInfo);
                            float beanPrice = tempbeanInfo.getBeanPrice();
                        }
                    }
                }
                mOrderInfo.setBeanList(beanInfoList);
            }
        }

        // The payable result comes from the stored balance and the entry's current price. The
        // order and the result are then written back to the shared payment info.
        PayableResult payResult = calculatePayable(
                userBalance, 0, curPrice);
        paymentInfo.setOrderInfo(mOrderInfo);
        paymentInfo.setPayableResult(payResult);
    }
}
