/*
 * Connects the reader's paywall buttons to the payment module. Each click handler checks for a
 * live activity, and usually for network and login, falling back to a silent login. It then builds
 * an OrderInfo from the book and chapter, and either shows a buy dialog with this object as
 * callback or pays at once through a BuyPresenter. Results return through onStart, onSuccess and
 * onFail, which branch on the record type and pass work to the book-source pay handler and to the
 * result listener saved by the latest click. onInit must run before any click, and onDestroy
 * clears the activity so later callbacks return early.
 */
package com.norveza.y4.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.share.model.ShareParams;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyResult;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.BookInfo2.ChapterInfo;
import com.norveza.android.reader.book.ReadSettings;
import com.norveza.android.ui.dialog.ToastDialog;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bean.BalanceUserInfo;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.bookcoverweb.model.BuyBookFromPos;
import com.norveza.common.BuyStatusUtils;
import com.norveza.common.bookmark.BookmarkCloudManager;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.DbUserInfo;
import com.norveza.download.batch.BatchBargainLoader;
import com.norveza.download.batch.DownloadMemoryCache;
import com.norveza.member.MemberHomeLauncher;
import com.norveza.model.bean.gson.BookDiscountUserWalletInfo;
import com.norveza.model.download.BuyBookManager;
import com.norveza.payment.BuyBookCallExternalListenerImpl;
import com.norveza.payment.CallExternalListenerImpl;
import com.norveza.payment.PaymentHelper;
import com.norveza.payment.bean.BuyFromType;
import com.norveza.payment.bean.ChapterBuyRecord;
import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.bean.PaymentViewData;
import com.norveza.payment.buy.BuyEntryPoint;
import com.norveza.payment.buy.BuyPresenter;
import com.norveza.payment.callback.PaymentDialogCallback;
import com.norveza.payment.model.PayableCalculator;
import com.norveza.purchase.BalanceBuyProcessor;
import com.norveza.purchase.DefaultBuyProcessor;
import com.norveza.support.global.app.MyTask;
import com.norveza.support.global.app.SafeHandler;
import com.norveza.support.global.AppLog;
import com.norveza.y4.BookDescInfo;
import com.norveza.y4.BookInfoRequest;
import com.norveza.y4.source.BookPayHandler;
import com.norveza.y4.source.BookSourceHandlerFactory;
import com.norveza.y4.common.file.ReaderUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 阅读器订阅功能实现
 */
public class ReadPayListenerImpl extends PaymentDialogCallback<ChapterBuyRecord> implements
        SafeHandler.MessageListener, ReadPayListener, ReadPayListener.PrivilegeCheckCallback, Observer {

    /** 日志标签 **/
    public static final String TAG = CommonUtils.addSqPrefix(ReadPayListenerImpl.class.getSimpleName());

    private boolean rdoRefreshBtnClicked = false;
    private Runnable requestOrderFinished = new Runnable() {
        @Override
        public void run() {
            rdoRefreshBtnClicked = false;
        }
    };
    /**
     * 打折任务管理
     */
    private TaskManager mTaskManager;
    private TaskManager mAutoBuyTaskManager;
    /**
     * A minimum batch discount equal to this value, like a discount of 0, is passed to the
     * recommend callback as -1 in pullRecommendInfoFromDouTicket.
     */
    public static final int DISCOUNT_DAY_UP_LIMIT = 100;


    /**
     * Created in onInit and reset in onDestroy; the purchase flows in this class go through
     * PaymentHelper and BuyPresenter rather than through this processor.
     */
    private BalanceBuyProcessor mPresenter;

    /** 付费结束后，支付结果的回调监听器  */
    private ReadPayListener.BuyResultCallback mOnReadPaySucessListener;
    /**
     * Set by onInit and set to null by onDestroy. Most code reads it through getActivity, which
     * also rejects a finishing activity; onBuyCouponButtonClick and
     * onDirectBuyAllBookOrChapterButtonClick use the field directly.
     */
    private Activity mActivity;
    /** 批量购买的章节信息model  */
    private BatchBargainLoader mBuyBatchChapterModel = null;
    /**
     * Chosen by BookSourceHandlerFactory from the book given to onInit. It receives chapter
     * purchase results, listener registration after whole-book results, batch failure results, and
     * the calls to show the buy and purchase UI.
     */
    private BookPayHandler mBookSourcePayHandler;
    /**
     * Book passed to onInit; type-3 records in onSuccess pay against it, and update() uses it to
     * decide whether to re-register the preferential listener.
     */
    private BookInfo2 mReadPayData;

    /**
     * Loading dialog owned only by payWithBenefitsDirect's callback; the other flows use
     * PaymentHelper's shared loading dialog instead.
     */
    private ToastDialog mLoadingDialog = null;

    /**
     * SafeHandler that forwards messages to handleMessage, whose switch has no cases, so any
     * message sent to it is ignored.
     */
    private Handler mHandler;

    // 在字段初始化时创建，此时 mActivity 仍为 null
    private CallExternalListenerImpl mCallExternalListenerImpl = new BuyBookCallExternalListenerImpl(mActivity);

    /**
     * Holds the most recently created BuyPresenter; every direct payment path replaces it before
     * starting the payment.
     */
    private BuyEntryPoint mIBuyPresenter;

    /**
     * Saved by requestDirectPayOrder so that handlePayResult can apply the same orientation when
     * that order comes back as an RDO payment.
     */
    private boolean mIsVerticalScreen;
    /**
     * Selects the loading text in onBuyStart; only handleOpenMonthly sets it true, and the other
     * BuyPresenter paths set it false before paying.
     */
    private boolean isMonthly;

    /**
     * Must be called before any button handler. It stores the activity and book, creates the
     * processor and message handler, and picks the pay handler for this book's source, which
     * onStart and onFail dereference without a null check.
     */
    @Override
    public void onInit(Activity activity, BookInfo2 readPayData) {
        mActivity = activity;
        mPresenter = new DefaultBuyProcessor(NorvezaApplication.getInstance());
        mReadPayData = readPayData;
        mHandler = new SafeHandler(this);
        mBookSourcePayHandler = BookSourceHandlerFactory.createPayHandler(mReadPayData);
    }

    @Override
    public void onResume(BookInfo2 readPayData) {

    }

    @Override
    public void onPause() {

    }

    /**
     * Tears down in an order that leaves no dialog showing and no activity held. Payment and
     * loading dialogs are dismissed first, then the activity and listeners are cleared, so
     * callbacks arriving late find no activity and return.
     */
    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.reset();
        }

        PaymentHelper.dismissLoadingDialog();
        PaymentHelper.dismissPaymentDialog();

        // With this field null, getActivity returns null and every handler and callback that
        // starts with that check becomes a no-op.
        mActivity = null;
        mPreferentialListener = null;
        mRequesrDiscountListener = null;

        // The bargain cache is cleared only when pullRecommendInfoFromDouTicket has created the
        // task manager, that is, after at least one recommend request.
        if (mTaskManager != null) {
            mTaskManager.release();
            DownloadMemoryCache.clearCache();
        }
    }

    /**
     * Shared callback for the BuyPresenter instances created in
     * onDirectBuyAllBookOrChapterButtonClick, handlePayResult and handleOpenMonthly. It closes
     * dialogs and turns presenter outcomes into ChapterBuyRecord objects for onSuccess.
     */
    private com.norveza.payment.callback.BuyResultCallback onPaymentBuyListener = new com.norveza.payment.callback.BuyResultCallback() {

        @Override
        public void onBuyStart() {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Shows the monthly-subscription text when handleOpenMonthly started the payment, and
            // the generic order-loading text otherwise.
            PaymentHelper.showLoadingDialog(activity,
                    activity.getString(isMonthly ?
                            R.string.payment_dialog_buy_monthly_tip : R.string.bookcontent_order_loading));
        }

        @Override
        public void onBuyResult(Result<BuyBookInfo> result) {
            // Both dialogs are dismissed before any message is shown, so a toast never sits behind
            // a loading dialog.
            resetPaymentDialogs();

            if (result != null) {
                String msg = result.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastHelper.showShortToast(msg);
                }
            }
        }

        @Override
        public void onBuyFail(Result<BuyBookInfo> result, Object obj) {
            // The dialogs are dismissed even when the activity is gone, since PaymentHelper owns
            // them rather than the activity reference.
            resetPaymentDialogs();
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            // A type-1 record is passed to onSuccess, which runs the whole-book completion path:
            // it marks the preferential book finished, refreshes, and registers the result
            // listener with the pay handler.
            ChapterBuyRecord buyRecord = new ChapterBuyRecord();
            buyRecord.setType(1);
            ReadPayListenerImpl.this.onSuccess(buyRecord, obj);

            // The server message wins. Without one, the text shown is the buy-success tip
            // resource.
            if (result != null && !TextUtils.isEmpty(result.getMsg())) {
                ToastHelper.showShortToast(result.getMsg());
            } else {
                ToastHelper.showShortToast(activity.getString(R.string.payment_dialog_buy_success_tip));
            }
        }

        // Wraps the purchased chapter in a type-2 record, which onSuccess hands to the pay
        // handler's buyChapter. Both result and result.getResult() must be non-null here, because
        // neither is checked.
        @Override
        public void onBuySuccess(Result<BuyBookInfo> result, Object obj) {
            resetPaymentDialogs();

            ChapterBuyRecord buyRecord = new ChapterBuyRecord();
            buyRecord.setType(2);
            buyRecord.setBuyChapterInfo(result.getResult().getChapterInfo());
            ReadPayListenerImpl.this.onSuccess(buyRecord, obj);
        }

        @Override
        public void onBuyInfoLoaded(BuyResult buyResult) {
            // Only a non-empty fail message is logged and shown; a null BuyResult or an empty
            // message just closes the dialogs.
            resetPaymentDialogs();
            if (buyResult != null && !TextUtils.isEmpty(buyResult.getFailMessage())) {
                AppLog.info(TAG, "MyOnPaymentBuyListener failureMessage=" + buyResult.getFailMessage());
                ToastHelper.showShortToast(buyResult.getFailMessage());
            }
        }
    };

    /**
     * Set by checkBookDiscountAndPrivilegeOnLine and notified once per privilege check through
     * checkPrivilegeOnFinish or checkPrivilegeFailed. It is cleared in onDestroy, so results after
     * destruction are dropped.
     */
    private ReadPayListener.DiscountCheckCallback mRequesrDiscountListener;

    /**
     * Book whose whole-book completion is applied in onSuccess for type-1 records and passed to
     * payWithBenefitsDirect for RDO orders; the type-1 branch is skipped when this is null.
     */
    private BookInfo2 mPreferentialBookInfo;
    /**
     * Cleared in onDestroy; update() re-registers it only while both it and mReadPayData are
     * non-null.
     */
    private ReadPayListener.PreferentialListener mPreferentialListener;

    /**
     * Set by requestDirectPayOrder. onSuccess calls it after a whole-book completion so the reader
     * page can refresh.
     */
    private ReadPayListener.RefreshCallback mRequestDirectPayOrderListener;

    @Override
    public void handleMessage(Message msg) {
        // The switch has only a default branch, so every message code falls through without
        // effect.
        switch (msg.what) {

            default:
                break;
        }
    }

    /**
     * Opens the batch buy dialog for a chapter. It requires a live activity and network; without a
     * login it starts a silent login instead, and the caller must click again afterwards.
     */
    @Override
    public void onBuyBatchButtonClick(boolean isVerticalScreen, BookInfo2 readPayData,
                                      ChapterInfo chapter, BuyResultCallback onReadPaySucessListener,
                                      MemberBenefitsInfo memberBenefitsInfo, BuyFromType buyFromType) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Without network, only a toast is shown and the listener saved earlier is kept unchanged.
        if (!ReaderUtils.isNetworkConnected(activity)) {
            ToastHelper.showShortToast(activity.getResources().getString(com.norveza.y4.R.string.net_error));
            return;
        }

        if (AccountUtil.isLoggedIn()) {
            // The listener is replaced only on the logged-in path, so a click that leads to login
            // keeps the previous listener.
            mOnReadPaySucessListener = onReadPaySucessListener;

            String bookId = readPayData.getBookCover();
            String cId = chapter.getCid();
            String bookName = readPayData.getBookName();
            String cName = chapter.getName();

            AppLog.debug(TAG, "[onBuyBatchButtonClick] bookid=" + bookId + "" + cId + ",bookName=" + bookName + ",cName="
                    + cName);

            // Pay mode 2 is passed for batch orders, priced at the chapter's discount price; the
            // batch flag set below marks the order for the batch dialog.
            OrderInfo orderInfo = PaymentHelper.createOrderInfo(bookId, cId, bookName, 2, chapter.getDiscountPrice(),
                    chapter.getName(), readPayData.getBookSubType());

            orderInfo.setMemberBenefitsInfo(memberBenefitsInfo);
            orderInfo.setBatchBuyBook(true);


            // This object is the dialog callback, so the user's choice comes back through onStart,
            // onSuccess or onFail; the buy source tells the dialog which entry opened it.
            PaymentHelper.showBuyDialogWithSource(activity, isVerticalScreen, orderInfo, readPayData.getBookSubType(), readPayData.getPayInfo(), buyFromType, this, mCallExternalListenerImpl);
        } else {
            // Silent login with platform 200; the request code -1 and the null callback mean this
            // class gets no login result and nothing resumes on its own.
            ShareParams params = new ShareParams.Builder()
                    .setPlatform(200).setSilent(true)
                    .build();
            AccountManagerProvider.getInstance().login(activity, params, null, -1);
        }
    }

    /**
     * Pays for a whole book or a chapter without a confirmation dialog when the balance covers it
     * or a recharge is forced; otherwise it opens the recharge view. memberBenefitsInfo must not
     * be null, because isSupportBean is called on it directly.
     */
    @Override
    public void onDirectBuyAllBookOrChapterButtonClick(boolean isVerticalScreen, BookInfo2 readPayData, ChapterInfo chapter,
                                                       BuyResultCallback onReadPaySucessListener, MemberBenefitsInfo memberBenefitsInfo,
                                                       boolean isForceRecharge) {

        PaymentViewData paymentViewData = new PaymentViewData();
        paymentViewData.setIsVertical(isVerticalScreen);
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_TYPE);
        paymentInfo.setPaymentViewData(paymentViewData);
        // Book sub-type 4 marks the payment as an audio-book payment; other sub-types keep
        // PaymentInfo's default book type.
        if (4 == readPayData.getBookSubType()) {
            paymentInfo.setPaymentBookType(PaymentBookType.PAYMENT_AUDIO_BOOK_TYPE);
        }

        String strPayMode = chapter.getPayMode();
        // Pay mode falls back to 2 when the chapter's mode is empty or not a number. Examples: "1"
        // gives 1, "" gives 2, "x" gives 2 after a logged stack trace.
        int payMode = 2;
        try {
            if (!TextUtils.isEmpty(strPayMode)) {
                payMode = Integer.parseInt(strPayMode);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        OrderInfo orderInfo = new OrderInfo();
        // In mode 1 the order price is "0" instead of the chapter's discount price, so the payable
        // check below compares against zero.
        if (payMode == 1) {
            orderInfo.setPrice("0");
        } else {
            orderInfo.setPrice(chapter.getDiscountPrice());
        }
        orderInfo.setBookId(readPayData.getBookCover());
        orderInfo.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_BUY_SINGLE_BOOK);
        orderInfo.setUserId(AccountUtil.getCurrentUserId());
        orderInfo.setChapterId(chapter.getCid());
        orderInfo.setPayMode(payMode);
        orderInfo.setComics(false);
        orderInfo.setBookSubType(readPayData.getBookSubType());

        // The balance string becomes a float and stays 0 when it is empty or not numeric; for
        // example "12.5" gives 12.5 and "abc" gives 0.
        float curBalance = 0f;
        String balance = AccountManagerProvider.getInstance().getUserInfo().getBalance();
        if (!TextUtils.isEmpty(balance)) {
            try {
                curBalance = Float.parseFloat(balance);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

        float beanTotal = 0f;
        // Beans count toward payment only when the member benefits support them; otherwise the
        // bean total passed to the calculator is 0.
        if (memberBenefitsInfo.isSupportBean()) {
            String beanTotalStr = AccountManagerProvider.getInstance().getUserInfo().getBeanTotal();
            if (!TextUtils.isEmpty(beanTotalStr)) {
                try {
                    beanTotal = Float.parseFloat(beanTotalStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reads back the price set above: "0" in mode 1, otherwise the discount price, with 0 when
        // that is empty or not numeric.
        float orderPrice = 0f;
        if (!TextUtils.isEmpty(orderInfo.getPrice())) {
            try {
                orderPrice = Float.parseFloat(orderInfo.getPrice());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The result decides the path below. A payable value of 1 pays straight away, and any
        // other value leads to the recharge view unless a recharge is forced.
        PayableResult payableResult = PayableCalculator.calculatePayable(
                curBalance, beanTotal, orderPrice);

        AppLog.debug(TAG, "getPayable=" + payableResult.getPayable());

        paymentInfo.setOrderInfo(orderInfo);
        paymentInfo.setPaymentViewData(paymentViewData);
        paymentInfo.setPayableResult(payableResult);


        AppLog.debug(TAG, "" + orderInfo.getBookId() +
                ",beanId=" + orderInfo.getBeanList() +
                ",orderPrice=" + orderInfo.getPrice());

        // Recharge mode 1 is selected before either branch, so both the direct payment and the
        // recharge view start from the same mode.
        PaymentHelper.selectRechargeMode(1);
        // Saved before branching so that whichever path finishes reports to this click's listener.
        mOnReadPaySucessListener = onReadPaySucessListener;
        if (payableResult.getPayable() == 1 || isForceRecharge) {
            isMonthly = false;
            mIBuyPresenter = new BuyPresenter(mActivity, paymentInfo, onPaymentBuyListener, mCallExternalListenerImpl);
            // Mode 2 uses payDirect and mode 1 uses pay. Any other parsed mode creates the
            // presenter but starts no payment.
            if (payMode == 2) {
                PaymentHelper.payDirect(mIBuyPresenter, paymentInfo, true);
            } else if (payMode == 1) {
                PaymentHelper.pay(mIBuyPresenter, paymentInfo, true);
            }
        } else {
            // 充值引导直接买章
            paymentInfo.setPaymentType(PaymentType.PAYMENT_RECHARGE_TYPE);
            // In the recharge view this object is the callback, so a later confirmed order comes
            // back through onSuccess as type 3 and then through handlePayResult.
            PaymentHelper.showPaymentView(mActivity, paymentInfo, this, mCallExternalListenerImpl, BuyFromType.FROM_BATCH_BUY_SINGLE_CHAPTER);
        }
    }

    /**
     * Whole-book purchase always goes through payWithBenefits, whatever the screen orientation.
     */
    @Override
    public void onBuyBookButtonClick(boolean isVerticalScreen, BookInfo2 readPayData, ChapterInfo chapter,
                                     BuyResultCallback onReadPaySucessListener, MemberBenefitsInfo memberBenefitsInfo) {
        payWithBenefits(isVerticalScreen, readPayData, chapter, onReadPaySucessListener, memberBenefitsInfo);
    }

    /**
     * The isVerticalScreen flag only picks the route. The orientation handed on to the dialog
     * comes from readSettings.isFullScreenSetting(), not from that flag.
     */
    @Override
    public void onBuyChapterButtonClick(boolean isVerticalScreen, ReadSettings readSettings, BookInfo2 readPayData,
                                         ChapterInfo chapter, ReadPayListener.BuyResultCallback onReadPaySucessListener,
                                         final MemberBenefitsInfo memberBenefitsInfo) {
        if (isVerticalScreen) {
            // Member chapter benefits above zero tag the batch dialog as a member single-chapter
            // purchase; otherwise it is a plain single-chapter batch purchase.
            if (memberBenefitsInfo != null && memberBenefitsInfo.getChapterBenefitTotal() > 0) {
                onBuyBatchButtonClick(readSettings.isFullScreenSetting(), readPayData, chapter, onReadPaySucessListener,
                        memberBenefitsInfo, BuyFromType.FROM_BATCH_WITH_MEMBER_SINGLE_CHAPTER);
            } else {
                onBuyBatchButtonClick(readSettings.isFullScreenSetting(), readPayData, chapter, onReadPaySucessListener,
                        memberBenefitsInfo, BuyFromType.FROM_BATCH_BUY_SINGLE_CHAPTER);
            }
        } else {
            // Off the vertical route, the chapter is bought through the single-order buy dialog in
            // payWithBenefits.
            payWithBenefits(readSettings.isFullScreenSetting(), readPayData, chapter, onReadPaySucessListener, memberBenefitsInfo);
        }
    }

    /**
     * Same routing as onBuyChapterButtonClick, but on the vertical route the source is always the
     * member-benefits type.
     */
    @Override
    public void onBuyMemberBenefitsButtonClick(boolean isVerticalScreen, ReadSettings readSettings, BookInfo2 readPayData,
                                                ChapterInfo chapter, BuyResultCallback onReadPaySucessListener, MemberBenefitsInfo memberBenefitsInfo) {
        if (isVerticalScreen) {
            onBuyBatchButtonClick(readSettings.isFullScreenSetting(), readPayData, chapter, onReadPaySucessListener,
                            memberBenefitsInfo, BuyFromType.FROM_BATCH_MEMBER_BENEFITS_TYPE);
        } else {
            payWithBenefits(readSettings.isFullScreenSetting(), readPayData, chapter, onReadPaySucessListener, memberBenefitsInfo);
        }
    }

    /**
     * Builds a single order for a chapter or a whole book and shows the matching buy dialog with
     * this object as callback. Like the batch entry, it needs a live activity and network, and
     * starts a silent login when the user is logged out.
     */
    private void payWithBenefits(boolean isVerticalScreen, BookInfo2 readPayData, ChapterInfo chapter,
                                BuyResultCallback onReadPaySucessListener, MemberBenefitsInfo memberBenefitsInfo) {

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (!ReaderUtils.isNetworkConnected(activity)) {
            ToastHelper.showShortToast(activity.getResources().getString(com.norveza.y4.R.string.net_error));
            return;
        }

        if (AccountUtil.isLoggedIn()) {
            mOnReadPaySucessListener = onReadPaySucessListener;

            String bookId = readPayData.getBookCover();
            String bookName = readPayData.getBookName();
            String cId = chapter.getCid();
            String cName = chapter.getName();

            String discountPrice = chapter.getDiscountPrice();
            String originalPrice = chapter.getOriginalPrice();

            String strPayMode = chapter.getPayMode();

            // Same pay-mode parsing as the direct-buy path: empty or non-numeric values become
            // mode 2.
            int payMode = 2;
            try {
                if (!TextUtils.isEmpty(strPayMode)) {
                    payMode = Integer.parseInt(strPayMode);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The mode decides which benefit is preselected and what the order's chapter name is.
            // Mode 2 selects the chapter benefit (1 or 0) when the click came from the benefit
            // button. Mode 1 selects the book benefit and clears the chapter name. Any other mode,
            // for example 3, uses the book name as the chapter name.
            if (payMode == 2) {
                if (memberBenefitsInfo != null && memberBenefitsInfo.isSupportChapterType()) {
                    memberBenefitsInfo.setChapterBenefitChoosed(memberBenefitsInfo.isFromBenefitClick() ? 1 : 0);
                }
            } else if (payMode == 1) {
                if (memberBenefitsInfo != null && memberBenefitsInfo.isSupportBookType()) {
                    memberBenefitsInfo.setBookBenefitSelected(memberBenefitsInfo.isFromBenefitClick());
                }
                cName = "";
            } else {
                cName = bookName;
            }

            // The discount price is the charged price, and the original price is added separately
            // so the dialog can show both.
            OrderInfo orderInfo = PaymentHelper.createOrderInfo(bookId, cId, bookName, payMode, discountPrice,
                    cName, readPayData.getBookSubType());
            orderInfo.setOriginalPrice(originalPrice);
            orderInfo.setMemberBenefitsInfo(memberBenefitsInfo);

            // Sub-type 4 books use the alternative buy dialog; all other sub-types use the
            // standard one. Both report back to this object.
            if (readPayData.getBookSubType() == 4) {
                PaymentHelper.showBuyDialogAlt(activity, isVerticalScreen, orderInfo, readPayData.getBookSubType(), this, mCallExternalListenerImpl);
            } else {
                PaymentHelper.showBuyDialog(activity, isVerticalScreen, orderInfo, readPayData.getBookSubType(), this, mCallExternalListenerImpl);
            }
        } else {
            ShareParams params = new ShareParams.Builder()
                    .setPlatform(200).setSilent(true)
                    .build();
            AccountManagerProvider.getInstance().login(activity, params, null, -1);
        }
    }

    /**
     * Called by the buy dialog when a purchase begins; it asks the source pay handler to show its
     * loading dialog with the order-loading text.
     */
    @Override
    public void onStart() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        mBookSourcePayHandler.showBuyDialog(activity.getString(R.string.bookcontent_order_loading), activity);
    }

    /**
     * Handles dialog and presenter results by record type. Type 2 hands the bought chapter to the
     * pay handler. Type 1 completes a whole-book purchase and registers the listener. Type 3
     * starts the real payment, either monthly or per order. Null records and other types do
     * nothing.
     */
    @Override
    public void onSuccess(ChapterBuyRecord buyRecord, Object obj) {
        if (buyRecord != null) {
            if (buyRecord.getType() == 2) {
                if (mBookSourcePayHandler != null) {
                    mBookSourcePayHandler.buyChapter(mOnReadPaySucessListener, buyRecord.getBuyChapterInfo());
                }

            } else if (buyRecord.getType() == 1) {
                if (mPreferentialBookInfo != null) {

                    String bookId = mPreferentialBookInfo.getBookCover();
                    String uid = mPreferentialBookInfo.getUserID();

                    // The preferential book is given read feature option 8888 before
                    // BuyBookManager is told that the whole-book purchase is finished for its
                    // current chapter.
                    mPreferentialBookInfo.setReadFeatureOpt(8888);
                    BuyBookManager.buyBookIsFinished(bookId, mPreferentialBookInfo.getCurrentChapter().getCid(),
                            uid, null, PaymentBookType.PAYMENT_DEFAULT_BOOK_TYPE);

                    // The refresh runs only inside the preferential-book branch, so with no
                    // preferential book the page is not refreshed here.
                    if (mRequestDirectPayOrderListener != null) {
                        mRequestDirectPayOrderListener.onRefresh();
                    }
                }

                // The result listener is registered with the pay handler even when no preferential
                // book is set.
                if (mBookSourcePayHandler != null) {
                    mBookSourcePayHandler.registerPayListener(mOnReadPaySucessListener);
                }
            } else if (buyRecord.getType() == 3) {
                // A type-3 record needs the PaymentInfo as obj, since both branches below cast it;
                // without it the payment is dropped and only an error is logged.
                if (obj == null) {
                    AppLog.error(TAG, " ReadPayListenerImpl onSuccess impl object is null.");
                    return;
                }
                AppLog.debug(TAG, "");
                // Monthly records go to handleOpenMonthly and the rest to handlePayResult, both
                // with RESULT_OK, so the payment proceeds as if the dialog had been confirmed.
                if (buyRecord.isMonthly()) {
                    handleOpenMonthly(Activity.RESULT_OK, (PaymentInfo) obj);
                } else {
                    handlePayResult(Activity.RESULT_OK, mReadPayData, obj);
                }
            }
        }
    }

    /**
     * Type-3 failures are only logged. Every other failure, including a null record, shows the
     * purchase UI again, shows a toast, hides the loading dialog, passes the error to the pay
     * handler and reports a charge error.
     */
    @Override
    public void onFail(ChapterBuyRecord buyRecord) {
        if (buyRecord != null && buyRecord.getType() == 3) {
            AppLog.error(TAG, "");
        } else {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            mBookSourcePayHandler.showPurchaseUi(activity);
            // A non-empty message is shown as is. Without one, the generic failure toast appears
            // unless the record's chapter-index field holds 20309, in which case nothing is shown.
            if (buyRecord != null && !TextUtils.isEmpty(buyRecord.getMessage())) {
                ToastHelper.showShortToast(buyRecord.getMessage());
            } else if(buyRecord == null || buyRecord.getChapterIndex() != 20309) {
                ToastHelper.showShortToast(activity.getString(R.string.payment_dialog_buy_fail));
            }

            hideLoadingDialog();
            // The chapter-index field is copied into the BuyResult as its error code, so the pay
            // handler receives the same code that decided the toast above.
            if (mBookSourcePayHandler != null && buyRecord != null) {
                BuyResult result = new BuyResult();
                result.setErrorCode(buyRecord.getChapterIndex());
                result.setFailMessage(buyRecord.getMessage());
                mBookSourcePayHandler.buyBatch(mOnReadPaySucessListener, result);
            }
            // Only type 2 (reported as buy_chapter) and type 1 (reported as buy_book) are sent to
            // the charge error report; the chapter id is empty when the record has no chapter
            // info.
            if (buyRecord != null) {
                if (buyRecord.getType() == 2) {
                    PaymentHelper.reportReadChargeError(BuyBookFromPos.FROM_READ.getValue(),
                            "buy_chapter", buyRecord.getBookId(),
                            buyRecord.getBuyChapterInfo() != null ? buyRecord.getBuyChapterInfo().getCid() : "",
                            buyRecord.getBookName(), "");

                } else if (buyRecord.getType() == 1) {
                    PaymentHelper.reportReadChargeError(BuyBookFromPos.FROM_READ.getValue(),
                            "buy_book", buyRecord.getBookId(),
                            buyRecord.getBuyChapterInfo() != null ? buyRecord.getBuyChapterInfo().getCid() : "",
                            buyRecord.getBookName(), "");
                }
            }
        }
    }

    /**
     * Opens the batch dialog with the discount source. Unlike the other entries, the login check
     * comes before the network check, and the network check uses mActivity directly.
     */
    @Override
    public void onBuyCouponButtonClick(ReadSettings readSettings, String buyType, BookInfo2 readPayData,
                                        ChapterInfo chapter, BuyResultCallback onReadPaySucessListener) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (AccountUtil.isLoggedIn()) {
            // The full-screen setting is passed as the dialog's orientation flag.
            boolean isBatch = readSettings.isFullScreenSetting();
            mOnReadPaySucessListener = onReadPaySucessListener;
            if (!ReaderUtils.isNetworkConnected(mActivity)) {
                ToastHelper.showShortToast(mActivity.getResources().getString(com.norveza.y4.R.string.net_error));
                return;
            }
            OrderInfo orderInfo = PaymentHelper.createOrderInfo(readPayData.getBookCover(),
                    chapter.getCid(), readPayData.getBookName(),  2,
                    chapter.getDiscountPrice(), chapter.getName(), readPayData.getBookSubType());
            orderInfo.setBatchBuyBook(true);

            PaymentHelper.showBuyDialogWithSource(activity, isBatch, orderInfo, readPayData.getBookSubType(), readPayData.getPayInfo(), BuyFromType.FROM_BATCH_BUY_DISCOUNT, this, mCallExternalListenerImpl);
        } else {
            ShareParams params = new ShareParams.Builder()
                    .setPlatform(200).setSilent(true)
                    .build();
            AccountManagerProvider.getInstance().login(activity, params, null, -1);
        }
    }



    /**
     * 获取当前章节批量购买的优惠信息
     *
     * @param chapterId
     */
    @Override
    public int getCurChapterBatchBarginMinDiscount(String chapterId) {
        // Reads cached bargain info under the given key. It returns the minimum discount only when
        // the whole chain down to a non-empty batch list exists; any missing level, or an empty
        // list, gives 0.
        WrapChapterBatchBarginInfo batchBuyDisCountInfo = (WrapChapterBatchBarginInfo) DownloadMemoryCache.getCachedObject(chapterId);
        if (batchBuyDisCountInfo != null && batchBuyDisCountInfo.data != null &&
                batchBuyDisCountInfo.data.getBatchInfo() != null &&
                batchBuyDisCountInfo.data.getBatchInfo().getInfo() != null &&
                !batchBuyDisCountInfo.data.getBatchInfo().getInfo().isEmpty()) {

            return batchBuyDisCountInfo.data.getBatchInfo().getMinDiscount();
        } else {
            return 0;
        }
    }

    /**
     * Opens the batch dialog for downloading. It has no network check, and it saves the result
     * listener before the login check, so a logged-out click still replaces it.
     */
    @Override
    public void onBatchDownloadButtonClick(ReadSettings readSettings, BookInfo2 readPayData,
                                            ChapterInfo chapter, BuyResultCallback onReadPaySucessListener) {

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        mOnReadPaySucessListener = onReadPaySucessListener;

        if (AccountUtil.isLoggedIn()) {
            Boolean isBatch = readSettings.isFullScreenSetting();
            OrderInfo orderInfo = PaymentHelper.createOrderInfo(readPayData.getBookCover(),
                    chapter.getCid(), readPayData.getBookName(),  2,
                    chapter.getDiscountPrice(), chapter.getName(), readPayData.getBookSubType());
            PaymentHelper.showBuyDialogWithSource(activity, isBatch, orderInfo, readPayData.getBookSubType(), readPayData.getPayInfo(), BuyFromType.FROM_BATCH_DOWNLOAD, this, mCallExternalListenerImpl);
        }
        else {
            ShareParams params = new ShareParams.Builder()
                    .setPlatform(200).setSilent(true)
                    .build();
            AccountManagerProvider.getInstance().login(activity, params, null, -1);
        }
    }



    /**
     * 听书批量购买接口调用
     * @param buyFromType ：购买来源定位
     */
    @Override
    public void onVoiceOnlineBatchClick(String speaker, BuyFromType buyFromType, BookInfo2 readPayData, ChapterInfo chapter, BuyResultCallback onReadPaySuccessListener) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Saved before the login check, as in onBatchDownloadButtonClick.
        mOnReadPaySucessListener = onReadPaySuccessListener;

        if (AccountUtil.isLoggedIn()) {
            final OrderInfo orderInfo = PaymentHelper.createOrderInfo(readPayData.getBookCover(),
                    chapter.getCid(), readPayData.getBookName(),  2,
                    chapter.getDiscountPrice(), chapter.getName(), readPayData.getBookSubType());
            // The speaker is attached to the order under "key_speaker" so the buy flow for audio
            // chapters knows which voice the order applies to.
            Map<String ,String> bizData = new HashMap<>(16);
            bizData.put("key_speaker", speaker);
            orderInfo.addBizData(bizData);
            // The dialog is always vertical here and is chosen by the book's sub-type; results
            // return to this object.
            PaymentHelper.showBuyDialogBySubType(activity, true, orderInfo, buyFromType, readPayData.getPayInfo(), mCallExternalListenerImpl, ReadPayListenerImpl.this);
        } else {
            ShareParams params = new ShareParams.Builder()
                    .setPlatform(200).setSilent(true)
                    .build();
            AccountManagerProvider.getInstance().login(activity, params, null, -1);
        }
    }


    /**
     * Registers nothing and always returns false, so the call in update() changes no state.
     */
    @Override
    public boolean registerPreferentialListener(PreferentialListener preferentialListener,
                                                BookInfo2 readPayData) {
        return false;
    }

    /**
     * Reads the stored auto-buy state of the book: 0 means manual buy (true); 1, any other value,
     * or a missing book give false.
     */
    @Override
    public boolean isManualBuy(String bookid, String authorId) {
        BookInfoBean bookInfo = BookInfoProvider.getInstance().getBookInfoBean(null, bookid, authorId);
        if (bookInfo == null) {
            return false;
        }
        if (bookInfo.getBookAutoBuyState() == 0) {
            return true;
        } else if (1 == bookInfo.getBookAutoBuyState()) {
            return false;
        }
        return false;
    }

    /**
     * 从网络检测书籍的打折信息和特权信息
     */
    @Override
    public void checkBookDiscountAndPrivilegeOnLine(DiscountCheckCallback checkCallback,
                                                    final BookInfo2 readPayData, boolean synchronous) {
        // Bookmark checking is on by default and turned off for the book types listed in the
        // switch below.
        boolean isNeedBookMarkCheck = true;
        if (null == readPayData) {
            return;
        }
        String bookId = readPayData.getBookCover();

        // The privilege request takes a bracketed list of book ids; for book id "123" the string
        // is "[123]".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        stringBuilder.append(bookId);
        stringBuilder.append("]");
        // Stored before the request, so checkPrivilegeOnFinish or checkPrivilegeFailed reports to
        // this callback, replacing any earlier one.
        mRequesrDiscountListener = checkCallback;


        int bookType = readPayData.getBookType();

        // Book types 2, 9 and 10 skip the bookmark part of the privilege check; every other type
        // includes it.
        switch (bookType) {
            case 2:
            case 9:
            case 10:
                isNeedBookMarkCheck = false;
                break;
            default:
                break;
        }

        // The synchronous variant runs the check in the calling thread's flow, and the
        // asynchronous one does not. Both pass this object through a WeakReference, so the pending
        // request does not keep it from being garbage-collected.
        if (synchronous) {
            BookmarkCloudManager.getInstance().checkPrivilegeSync(NorvezaApplication.getContext(),
                    new WeakReference<PrivilegeCheckCallback>(ReadPayListenerImpl.this), stringBuilder.toString(), isNeedBookMarkCheck, true);
        } else {
            BookmarkCloudManager.getInstance().checkPrivilegeAsync(NorvezaApplication.getContext(),
                    new WeakReference<PrivilegeCheckCallback>(ReadPayListenerImpl.this), stringBuilder.toString(), isNeedBookMarkCheck, true);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Runs when an observed Observable notifies; it only tries to re-register while a listener
        // and a book are both held.
        if (mPreferentialListener != null && mReadPayData != null) {
            registerPreferentialListener(mPreferentialListener, mReadPayData);
        }
    }

    @Override
    public void unregisterPreferentialListener(final BookInfo2 readPayData) {

    }

    /**
     * 异步获取书籍信息
     *
     * @param readPayData
     */
    @Override
    public void requestBookDesc(final BookInfo2 readPayData) {
        // Fetches the book description on a background task and writes it into readPayData. There
        // is no callback, so callers see the new description only when they read the book again.
        // The description is written only for code 200 with a non-null result.
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {

                Result<BookDescInfo> result =  new BookInfoRequest(readPayData.getBookCover()).getNetData();
                if (result != null && result.getCode() == 200 && result.getResult() != null) {
                    readPayData.setBookDesc(result.getResult().getDesc());

                }
            }
        }, false);
    }

    @Override
    public void onMonthClick(String bookId, boolean isData) {
        // 付费页的开通会员：打开会员页，由会员页完成开通
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        JSONObject bizData = new JSONObject();
        try {
            bizData.put("from_tag", "page_read");
            bizData.put("book_id", bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MemberHomeLauncher.launch(activity, "checkout", bizData, null);
    }

    /**
     * Returns true only when a stored book record exists and its price is neither -1 nor 0.
     * Examples: 2.5 gives true; -1, 0 or no record gives false.
     */
    @Override
    public boolean checkPrice(String bookName, String authorId) {
        BookInfo info = BookInfoProvider.getInstance().getBookInfo("", bookName, authorId);
        AppLog.info(TAG, "[hasRequestDiscount] info is null=" + (info == null));
        if (info != null) {
            AppLog.info(TAG, "[hasRequestDiscount] bookPrice=" + info.getBookPrice());
            // isFloatEqual is used for the zero test instead of == so that tiny float differences
            // from 0 still count as free.
            if (info.getBookPrice() != -1.0f && !CommonUtils.isFloatEqual(info.getBookPrice(), 0.0f)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the payment once the buy dialog or recharge view has confirmed. Only RESULT_OK is
     * handled; the payment dialog is dismissed first, then the order is routed by business type,
     * pay mode and batch flag.
     */
    @Override
    public void handlePayResult(int requestCode, BookInfo2 readPayData, Object obj) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        switch (requestCode) {
            case Activity.RESULT_OK:
                PaymentHelper.dismissPaymentDialog();
                // obj must be the PaymentInfo of the confirmed order; without it nothing is paid,
                // although the dialog is already dismissed.
                if (obj == null) {
                    AppLog.error(TAG, "ReadPayListenerImpl handlePayResult object is null.");
                    return;
                }
                String batchBuy = readPayData.getBatchBuy();

                PaymentInfo paymentInfo = (PaymentInfo) obj;
                OrderInfo orderInfo = paymentInfo.getOrderInfo();
                // Orders created by requestDirectPayOrder carry the RDO business type and go to
                // payWithBenefitsDirect, using the orientation and refresh callback saved then,
                // instead of the shared callback.
                if (orderInfo != null && PaymentBusinessType.PAYMENT_BUSINESS_BUY_RDO == orderInfo.getPaymentBusinessType() ) {
                    payWithBenefitsDirect(paymentInfo, mPreferentialBookInfo, mIsVerticalScreen, mRequestDirectPayOrderListener);
                    return;
                }

                isMonthly = false;
                mIBuyPresenter = new BuyPresenter(activity, paymentInfo, onPaymentBuyListener, mCallExternalListenerImpl);
                // Checks run in order: pay mode 1 pays through pay(); otherwise a batchBuy value
                // of "1" auto-buys the batch; otherwise payDirect is used. A mode-1 order ignores
                // the batch flag.
                if (paymentInfo.getOrderInfo().getPayMode() == 1) {
                    PaymentHelper.pay(mIBuyPresenter, paymentInfo, true);
                } else if ("1".equals(batchBuy)) { // 批量章节直接购买
                    PaymentHelper.autoBuyBatch(mIBuyPresenter, paymentInfo);
                } else {
                    PaymentHelper.payDirect(mIBuyPresenter, paymentInfo, true);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Starts a monthly subscription payment for the confirmed PaymentInfo; other request codes are
     * ignored.
     */
    @Override
    public void handleOpenMonthly(int requestCode, PaymentInfo obj) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        switch (requestCode) {
            case Activity.RESULT_OK:
                PaymentHelper.dismissPaymentDialog();
                // Set before the presenter starts, so onBuyStart shows the monthly loading text.
                isMonthly = true;
                mIBuyPresenter = new BuyPresenter(activity, obj, onPaymentBuyListener, mCallExternalListenerImpl);
                // payWithListener is given a null listener, so the outcome reaches this class only
                // through onPaymentBuyListener.
                PaymentHelper.payWithListener(mIBuyPresenter, obj, null);
                break;

            default:
                break;
        }
    }

    /**
     * Passes the privilege result to the callback saved by checkBookDiscountAndPrivilegeOnLine;
     * with no callback saved, the result is dropped.
     */
    @Override
    public void checkPrivilegeOnFinish(BookPayInfo bookPayInfo) {
        if (mRequesrDiscountListener != null) {
            mRequesrDiscountListener.onDiscountChecked(bookPayInfo);
        }
    }

    /**
     * Failure is reported as a null BookPayInfo, so the callback must accept null.
     */
    @Override
    public void checkPrivilegeFailed() {
        if (mRequesrDiscountListener != null) {
            mRequesrDiscountListener.onDiscountChecked(null);
        }
    }

    /**
     * Closes both PaymentHelper dialogs; the presenter callbacks call it before showing any
     * message.
     */
    private void resetPaymentDialogs() {
        PaymentHelper.dismissPaymentDialog();
        PaymentHelper.dismissLoadingDialog();
    }

    /**
     * Read fresh from the current user record on each call.
     */
    @Override
    public String getMonthPayMemberState() {
        return AccountManagerProvider.getInstance().getUserInfo().getMonthlyPaymentState();
    }

    @Override
    public String getMonthExtraDiscount() {
        return AccountManagerProvider.getInstance().getUserInfo().getExtraDiscount();
    }

    /**
     * Prepares a whole-book direct order marked with the RDO type and shows the standard buy
     * dialog. A confirmed order later returns through onSuccess and handlePayResult, which send it
     * to payWithBenefitsDirect.
     */
    @Override
    public void requestDirectPayOrder(final boolean isVerticalScreen, final BookInfo2 readPayData,
                                       final RefreshCallback onDirectPayOrderCallback, final BuyResultCallback onReadPaySucessListener,
                                       final MemberBenefitsInfo memberBenefitsInfo) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (!ReaderUtils.isNetworkConnected(activity)) {
            ToastHelper.showShortToast(activity.getString(R.string.net_error_text));
            return;
        }
        // The orientation and refresh callback are stored before the login check, so they are kept
        // even when this click leads to a login.
        mIsVerticalScreen = isVerticalScreen;

        mRequestDirectPayOrderListener = onDirectPayOrderCallback;
        if (AccountUtil.isLoggedIn()) {
            mOnReadPaySucessListener = onReadPaySucessListener;

            String bookId = readPayData.getBookCover();
            String bookName = readPayData.getBookName();

            // The order price is taken from readPayData.getAuthorId(); only when that is empty
            // does the current chapter's discount price apply. If both are missing, the price
            // stays null or empty.
            String discountPrice = readPayData.getAuthorId();

            if (TextUtils.isEmpty(discountPrice)) {
                if (readPayData.getCurrentChapter() != null) {
                    discountPrice = readPayData.getCurrentChapter().getDiscountPrice();
                }
            }
            // Pay mode 1 with an empty chapter id, using the book name as the item name, describes
            // the whole book.
            OrderInfo orderInfo = PaymentHelper.createOrderInfo(bookId, "",
                    bookName, 1, discountPrice, bookName, readPayData.getBookSubType());
            // This business type is what handlePayResult checks to send the confirmed order to
            // payWithBenefitsDirect.
            orderInfo.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_BUY_RDO);
            if (memberBenefitsInfo != null) {
                // When benefits are given, the book benefit is preselected only if the click came
                // from the benefit button.
                memberBenefitsInfo.setBookBenefitSelected(memberBenefitsInfo.isFromBenefitClick());
            }
            orderInfo.setDiscountCopywriting(activity.getResources().getString(R.string.rdo_buy_discount_copywriting));
            orderInfo.setMemberBenefitsInfo(memberBenefitsInfo);

            PaymentHelper.showBuyDialog(activity, isVerticalScreen, orderInfo, readPayData.getBookSubType(), this, mCallExternalListenerImpl);
        } else {
            ShareParams params = new ShareParams.Builder()
                    .setPlatform(200).setSilent(true)
                    .build();
            AccountManagerProvider.getInstance().login(activity, params, null, -1);
        }

    }

    /**
     * Pays an RDO order with its own callback rather than the shared one. It shows this class's
     * ToastDialog, and on failure marks the book as bought and calls the refresh callback. Both
     * readPayData and onRefreshCallback are used without null checks in that failure path.
     */
    private void payWithBenefitsDirect(PaymentInfo paymentInfo, final BookInfo2 readPayData, boolean isVerticalScreen, final RefreshCallback onRefreshCallback) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The confirmed PaymentInfo gets the orientation saved by requestDirectPayOrder before the
        // presenter is built from it.
        PaymentViewData paymentViewData = paymentInfo.getPaymentViewData();
        if (paymentViewData != null) {
            paymentViewData.setIsVertical(isVerticalScreen);
        }
        mIBuyPresenter = new BuyPresenter(activity, paymentInfo, new com.norveza.payment.callback.BuyResultCallback() {

            @Override
            public void onBuyStart() {
                showLoadingDialog(activity.getResources().getString(R.string.bookcontent_order_loading));
            }

            @Override
            public void onBuyResult(Result<BuyBookInfo> result) {
                // The loading dialog is hidden only for a non-null result; a null result leaves it
                // showing.
                if (result != null) {
                    hideLoadingDialog();
                    String msg = result.getMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        ToastHelper.showShortToast(msg);
                    }
                }
            }

            @Override
            public void onBuyFail(Result<BuyBookInfo> result, Object obj) {
                hideLoadingDialog();
                // Same completion as the type-1 branch of onSuccess: option 8888, then
                // buyBookIsFinished for the current chapter, here using the payment's own book
                // type.
                readPayData.setReadFeatureOpt(8888);
                BuyBookManager.buyBookIsFinished(readPayData.getBookCover(),
                        readPayData.getCurrentChapter().getCid(), readPayData.getUserID(),
                        null, paymentInfo.getPaymentBookType());
                onRefreshCallback.onRefresh();
            }

            @Override
            public void onBuyInfoLoaded(BuyResult buyResult) {
                hideLoadingDialog();
                if (buyResult != null && !TextUtils.isEmpty(buyResult.getFailMessage())) {
                    AppLog.info(TAG, "buyDirectBookAfterRecharge failureMessage=" + buyResult.getFailMessage());
                    ToastHelper.showShortToast(buyResult.getFailMessage());
                }
            }

        }, mCallExternalListenerImpl);

        ((BuyPresenter)mIBuyPresenter).payWithInfo(paymentInfo, true);
    }

    /**
     * Dismisses and drops any earlier dialog before creating a new one, so at most one loading
     * dialog from this class is shown. The dialog cannot be cancelled by the user.
     */
    private void showLoadingDialog(String msg) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        AppLog.debug(TAG, "mLoadingDialog : " + mLoadingDialog);
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        }

        mLoadingDialog = new ToastDialog(activity);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.showLoading(msg);
    }

    /**
     * The dismiss runs through runOnUiThread, so this may be called from any thread; it is skipped
     * when no dialog is showing or the activity is gone.
     */
    public void hideLoadingDialog() {
        final Activity activity = getActivity();
        AppLog.debug(TAG, "Dialog close : " + activity);
        if (activity == null) {
            return;
        }

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Only checks for a live activity and network and shows a toast when offline; the refresh
     * callback is not called here.
     */
    @Override
    public void requestRefresh(BookInfo2 readPayData, RefreshCallback refreshCallback) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (!ReaderUtils.isNetworkConnected(activity)) {
            ToastHelper.showShortToast(activity.getString(R.string.net_error_text));
            return;
        }

    }

    /**
     * Gets batch bargain and coupon info for a chapter. A worker task uses the cache or fetches
     * from the server and updates wallet and buy status. A UI task then turns the result into a
     * recommend callback. Without an activity the callback fails at once.
     */
    @Override
    public void pullRecommendInfoFromDouTicket(String sourceId, final String bookId, final String chapterId, final RecommendInfoCallback recommendCallback) {
        final Activity activity = getActivity();
        if (activity == null) {
            recommendCallback.onRecommendFailed();
            return;
        }

        // Cache key joining book and chapter, so "B1" and "C7" give "B1_C7"; the same chapter in
        // another book has its own entry.
        final String key = bookId + "_" + chapterId;
        // Created on first use and kept for later requests; onDestroy releases it and clears the
        // cache.
        if (mTaskManager == null) {
            mTaskManager = new TaskManager(CommonUtils.addThreadPrefix("request_use_coupon_buy_batch"), true);
        }

        // Runs on a worker thread and leaves its outcome in the task result for the UI task.
        final Task requestTask = new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {

                boolean showTicketDlg = false;
                WrapChapterBatchBarginInfo batchBarginInfo = null;
                batchBarginInfo = (WrapChapterBatchBarginInfo) DownloadMemoryCache.getCachedObject(key);

                WrapChapterBatchBarginInfo.BatchInfos batchInfos = null;
                List<WrapChapterBatchBarginInfo.ChapterBatch> chapterBatchInfos = null;
                if (batchBarginInfo != null &&
                        batchBarginInfo.data != null) {

                    batchInfos = batchBarginInfo.data.getBatchInfo();
                    if (batchInfos != null) {
                        chapterBatchInfos = batchInfos.getInfo();
                    }
                }

                // The server is asked again when the cached entry is missing, has a state other
                // than 200, or has no or an empty batch list; a usable cached entry is returned as
                // is, and the ticket flag stays false.
                if (batchBarginInfo == null ||
                        200 != batchBarginInfo.getState() ||
                        batchInfos == null ||
                        chapterBatchInfos == null ||
                        chapterBatchInfos.isEmpty()) {
                    // One loader is created lazily and reused across requests.
                    if (mBuyBatchChapterModel == null) {
                        mBuyBatchChapterModel = new BatchBargainLoader();
                    }

                    // 获取最后一次购买章节的时间
                    BookInfo bookInfo = BookInfoProvider.getInstance().getBookInfo("", bookId, sourceId);
                    // The last buy time from the stored book record goes with the request; without
                    // a record, the loader keeps whatever time it already had.
                    if (bookInfo != null) {
                        mBuyBatchChapterModel.setLastBuyTime(String.valueOf(bookInfo.getLastBuyTime()));
                    }

                    // 再次尝试请求一次数据
                    batchBarginInfo = mBuyBatchChapterModel.requestBargainInfo(activity, sourceId, bookId, chapterId);

                    // Ticket counts are parsed with Integer.valueOf, so a non-numeric count
                    // throws. The catch logs it and skips the wallet update, but still caches the
                    // response.
                    try {
                        if (batchBarginInfo.data != null && batchBarginInfo.data.getUserInfo() != null) {
                            BalanceUserInfo userInfo = batchBarginInfo.data.getUserInfo();
                            if (userInfo != null) {
                                if (!TextUtils.isEmpty(userInfo.getTicketNum())) {

                                    int ticketNum = Integer.valueOf(userInfo.getTicketNum());
                                    DbUserInfo dbUserInfo = AccountManagerProvider.getInstance().getUserInfo();
                                    int LastTicketNum = 0;
                                    if (!TextUtils.isEmpty(dbUserInfo.getDouTicketNum())) {
                                        LastTicketNum = Integer.valueOf(dbUserInfo.getDouTicketNum());
                                    }
                                    // The ticket dialog is flagged only when the user now has
                                    // tickets and the stored count was zero or less. For example,
                                    // server 3 with stored 0 gives true; server 3 with stored 2
                                    // gives false.
                                    if (ticketNum > 0) {
                                        if (LastTicketNum <= 0) {
                                            showTicketDlg = true;
                                        }
                                    }

                                }

                                // The user record's wallet is refreshed from the response, so
                                // later balance reads in this class see the new values.
                                BookDiscountUserWalletInfo walletInfo = new BookDiscountUserWalletInfo();
                                walletInfo.setBalance(userInfo.getBalance());
                                walletInfo.setChapterCouponNum(userInfo.getChapterCouponNum());
                                walletInfo.setFullCouponNum(userInfo.getFullCouponNum());
                                walletInfo.setTicketNum(userInfo.getTicketNum());
                                walletInfo.setTotalTicketPrice(userInfo.getTotalTicketPrice());
                                AccountManagerProvider.getInstance().updateWalletInfo("", walletInfo);

                            }
                        }
                    }catch (Exception e) {
                        AppLog.errorTrace(TAG, e);
                    }
                    // The fresh response is cached under the book and chapter key, so the next
                    // request for the same chapter can skip the network.
                    DownloadMemoryCache.putCachedObject(key, batchBarginInfo);
                    //保存当前的购买状态
                    if (batchBarginInfo.data != null) {
                        BuyStatusUtils.updateBuyStatus(bookId, sourceId, batchBarginInfo.data.getLastBuyTime(), batchBarginInfo.data.getBuyDiffCids());
                    }
                }
                // The results array is always two items: the bargain info (which may be null) and
                // the ticket-dialog flag.
                taskResult.setResults(new Object[]{batchBarginInfo, showTicketDlg});
                return taskResult;
            }
        };

        // Runs on the UI thread after requestTask and turns its results into exactly one callback
        // call.
        final Task handleTask = new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                Object[] objects = taskResult.getResults();

                // An empty result array counts as a failure, not as an empty recommendation.
                if (objects == null || objects.length <= 0) {
                    recommendCallback.onRecommendFailed();
                    return taskResult;
                }

                WrapChapterBatchBarginInfo batchBarginInfo =
                        (WrapChapterBatchBarginInfo) taskResult.getResults()[0];

                // A missing response or a state other than 200 reports the requested chapter with
                // discount -1 and no chapter ids.
                if (batchBarginInfo == null ||
                        200 != batchBarginInfo.getState()) {
                    recommendCallback.onRecommendResult(chapterId, -1, null, false);
                    return taskResult;
                }

                WrapChapterBatchBarginInfo.ChapterBatchBarginInfo barginInfo =
                        batchBarginInfo.data;


                if (barginInfo == null) {
                    recommendCallback.onRecommendFailed();
                    return taskResult;
                }

                WrapChapterBatchBarginInfo.BatchInfos batchInfos =
                        barginInfo.getBatchInfo();

                // Without batch info, the callback still gets the chapter ids with changed buy
                // status, with discount -1.
                if (batchInfos == null) {
                    recommendCallback.onRecommendResult(chapterId, -1, barginInfo.getBuyDiffCids(), false);
                    return taskResult;
                }

                // The recommended chapter comes from the batch info and may differ from the
                // chapter requested.
                String targetChapterId = String.valueOf(batchInfos.getChapterId());
                boolean showTicketDlg = false;
                // The flag is read defensively: if a second item is missing or not a Boolean, it
                // stays false.
                if (taskResult.getResults().length > 1) {
                    Object objSht = taskResult.getResults()[1];
                    if (objSht instanceof Boolean) {
                        boolean sht = (boolean) taskResult.getResults()[1];
                        showTicketDlg = sht;
                    }
                }
                // A discount of 0 or 100 means there is nothing to show and becomes -1. For
                // example, 0 gives -1, 100 gives -1, and 80 stays 80.
                int minDiscount = batchInfos.getMinDiscount();
                if (minDiscount == 0 || minDiscount == DISCOUNT_DAY_UP_LIMIT) {
                    minDiscount = -1;
                }

                recommendCallback.onRecommendResult(targetChapterId, minDiscount, barginInfo.getBuyDiffCids(), showTicketDlg);
                return taskResult;
            }
        };

        // The tasks are added in this order so the UI task runs after the worker task and reads
        // the results array it set.
        mTaskManager.addTask(requestTask).addTask(handleTask).execute();
    }

    /**
     * Does the same as resetPaymentDialogs, for outside callers.
     */
    @Override
    public void disMissBuyDialog() {
        PaymentHelper.dismissPaymentDialog();
        PaymentHelper.dismissLoadingDialog();
    }

    /**
     * Returns null when onDestroy has cleared the activity or the activity is finishing. Callers
     * use this to skip UI work that would otherwise target a dead window.
     */
    private Activity getActivity() {
        Activity activity = null;
        if (mActivity != null && !mActivity.isFinishing()) {
            activity = mActivity;
        }

        return activity;
    }
}
