/*
 * Holds shared payment data and operations: a background balance query and the coupon lists
 * offered at payment time. loadBalance gets a user id from the PaymentCallback, queries the
 * balance, writes the rounded figure back through the callback and reports to a Handler.
 * getBeanList and filterBeanList both read the PaymentInfo set through setPaymentInfo, and each
 * can add a no-coupon entry with bean id -1.
 */
package com.norveza.payment.paydesc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.bean.BlanceInfo;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.controller.network.data.Result;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.callback.PaymentCallback;
import com.norveza.payment.callback.UserMessage;
import com.norveza.payment.model.PaymentModelImpl;
import com.norveza.purchase.BalanceBuyProcessor;
import com.norveza.purchase.DefaultBuyProcessor;
import com.norveza.support.global.app.MyTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付相关共用的数据设置和 model 操作。
 */
public class PayDescModel extends PaymentModelImpl {

    private BalanceBuyProcessor balanceRepository;
    private List<ChapterBatchBeanInfo> beanList;
    // 支付需要的数据
    private PaymentInfo paymentInfo;

    private PaymentCallback payCallback;

    public PayDescModel(Context context, PaymentCallback payCallback) {
        super(context);
        this.balanceRepository = new DefaultBuyProcessor(context);
        this.payCallback = payCallback;
    }

    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    /**
     * 查询用户余额
     */
    public void loadBalance(final boolean delay, final boolean fromBuy,
                            final Handler handler) {
        MyTask.executeTask(new Runnable() {
            // Filled only if the callback calls setUserId before getUserMessage returns. With no
            // callback, or a deferred reply, queryBalance receives null.
            String userId;

            @Override
            public void run() {
                long start = System.currentTimeMillis();

                //补充用户信息
                if (null != payCallback) {
                    payCallback.getUserMessage(new UserMessage() {
                        @Override
                        public void setUserId(String id) {
                            userId = id;
                        }
                    });
                }

                Result<BlanceInfo> result = balanceRepository.queryBalance(userId);

                // 至少等待 2 秒后再返回结果
                if (delay) {
                    int elapsed = (int) (System.currentTimeMillis() - start);
                    // Pads the task to at least 2000 ms: a query that took 700 ms sleeps another
                    // 1300, and one that took 2500 ms does not sleep. An interrupt cuts the wait
                    // short and the reply is still sent.
                    if (elapsed < 2000) {
                        try {
                            Thread.sleep(2000 - elapsed);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // handler must be non-null. Exactly one message is sent per call: what 1 on
                // success, 6 on success when fromBuy is set, and 2 on a null result or a non-200
                // code.
                Message msg = handler.obtainMessage();
                if (result != null && result.getResult() != null && 200 == result.getCode()) {
                    BlanceInfo beanInfo = result.getResult();
                    /**余额保留1位小数*/
                    String showBeans = String.valueOf(beanInfo.balance);
                    try {
                        // Rounds to one decimal: 12.345 becomes 123.45, rounds to 123, then 12.3,
                        // and a whole result such as 8.0 shows as "8". If parsing throws, the
                        // unrounded string is kept.
                        float beans = Math.round(Float.parseFloat(showBeans) * 10.0f) / 10.0f;
                        showBeans = String.valueOf(beans);
                        if (CommonUtils.isFloatEqual(beans, (int) beans)) {
                            showBeans = String.valueOf((int) beans);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (payCallback != null) {//数据库的余额同步
                        // The rounded string, not the raw balance, is what gets written back.
                        payCallback.updateUserSpecifiedFieldInDB(beanInfo.beanTotal, String.valueOf(beanInfo.chapterCouponNum), showBeans, beanInfo.fullCouponNum);
                    }

                    msg.what = fromBuy ? 6 : 1;
                    Bundle bundle = new Bundle();
                    // Receivers read the BlanceInfo under the key "balance".
                    bundle.putParcelable("balance", beanInfo);
                    msg.setData(bundle);
                } else {
                    msg.what = 2;
                }
                handler.sendMessage(msg);
            }
        }, true);
    }

    /**
     * 获取可用的书券列表
     */
    public List<ChapterBatchBeanInfo> getBeanList() {
        // Without payment data or coupons, this returns the list from the last successful build,
        // which is null until one has happened.
        if (paymentInfo == null || paymentInfo.getBeanInfoList() == null || paymentInfo.getBeanInfoList().isEmpty()) {
            return beanList;
        }

        ChapterBatchBeanInfo defaultInfo = new ChapterBatchBeanInfo();
        // A fresh copy on each call, so the id -1 entry with expiry "0" is appended once per
        // returned list and never lands in PaymentInfo's own list.
        beanList = new ArrayList<>(paymentInfo.getBeanInfoList());
        defaultInfo.setBeanId(-1);
        defaultInfo.setBeanExpiredTime("0");
        beanList.add(defaultInfo);
        return beanList;
    }

    /**
     * 过滤出可用的书券列表
     */
    public List<ChapterBatchBeanInfo> filterBeanList(List<ChapterBatchBeanInfo> beanList) {

        List<ChapterBatchBeanInfo> filterBeanList = new ArrayList<ChapterBatchBeanInfo>();

        // These early exits return an empty list without the default entry; only a run that
        // reaches the matching loop can get it.
        if (paymentInfo == null || beanList == null || beanList.isEmpty()) {
            return filterBeanList;
        }

        final int size = beanList.size();
        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo == null) {
            return filterBeanList;
        }

        List<ChapterBatchBeanInfo> allBatchBeans = orderInfo.getBeanList();

        //从后台返回的可用的书券列表中找出用户可用的书券列表

        for (int i = 0; i < size; i++) {
            ChapterBatchBeanInfo batchBeanInfo = beanList.get(i);
            // A null or empty order coupon list ends the loop at once, leaving only the default
            // entry added below.
            if (allBatchBeans == null || allBatchBeans.isEmpty()) {
                break;
            }

            final int allBatchBeansSize = allBatchBeans.size();
            for (int j = 0; j < allBatchBeansSize; j++) {
                // Keeps the input order, and adds an input coupon once per matching order entry,
                // so duplicate ids in the order list duplicate it. Example: input ids [3, 5, -1]
                // against order ids [5, 3] give [3, 5].
                if (allBatchBeans.get(j).getBeanId() == batchBeanInfo.getBeanId()) {
                    filterBeanList.add(batchBeanInfo);
                }
            }
        }

        // 如果可用的书券列表为空的话，默认添加不使用书券的一项
        if (filterBeanList.isEmpty()) {
            ChapterBatchBeanInfo defaultInfo = new ChapterBatchBeanInfo();
            defaultInfo.setBeanId(-1);
            defaultInfo.setBeanExpiredTime("0");
            filterBeanList.add(defaultInfo);
        }

        return filterBeanList;

    }
}
