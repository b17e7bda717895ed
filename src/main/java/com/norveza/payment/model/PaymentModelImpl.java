/*
 * Carries out purchases against the backend and reports each outcome to the caller's Handler.
 * Every buy method builds a BuyInfo from the OrderInfo with buildBuyInfo, runs it through the
 * BalanceBuyProcessor inside a Runnable (a new Thread for buyBook, MyTask for the others), tells
 * the host PaymentCallback to refresh wallet, catalog and buy status, and then posts one Message
 * whose what value is picked from the response code and whose obj is the whole Result.
 * openMonthlyPay follows the same shape with MonthlyPayModel. The callback is optional: each use
 * is null-checked, so purchases still run and post messages without one, only without host
 * updates.
 */
package com.norveza.payment.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.android.bean.buy.BuyBookExtInfo;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.controller.network.data.Result;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.callback.PaymentCallback;
import com.norveza.payment.monthly.MonthlyPayModel;
import com.norveza.payment.monthly.MonthlyPayParams;
import com.norveza.payment.monthly.MonthlyPayPayBean;
import com.norveza.payment.recharge.RechargeManager;
import com.norveza.purchase.BalanceBuyProcessor;
import com.norveza.purchase.DefaultBuyProcessor;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.MyTask;

import java.util.List;

public class PaymentModelImpl implements PaymentModel {
    private static final String TAG = CommonUtils.addSqPrefix("PaymentModel");
    /**
     * Selectors compared only in buildBuyInfo to choose which order fields are copied.
     */
    private final int MODE_CHAPTER = 0;
    private final int MODE_BOOK = 1;
    private final int MODE_BATCH = 2;
    /**
     * Built once in the constructor and shared by all buy methods; process() runs inside their
     * runnables and its Result drives both the callback updates and the handler message.
     */
    private BalanceBuyProcessor buyService;
    /**
     * Null until setCallExternalListener is called; runnables read this field at each callback
     * step rather than capturing it when they start.
     */
    private PaymentCallback callback;
    private Context mContext;

    public PaymentModelImpl(Context mContext) {
        // The same context also feeds the DefaultBuyProcessor created next.
        this.mContext = mContext;
        buyService = new DefaultBuyProcessor(mContext);
    }

    /**
     * Pass-through to PayableCalculator; not part of the PaymentModel interface.
     */
    public PayableResult calculatePayable(float vipCouponCnt, float allowance, float needAllowance) {
        return PayableCalculator.calculatePayable(vipCouponCnt, allowance, needAllowance);
    }

    @Override
    public void setCallExternalListener(PaymentCallback paymentCallbackInterface) {
        this.callback = paymentCallbackInterface;
    }

    /**
     * Copies the fields shared by every mode, then adds mode-specific ones; an unrecognised mode
     * gets only the shared fields. Bean ids go through joinBeanIds, so an empty bean list becomes
     * "-1".
     */
    private BuyInfo buildBuyInfo(OrderInfo orderInfo, int mode) {
        BuyInfo buyInfo = new BuyInfo();
        buyInfo.setBookId(orderInfo.getBookId());
        buyInfo.setPayMode(orderInfo.getPayMode());
        buyInfo.setPrice(orderInfo.getPrice());
        buyInfo.setChapterId(orderInfo.getChapterId());
        buyInfo.setUserId(orderInfo.getUserId());
        buyInfo.setBeanInfoIds(joinBeanIds(orderInfo.getBeanList()));
        // Last buy time and extra discount come from the host, so they stay unset when no callback
        // exists.
        if (callback != null) {
            buyInfo.setLastBuyTime(callback.getLastBuyTime(orderInfo.getBookId(), orderInfo.getUserId()));
        }
        // Only a non-empty extra discount is copied; getExtraDiscount is called twice, once to
        // test and once to store.
        if (callback != null && !TextUtils.isEmpty(callback.getExtraDiscount())) {
            buyInfo.setMonthExtraDiscount(callback.getExtraDiscount());
        }
        if (mode == MODE_BOOK) {
            // Direct pay is true only for the PAYMENT_BUSINESS_BUY_RDO business type, and the
            // book-level benefit count serves as the coupon count.
            buyInfo.setIsDirectPay(orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_RDO);
            buyInfo.setVipCouponCount(orderInfo.getBookBenefitsCnt());
        } else if (mode == MODE_BATCH) {
            buyInfo.setChapterCount(String.valueOf(orderInfo.getChapterCount()));
            buyInfo.setDiscount(String.valueOf(orderInfo.getDiscount()));
            buyInfo.setIsBatch(true);
            // Clears the monthly extra discount copied above, so batch requests never carry it.
            buyInfo.setMonthExtraDiscount(null);
            buyInfo.setBatchType(orderInfo.getBatchType());
            buyInfo.setVipCouponCount(orderInfo.getChapterBenefitsCnt());
            buyInfo.setIsDefaultPrice(orderInfo.getIsDefaultPrice());
        } else if (mode == MODE_CHAPTER) {
            // Single chapters take the batch type and chapter-level benefit count, but none of the
            // count, discount or default-price fields used by batch.
            buyInfo.setBatchType(orderInfo.getBatchType());
            buyInfo.setVipCouponCount(orderInfo.getChapterBenefitsCnt());
        }
        return buyInfo;
    }

    /**
     * A new Thread per call. On code 200 the host is told first (wallet, finished book), then
     * saveBuyResult, then the handler message, so the receiver sees local state already updated.
     * Any exception in the runnable, such as a null result code, is only printed and no message is
     * posted.
     */
    @Override
    public void buyBook(PaymentInfo paymentInfo, Handler mHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OrderInfo orderInfo = paymentInfo.getOrderInfo();
                    String buyBookStatus = paymentInfo.getBookStatus();
                    BuyInfo buyInfo = buildBuyInfo(orderInfo, MODE_BOOK);
                    AppLog.info(TAG, "【按本购买】=payMode=" + buyInfo.getPayMode() + ", bookId='"
                            + buyInfo.getBookId() + "', price='" + buyInfo.getPrice() + "', isDirectPay=" + buyInfo.isDirectPay()
                            + "', beanInfoIds='" + buyInfo.getBeanInfoIds());
                    Result<BuyBookInfo> result = buyService.process(buyInfo);
                    AppLog.info(TAG, "【全本购买结果】bid=" + orderInfo.getBookId() + ",code = " + result.getCode() + ",msg= " + result.getMsg());
                    if (200 == result.getCode().intValue()) {
                        if (null != callback) {
                            callback.fillUserWalletInfo(result.getResult());
                            callback.buyBookIsFinished(buyInfo.getBookId(), orderInfo.getChapterId(), buyInfo.getUserId(), buyBookStatus, paymentInfo.getPaymentBookType());
                        }
                        AppLog.info(TAG, "【全本购买成功】beanId=" + orderInfo.getBeanList() + ",isDirectPay = " + buyInfo.isDirectPay());
                    }
                    // Runs for any response with a body, success or not, because saveBuyResult
                    // reads its last-buy time and diff chapter ids.
                    if (result.getResult() != null) {
                        AppLog.info(TAG, "[返回]bid=" + result.getResult().getBookId()
                                + ",update=" + result.getResult().isUpdateCatalog()
                                + ",price=" + result.getResult().getPrice());
                        saveBuyResult(orderInfo, result);
                    }
                    // Codes 200, 20216 and 20217 all post the success what 5; codes not listed
                    // below post -1.
                    if (200 == result.getCode().intValue()) {
                        sendMessage(mHandler, 5, result);
                    } else if (20001 == result.getCode().intValue()) {
                        sendMessage(mHandler, 10, result);
                    } else if (20202 == result.getCode().intValue()) {
                        sendMessage(mHandler, 14, result);
                    } else if (20303 == result.getCode().intValue()) {
                        sendMessage(mHandler, 15, result);
                    } else if (20302 == result.getCode().intValue()) {
                        sendMessage(mHandler, 16, result);
                    } else if (20301 == result.getCode().intValue()) {
                        sendMessage(mHandler, 18, result);
                    } else if (20216 == result.getCode().intValue()) {
                        // 20216 first marks every chapter paid, with an empty isSuccess, and then
                        // reuses the success message.
                        if (null != callback) {
                            callback.updateCatalogAllToPaid(buyInfo.getUserId(), buyInfo.getBookId(), "");
                        }
                        sendMessage(mHandler, 5, result);
                    } else if (20217 == result.getCode().intValue()) {
                        sendMessage(mHandler, 5, result);
                    } else if (20201 == result.getCode().intValue() || 20219 == result.getCode().intValue() || 20220 == result.getCode().intValue() || 20221 == result.getCode().intValue()) {
                        // These four codes refresh the wallet from the body and then post the same
                        // -1 as unknown codes.
                        if (null != callback) {
                            callback.fillUserWalletInfo(result.getResult());
                        }
                        sendMessage(mHandler, -1, result);
                    } else if (20309 == result.getCode().intValue()) {
                        sendMessage(mHandler, 25, result);
                    } else {
                        sendMessage(mHandler, -1, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 按章购买接口
     */
    @Override
    public void buyChapter(final PaymentInfo paymentInfo, final Handler mHandler, final boolean isContentPayBack) {

        // This try/catch only guards handing the runnable to MyTask; exceptions thrown inside run,
        // such as a null result code, are not caught here.
        try {
            MyTask.executeTask(new Runnable() {
                @Override
                public void run() {
                    OrderInfo orderInfo = paymentInfo.getOrderInfo();
                    BuyInfo buyInfo = buildBuyInfo(orderInfo, MODE_CHAPTER);
                    AppLog.info(TAG, "【按章购买】bid=" + buyInfo.getBookId() +
                            ",cid=" + buyInfo.getChapterId() +
                            ",uid=" + buyInfo.getUserId() +
                            ",price=" + buyInfo.getPrice() +
                            ",beanId=" + buyInfo.getBeanInfoIds() +
                            ",monthlyDiscount=" + buyInfo.getMonthExtraDiscount());
                    Result<BuyBookInfo> result = buyService.process(buyInfo);
                    AppLog.info(TAG, "返回状态：" + result.getCode() + ",message=" + result.getMsg());

                    if (200 == result.getCode().intValue()) {
                        AppLog.info(TAG, "购买成功 bid=" + orderInfo.getBookId() +
                                ",cid=" + orderInfo.getChapterId() + ",上行beanId=" + orderInfo.getBeanList());
                        if (null != callback) {
                            callback.fillUserWalletInfo(result.getResult());
                            // Only the chapter named in the order is marked paid, and only on code
                            // 200.
                            callback.updateCatalogToPaid(orderInfo.getUserId(), orderInfo.getBookId(), orderInfo.getChapterId());
                        }
                    }

                    if (result.getResult() != null) {
                        AppLog.info(TAG, "[返回]bid=" + result.getResult().getBookId()
                                + ",update=" + result.getResult().isUpdateCatalog()
                                + ",price=" + result.getResult().getPrice()
                                + ",getDiscount=" + result.getResult().getDiscount()
                                + ",isContentPayBack=" + isContentPayBack);
                        saveBuyResult(orderInfo, result);
                    }
                    if (200 == result.getCode().intValue()) {
                        // Success posts 17 when isContentPayBack is true and 3 otherwise; a
                        // content-triggered purchase answered with 200 reaches the handler as what
                        // 17.
                        if (isContentPayBack) {
                            sendMessage(mHandler, 17, result);
                        } else {
                            sendMessage(mHandler, 3, result);
                        }
                    } else if (20001 == result.getCode().intValue()) {
                        sendMessage(mHandler, 10, result);
                    } else if (20202 == result.getCode().intValue()) {
                        // 20202 maps to 13 here while buyBook maps it to 14; 20216 and 20217 have
                        // no branch for chapters and fall through to -1.
                        sendMessage(mHandler, 13, result);
                    } else if (20303 == result.getCode().intValue()) {
                        sendMessage(mHandler, 15, result);
                    } else if (20302 == result.getCode().intValue()) {
                        sendMessage(mHandler, 16, result);
                    } else if (20301 == result.getCode().intValue()) {
                        sendMessage(mHandler, 18, result);
                    } else if (20201 == result.getCode().intValue() || 20219 == result.getCode().intValue() || 20220 == result.getCode().intValue() || 20221 == result.getCode().intValue()) {
                        if (null != callback) {
                            callback.fillUserWalletInfo(result.getResult());
                        }
                        sendMessage(mHandler, -1, result);
                    } else if (20309 == result.getCode().intValue()) {
                        sendMessage(mHandler, 25, result);
                    } else {
                        sendMessage(mHandler, -1, result);
                    }
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Host updates and saveBuyResult run only when the body and its chapter info both exist; the
     * handler message is posted either way, and for a 200 without chapter info the host gets no
     * wallet or catalog update.
     */
    @Override
    public void buyBatch(final OrderInfo orderInfo, final Handler mHandler) {

        try {
            MyTask.executeTask(new Runnable() {
                @Override
                public void run() {
                    BuyInfo buyInfo = buildBuyInfo(orderInfo, MODE_BATCH);
                    AppLog.info(TAG, "【批量购买】bid=" + buyInfo.getBookId() +
                            ",cid=" + buyInfo.getChapterId() +
                            ",uid=" + buyInfo.getUserId() +
                            ",price=" + buyInfo.getPrice() +
                            ",getChapterCount=" + buyInfo.getChapterCount() +
                            ",getDisCount=" + buyInfo.getDiscount() +
                            ",beanId=" + buyInfo.getBeanInfoIds() +
                            ",monthlyDiscount=" + buyInfo.getMonthExtraDiscount());
                    Result<BuyBookInfo> result = buyService.process(buyInfo);
                    if (result.getResult() != null && result.getResult().getChapterInfo() != null) {
                        AppLog.info(TAG, "[批量购买返回]bid=" + result.getResult().getBookId()
                                + ",update=" + result.getResult().isUpdateCatalog()
                                + ",price=" + result.getResult().getPrice()
                                + ",message=" + result.getMsg()
                                + ",章节ID=" + orderInfo.getChapterId()
                                + ",getDiscount=" + result.getResult().getDiscount()
                                + ",getIsGiven=" + (result.getResult().getExtInfo() != null && result.getResult().getExtInfo().getBeanInfo() != null
                                        ? result.getResult().getExtInfo().getBeanInfo().getIsGiven() : null)
                                + ",getCode=" + result.getCode());
                        if (200 == result.getCode().intValue()) {
                            if (null != callback) {
                                callback.fillUserWalletInfo(result.getResult());
                                // Only the server's paid chapter list is marked; a null or empty
                                // list skips the call and leaves the catalog untouched.
                                List<String> chapterList = result.getResult().getChapterInfo().getPayChapterList();
                                if (null != chapterList && chapterList.size() > 0) {
                                    callback.updateCatalogListToPaid(buyInfo.getUserId(), buyInfo.getBookId(), chapterList);
                                }
                            }
                        }
                        saveBuyResult(orderInfo, result);
                    }
                    if (200 == result.getCode().intValue()) {
                        // Batch success posts 20; 20202 and 20203 share 13.
                        sendMessage(mHandler, 20, result);
                    } else if (20001 == result.getCode().intValue()) {
                        sendMessage(mHandler, 10, result);
                    } else if (20202 == result.getCode().intValue() || 20203 == result.getCode().intValue()) {
                        sendMessage(mHandler, 13, result);
                    } else if (20303 == result.getCode().intValue()) {
                        sendMessage(mHandler, 15, result);
                    } else if (20302 == result.getCode().intValue()) {
                        sendMessage(mHandler, 16, result);
                    } else if (20301 == result.getCode().intValue()) {
                        sendMessage(mHandler, 18, result);
                    } else if (20201 == result.getCode().intValue() || 20219 == result.getCode().intValue() || 20220 == result.getCode().intValue() || 20221 == result.getCode().intValue()) {
                        if (null != callback) {
                            callback.fillUserWalletInfo(result.getResult());
                        }
                        sendMessage(mHandler, -1, result);
                    } else if (20309 == result.getCode().intValue()) {
                        sendMessage(mHandler, 25, result);
                    } else if (20205 == result.getCode().intValue()) {
                        // 20205 has its own what 27 only in batch purchases; book and chapter
                        // purchases send it to -1.
                        sendMessage(mHandler, 27, result);
                    } else {
                        sendMessage(mHandler, -1, result);
                    }
                }
            }, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs a non-null body, which every caller checks first. Forwards the body's last-buy time
     * and diff chapter ids to updateBuyStatus; without a callback nothing happens.
     */
    private void saveBuyResult(OrderInfo orderInfo, Result<BuyBookInfo> result) {
        String buyStatus = result.getResult().getLastBuyTime();
        List<String> payChapterList = result.getResult().getBuyDiffCids();
        if (null != callback) {
            callback.updateBuyStatus(orderInfo.getBookId(), orderInfo.getUserId(), buyStatus, payChapterList);
        }

    }


    /**
     * Builds MonthlyPayParams from the order, with bean ids joined as for purchases, and fetches
     * through a new MonthlyPayModel each call. The price goes through Float.parseFloat, so a
     * non-numeric price throws inside the runnable and no message is posted.
     */
    @Override
    public void openMonthlyPay(final OrderInfo orderInfo, final Handler mHandler) {
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                AppLog.info(TAG, "请求开通包月参数: bookId=" + orderInfo.getBookId() +
                        ",month=" + orderInfo.getMonth() +
                        ",price=" + orderInfo.getPrice() +
                        ",givenType=" + orderInfo.getGivenType() +
                        ",givenAmout=" + orderInfo.getGivenAmout() +
                        ",beanIds=" + joinBeanIds(orderInfo.getBeanList()));

                MonthlyPayParams params = new MonthlyPayParams();
                params.setBookId(orderInfo.getBookId());
                params.setMonth(orderInfo.getMonth());
                params.setPrice(Float.parseFloat(orderInfo.getPrice()));
                params.setGivenType(orderInfo.getGivenType());
                params.setGivenAmount(orderInfo.getGivenAmout());
                params.setBeanIds(joinBeanIds(orderInfo.getBeanList()));
                params.setMonthType(orderInfo.getMonthType());
                params.setMonthId(orderInfo.getMonthId());
                params.setExtraParams(orderInfo.getBizData());
                MonthlyPayModel monthlyPayModel = new MonthlyPayModel();
                MonthlyPayPayBean resultBean = monthlyPayModel.fetchMonthlyPayInfo(params, orderInfo.getUserId());
                // Success needs state 200 and a data body; the auto-renew switch from userInfo is
                // cached under config/monthly_auto_buy before posting 22. A 200 without data falls
                // to the last branch and posts 23.
                if (resultBean.state == 200 && resultBean.data != null) {
                    if (resultBean.data.userInfo != null) {
                        SharedPrefsUtils.putBoolean("config", "monthly_auto_buy", resultBean.data.userInfo.isMonthlyAutoRenewSwitch());
                    }
                    sendMessage(mHandler, 22, resultBean);
                } else if (resultBean.state == 404 && resultBean.data != null) {
                    sendMessage(mHandler, 24, resultBean);
                } else {
                    // 462和463时用返回的message作为提示
                    if (resultBean.state == 462 || resultBean.state == 463) {
                        // The new info object replaces any returned data, so promptMsg holds the
                        // message for these two states; other failures post the data as returned,
                        // possibly null.
                        resultBean.data = new MonthlyPayPayBean.MonthlyPayPayInfo();
                        resultBean.data.promptMsg = resultBean.message;
                    }
                    sendMessage(mHandler, 23, resultBean);
                }
            }
        }, true);
    }

    /**
     * Resets the book's auto-buy state with an empty tag, refreshes the catalog only when the
     * server set isUpdateCatalog, then shows the optional toast and records a given ticket. result
     * must be non-null.
     */
    @Override
    public void handleBuyResult(BuyBookInfo result) {
        if (null != callback) {
            callback.setAutoBuyState(result.getBookId(), "");
        }
        if (result.isUpdateCatalog()) {
            updateChapterCatalog(result.getBookId(), result.getPaymentBookType());
        }
        showPopMessage(result.getExtInfo());
        markDouTicketAdded(result.getExtInfo());
    }

    /**
     * Leaves auto-buy state alone and refreshes the catalog only when RechargeManager's display
     * type is 1 and the server flagged an update; toast and ticket handling match handleBuyResult.
     */
    @Override
    public void handleBatchBuyResult(BuyBookInfo result) {
        if (RechargeManager.getInstance().getDisplayType() == 1
                && result.isUpdateCatalog()) {
            updateChapterCatalog(result.getBookId(), result.getPaymentBookType());
        }
        showPopMessage(result.getExtInfo());
        markDouTicketAdded(result.getExtInfo());
    }

    /**
     * Wraps the what code and payload in a new Message; the Handler delivers it on its own
     * looper's thread, so the purchase runnables reach the receiver only through this. mHandler
     * must be non-null.
     */
    private void sendMessage(Handler mHandler, int msgId, Object result) {
        Message message = new Message();
        message.what = msgId;
        message.obj = result;
        mHandler.sendMessage(message);
    }

    @Override
    public void updateChapterCatalog(String bookId, int paymentBookType) {
        if (null != callback) {
            callback.updateChapterCatalog(bookId, paymentBookType);
        }
    }

    /**
     * 显示结果弹窗
     */
    private void showPopMessage(BuyBookExtInfo buyBookExtInfo) {
        // Toasts only when ext info exists and its pop content has code "200", showType "1" and a
        // non-empty message; showType "0" shows nothing.
        if (buyBookExtInfo != null &&
                "200".equals(buyBookExtInfo.getPop().getContent().getCode()) &&
                "1".equals(buyBookExtInfo.getPop().getContent().getShowType()) &&
                !TextUtils.isEmpty(buyBookExtInfo.getPop().getContent().getMsg())) {
            ToastHelper.showShortToast(buyBookExtInfo.getPop().getContent().getMsg());
        }
    }

    private void markDouTicketAdded(BuyBookExtInfo buyBookExtInfo) {
        // Only ever sets the flag to true, when the bean is marked given (isGiven 1) and a
        // callback exists; it is never cleared here.
        if (buyBookExtInfo != null && buyBookExtInfo.getBeanInfo() != null
                && buyBookExtInfo.getBeanInfo().getIsGiven() == 1 && callback != null) {
            callback.setDouTicketAdded(true);
        }
    }

    /**
     * Returns "-1" for a null or empty list, otherwise joins bean ids with underscores: ids 3 and
     * 7 build "3_7_", and removing the last underscore gives "3_7".
     */
    private String joinBeanIds(List<ChapterBatchBeanInfo> beanInfos) {
        if (beanInfos == null || beanInfos.isEmpty()) {
            return String.valueOf(-1);
        }

        StringBuilder beanIds = new StringBuilder();
        for (ChapterBatchBeanInfo beanInfo : beanInfos) {
            beanIds.append(beanInfo.getBeanId() + "_");
        }
        if (beanIds.lastIndexOf("_") > 0) {
            beanIds.deleteCharAt(beanIds.lastIndexOf("_"));
        }
        return beanIds.toString();
    }
}
