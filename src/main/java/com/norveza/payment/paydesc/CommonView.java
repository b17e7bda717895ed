/*
 * Builds the shared body of the payment dialog. It shows the order price and discount, the user's
 * balance with dou tickets and free chapters, the bean deduction row, member privilege controls
 * and a recharge row. The host calls setPaymentInfo and setCallExternalListenerImpl, then
 * initView, which inflates and binds the views, creates a PayDescManager with the callback,
 * applies any preselected member benefits and fills every section. Balance refreshes finish
 * through the SafeHandler, whose handleMessage stops the spinner and then re-renders the balance
 * or re-checks whether the order is payable. The fields balance, douTicketCount and
 * chapterFreeCount are filled by balanceCallback through PaymentCallback.getUserMessage; most
 * methods request them and then read the fields right away.
 */
package com.norveza.payment.paydesc;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.NumberUtils;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bean.BalanceUserInfo;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.payment.R;
import com.norveza.payment.bean.BuyFromType;
import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentDialogViewType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.bean.PaymentViewData;
import com.norveza.payment.callback.PaymentCallback;
import com.norveza.payment.callback.PaymentDialogView;
import com.norveza.payment.callback.UserMessageCallback;
import com.norveza.payment.memberprivilege.view.PrivilegeView;
import com.norveza.payment.model.PayableCalculator;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.SafeHandler;
import com.norveza.support.global.AppLog;

import java.util.List;

public class CommonView extends LinearLayout implements View.OnClickListener, SafeHandler.MessageListener {

    private final String TAG = "CommonView";

    /**
     * Bound once by bindViews from the inflated layout; these stay null until initView runs, and
     * several public methods use them without null checks.
     */
    private LinearLayout commonDouLayout;
    private View horizontalLine;
    private RelativeLayout secondLayout;
    private View topLine;
    private TextView secondTitle;
    private TextView secondBalance;
    private View secondLineTop;
    private RelativeLayout douTicketContent;
    private TextView batchRemindText;
    private RelativeLayout batchBeanContent;
    private TextView batchBeanDetailText;
    private View batchBeanDetailLine;
    private RelativeLayout rechargeLayout;
    private TextView rechargeTitle;
    private TextView rechargeDetail;
    private View refreshView;
    private RelativeLayout paymentLayout;
    private PrivilegeView privilegeView;
    private RelativeLayout orderLayout;
    private View orderLayoutLine;
    private TextView orderDesc;
    private TextView orderPrice;
    private TextView orderDividingLine;
    private TextView orderDiscount;

    /**
     * Created in initView only when paymentInfo is already set. It supplies the bean lists, loads
     * the balance and computes payability for Migu books.
     */
    private PayDescManager batchBeanManager;
    private Activity activity;
    /**
     * 金额为：0
     */
    private final String defaultBalance = "0";
    /**
     * Cached from balanceCallback; may be empty, in which case display code falls back to
     * defaultBalance.
     */
    private String balance;
    private PaymentInfo paymentInfo;
    /**
     * Host dialog that is told which sub-view to show, when to dismiss and what message to
     * display; every use is null-checked.
     */
    private PaymentDialogView paymentDialogListener;
    /**
     * Source of getUserMessage, and also handed to PayDescManager inside initView, so it has to be
     * set before initView for the manager to receive it.
     */
    private PaymentCallback userMessageProvider;

    /**
     * Routes messages back to handleMessage through the MessageListener interface; passed to
     * PayDescManager.loadBalance so the load result lands on this view.
     */
    private Handler mHandler = new SafeHandler(this);
    /**
     * Filled by balanceCallback; appended to the balance text only for batch-buy orders and only
     * when above zero.
     */
    private int chapterFreeCount;
    /**
     * Filled by balanceCallback as a string; appendTicketInfo parses it and appends it only when
     * it is numeric and above zero.
     */
    private String douTicketCount;

    /**
     * Shared by every getUserMessage call in this class. It only copies the three values into
     * fields, so callers read the fields after the request rather than receiving them directly.
     */
    private UserMessageCallback balanceCallback = new UserMessageCallback() {
        @Override
        public void setBookInfo(String balance, String douTicketCount, int chapterFreeCount) {
            CommonView.this.balance = balance;
            CommonView.this.douTicketCount = douTicketCount;
            CommonView.this.chapterFreeCount = chapterFreeCount;
        }
    };

    /**
     * Only the inflation constructor exists; no content is built here, which is why initView has
     * to be called before the view is used.
     */
    public CommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    /**
     * Every handled code first stops the refresh spinner started in refreshBalance. Code 1
     * re-renders the balance, code 2 only logs a warning, code 6 re-evaluates payability, and any
     * other code is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                showRefreshAnimation(false);
                updateBalanceAfterRefresh();
                break;
            case 2:
                showRefreshAnimation(false);
                AppLog.warn("CommonView", "refresh blance of user is fail by no network.");
                break;
            case 6:
                showRefreshAnimation(false);
                checkPayableState();
                break;
            default:
                break;
        }
    }

    /**
     * Click listeners are attached only in initContent, which runs only when paymentInfo is set,
     * so paymentInfo is non-null here.
     */
    @Override
    public void onClick(View v) {
        if (R.id.payment_layout == v.getId()) {
            onPayButtonClick();
        } else if (R.id.buy_batch_bean_content == v.getId()) {
            // When the order is paid with book or single-chapter benefits, beans cannot be chosen,
            // so the user gets a toast and the bean picker never opens.
            if (paymentInfo.getOrderInfo().isUseBookBenefitsBuy() || paymentInfo.getOrderInfo().isUseSingleChapterBenefitsBuy()) {
                ToastHelper.showShortToast(getString(R.string.privilege_no_need_douticket));
                return;
            }
            if (paymentDialogListener != null) {
                // The manager gets the latest paymentInfo before its full list and its filtered
                // list are handed to the dialog to show.
                batchBeanManager.setPaymentInfo(paymentInfo);
                paymentDialogListener.showBatchChapters(batchBeanManager.getBeanList(), batchBeanManager.filterBeanList(batchBeanManager.getBeanList()));
            }
        }
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. Because the layout
     * is attached to this view, rootView is this view itself. If paymentInfo is still null the
     * views are bound but nothing else happens: no manager, no listeners and no content.
     */
    public void initView(Context context, boolean isLoadBalance, boolean isVerticalMode) {
        activity = (Activity) context;
        final View rootView = LayoutInflater.from(context).inflate(R.layout.view_payment_dialog_common, this, true);
        bindViews(rootView);
        if (paymentInfo == null) {
            return;
        }

        // Built on the application context, with whatever callback setCallExternalListenerImpl
        // stored before this call.
        batchBeanManager = new PayDescManager(context.getApplicationContext(), userMessageProvider);

        // Runs before initContent so that benefit selections have already cleared beans and stored
        // a payable result before prices are rendered.
        initBenefits();
        initContent(isLoadBalance, isVerticalMode);
    }

    private void bindViews(View root) {
        commonDouLayout = (LinearLayout) root.findViewById(R.id.payment_common_dou);
        horizontalLine = root.findViewById(R.id.horizontal_line);
        secondLayout = (RelativeLayout) root.findViewById(R.id.payment_common_second_layout);
        topLine = root.findViewById(R.id.common_line_top);
        secondTitle = (TextView) root.findViewById(R.id.payment_common_second_title);
        secondBalance = (TextView) root.findViewById(R.id.payment_common_second_balance);
        secondLineTop = root.findViewById(R.id.line_top_second);
        douTicketContent = (RelativeLayout) root.findViewById(R.id.payment_common_dou_ticket_content);
        batchRemindText = (TextView) root.findViewById(R.id.buy_batch_bean_remind_text);
        batchBeanContent = (RelativeLayout) root.findViewById(R.id.buy_batch_bean_content);
        batchBeanDetailText = (TextView) root.findViewById(R.id.buy_batch_bean_detail_text);
        batchBeanDetailLine = root.findViewById(R.id.buy_batch_bean_detail_line);
        rechargeLayout = (RelativeLayout) root.findViewById(R.id.payment_common_recharge_layout);
        rechargeTitle = (TextView) root.findViewById(R.id.payment_common_recharge_title);
        rechargeDetail = (TextView) root.findViewById(R.id.payment_common_recharge_detail);
        refreshView = root.findViewById(R.id.payment_common_second_refresh_View);
        paymentLayout = (RelativeLayout) root.findViewById(R.id.payment_layout);
        privilegeView = (PrivilegeView) root.findViewById(R.id.privilegeView);
        orderLayout = (RelativeLayout) root.findViewById(R.id.payment_order_layout);
        orderLayoutLine = root.findViewById(R.id.payment_order_layout_line);
        orderDesc = (TextView) root.findViewById(R.id.payment_order_desc);
        orderPrice = (TextView) root.findViewById(R.id.payment_order_price);
        orderDividingLine = (TextView) root.findViewById(R.id.payment_order_dividing_line);
        orderDiscount = (TextView) root.findViewById(R.id.payment_order_discount);
    }


    /**
     * The balance refresh is started before the text is filled, so the first render uses cached
     * values and the handler updates them when the load finishes.
     */
    private void initContent(boolean isLoadBalance, boolean isVerticalMode) {
        setIsVerticalMode(isVerticalMode);
        applyNightMode();
        refreshBalance(isLoadBalance, mHandler);
        updateTitleAndPrice();
        updateBalanceDisplay();
        updatePrivilegeView();
        bindClickListeners();
        setPrivilegeListener();
    }

    /**
     * In vertical mode the balance block and the dou ticket block each take the full width. In
     * horizontal mode each gets width 0 and weight 1, so they split the row equally.
     */
    private void setIsVerticalMode(boolean isVerticalMode) {
        commonDouLayout.setOrientation(isVerticalMode ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        horizontalLine.setVisibility(isVerticalMode ? View.GONE : View.VISIBLE);
        topLine.setVisibility(isVerticalMode ? View.VISIBLE : View.GONE);
        batchBeanDetailLine.setVisibility(isVerticalMode ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams secondParams = (LinearLayout.LayoutParams) secondLayout.getLayoutParams();
        secondParams.width = isVerticalMode ? LinearLayout.LayoutParams.MATCH_PARENT : DisplayUtils.dip2px(getContext(), 0);
        secondParams.weight = isVerticalMode ? 0 : 1;
        secondLayout.setLayoutParams(secondParams);

        LinearLayout.LayoutParams douParams = (LinearLayout.LayoutParams) douTicketContent.getLayoutParams();
        douParams.width = isVerticalMode ? LinearLayout.LayoutParams.MATCH_PARENT : DisplayUtils.dip2px(getContext(), 0);
        douParams.weight = isVerticalMode ? 0 : 1;
        douTicketContent.setLayoutParams(douParams);

        // The separator between the two blocks becomes a 1dp wide, 20dp tall vertical bar in
        // horizontal mode. In vertical mode it is a full-width line with a height of 1 raw pixel,
        // not 1dp.
        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) secondLineTop.getLayoutParams();
        lineParams.width = isVerticalMode ? LinearLayout.LayoutParams.MATCH_PARENT : DisplayUtils.dip2px(getContext(), 1);
        lineParams.height = isVerticalMode ? 1 : DisplayUtils.dip2px(getContext(), 20);
        secondLineTop.setLayoutParams(lineParams);

    }

    /**
     * The listener is always stored, but it reaches privilegeView only if the views are already
     * bound, so call this after initView for the privilege view to get it.
     */
    public void setPaymentDialogInsideListener(PaymentDialogView paymentDialogView) {
        paymentDialogListener = paymentDialogView;
        if (null != privilegeView) {
            privilegeView.setPaymentDialogInsideListener(paymentDialogListener);
        }
    }

    public void setCallExternalListenerImpl(PaymentCallback callExternalListener) {
        this.userMessageProvider = callExternalListener;
    }

    /**
     * privilegeView must already be bound by initView, otherwise this throws NullPointerException.
     */
    public void setPrivilegeMatchInfoListener(PrivilegeView.PrivilegeMatchListener listener) {
        privilegeView.setPrivilegeMatchInfoListener(listener);
    }

    /**
     * 更新余额标题以及价格文案
     */
    private void updateTitleAndPrice() {
        if (this.paymentInfo == null) {
            return;
        }

        OrderInfo orderInfo = this.paymentInfo.getOrderInfo();
        if (orderInfo == null) {
            return;
        }
        // Migu orders show the current price in the Migu format. Other orders show the original
        // price when one is set, otherwise the current price, and then the discount.
        if (isMiguBook()) {
            secondTitle.setText(getString(R.string.payment_common_user_migu_balance));
            orderPrice.setText(String.format(getString(R.string.payment_dialog_migu_order_price), orderInfo.getPrice()));
        } else {
            secondTitle.setText(getString(R.string.payment_common_user_balance));
            if (TextUtils.isEmpty(orderInfo.getOriginalPrice())) {
                orderPrice.setText(String.format(getString(R.string.payment_dialog_norveza_total_order_price), orderInfo.getPrice()));
            } else {
                orderPrice.setText(String.format(getString(R.string.payment_dialog_norveza_total_order_price), orderInfo.getOriginalPrice()));
            }
            showDiscount(orderInfo);
        }
        // Runs last so that business-specific rules can override the price text and row visibility
        // set above.
        updateOrderByBusinessType(orderInfo);
    }

    private void updateOrderByBusinessType(OrderInfo orderInfo) {
        switch (orderInfo.getPaymentBusinessType()) {
            // A reward order replaces the original-price text with the current price and hides the
            // discount. setRewardTitle also hides the dou ticket row.
            case PAYMENT_BUSINESS_REWARD:
                setPaymentOrderLayoutVisibility(VISIBLE);
                orderDividingLine.setVisibility(View.GONE);
                orderDiscount.setVisibility(View.GONE);
                orderDesc.setText(R.string.payment_dialog_reward_price_tip);
                orderPrice.setText(AppContextHolder.getApplication().getString(R.string.payment_dialog_norveza_total_order_price, orderInfo.getPrice()));
                setRewardTitle(orderDesc);
                setRewardTitle(rechargeTitle);
                break;
            case PAYMENT_BUSINESS_READ_GIFT:
                orderDividingLine.setVisibility(View.GONE);
                orderDiscount.setVisibility(View.GONE);
                break;
            case PAYMENT_BUSINESS_BUY_MONTHLY:
                // For monthly purchases the price goes into the recharge row rather than the order
                // row.
                rechargeDetail.setText(AppContextHolder.getApplication().getString(R.string.payment_dialog_order_price, orderInfo.getPrice()));
                checkNumericBalance(orderInfo.getPrice(), rechargeDetail);
                break;
            case PAYMENT_BUSINESS_LIVE_GIFT:
                updateLiveGiftView();
                break;
            default:
                updateDefaultOrder(orderInfo);
                break;
        }
    }

    /**
     * A pay mode of 1 takes priority over the batch and per-chapter checks. A batch order hides
     * the order row unless it comes from batch download, but the chapter-count text is set either
     * way.
     */
    private void updateDefaultOrder(OrderInfo orderInfo) {
        if (orderInfo.getPayMode() == 1) {//付费模式=1：按全本支付
            setPaymentOrderLayoutVisibility(VISIBLE);
            orderDesc.setText(R.string.payment_dialog_common_view_book_price_tip);
        } else if (orderInfo.isBatchBuyBook()) {//批量购买章节
            setPaymentOrderLayoutVisibility(GONE);
            if (BuyFromType.FROM_BATCH_DOWNLOAD == paymentInfo.getBuyFromType()) {
                setPaymentOrderLayoutVisibility(VISIBLE);
            }
            orderDesc.setText(String.format(AppContextHolder.getApplication().getString(R.string.payment_dialog_common_view_chapter_count), orderInfo.getChapterCount()));
        } else {//按章节购买
            setPaymentOrderLayoutVisibility(VISIBLE);
            orderDesc.setText(R.string.payment_dialog_common_view_chapter_price_tip);
        }
    }

    /**
     * Requires paymentInfo with a non-null OrderInfo, since the order info is used before any null
     * check. Book types other than default, audio and Migu leave the balance text untouched, but
     * the price is still refreshed.
     */
    public void updateBalanceDisplay() {
        if (this.paymentInfo == null) {
            return;
        }
        if (PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY == this.paymentInfo.getOrderInfo().getPaymentBusinessType()) {
            douTicketContent.setVisibility(VISIBLE);
        }
        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        switch (paymentInfo.getPaymentBookType()) {
            case PAYMENT_DEFAULT_BOOK_TYPE:
            case PAYMENT_AUDIO_BOOK_TYPE:
                // Asks for fresh user data first, so the text below uses whatever balance, ticket
                // count and free-chapter count the callback has stored by now.
                if (this.userMessageProvider != null) {
                    this.userMessageProvider.getUserMessage(balanceCallback);
                }
                setBalanceText(!TextUtils.isEmpty(balance) ? balance : defaultBalance, getString(R.string.payment_space_dou), secondBalance);
                checkNumericBalance(balance, secondBalance);
                break;
            case PAYMENT_MIGU_BOOK_TYPE:
                // Migu balances come from the order itself, and the dou ticket row does not apply
                // to them.
                douTicketContent.setVisibility(GONE);
                if (orderInfo != null) {
                    setBalanceText(!TextUtils.isEmpty(orderInfo.getBalance()) ? orderInfo.getBalance() : defaultBalance, getString(R.string.payment_migu_unit), secondBalance);
                    checkNumericBalance(orderInfo.getBalance(), secondBalance);
                }
                break;
            default:
                break;
        }
        // Always passes true, so the price shown after a balance update has the bean deduction
        // subtracted.
        refreshPrice(true);
    }

    /**
     * 刷新豆券抵扣信息及应付价格
     */
    public void refreshPrice(boolean isNeedRefreshBeaninfo) {
        if (this.paymentInfo == null) {
            return;
        }
        OrderInfo orderInfo = this.paymentInfo.getOrderInfo();
        if (orderInfo == null) {
            return;
        }

        // Both stay 0 when the order has no beans at all, so nothing is deducted in that case.
        float totalBeanPrice = 0f;
        float maxDeductPrice = 0f;
        List<ChapterBatchBeanInfo> beanInfoList = this.paymentInfo.getBeanInfoList();
        // No beans at all shows the "not used" text and a label in the c10_1 colour. If beans are
        // available, the label uses c11 instead.
        if (beanInfoList == null || beanInfoList.isEmpty()) {
            this.batchBeanDetailText.setText(R.string.unuse_beaninfo_tip);
            batchRemindText.setText(getString(R.string.payment_dialog_batch_no_bean_tip));
            DynamicAttrs.setBackgroundStateList(activity, batchRemindText, R.drawable.icon_label, R.color.c10_1);
        } else {
            // getBeanList holds the beans chosen for this order. getBeanInfoList above holds every
            // bean on offer.
            List<ChapterBatchBeanInfo> beanList = orderInfo.getBeanList();
            // The cap on the deduction is the ticket deduction price when one is set, otherwise
            // the full order price.
            String deductPrice = orderInfo.getTicketDeductPrice();
            if (TextUtils.isEmpty(deductPrice)) {
                deductPrice = orderInfo.getPrice();
            }
            if (beanList != null && !beanList.isEmpty()) {
                for (ChapterBatchBeanInfo beanInfo : beanList) {
                    totalBeanPrice += beanInfo.getBeanPrice();
                }
            }
            if (!TextUtils.isEmpty(deductPrice)) {
                try {
                    maxDeductPrice = Float.parseFloat(deductPrice);
                } catch (NumberFormatException e) {
                    // 解析失败时按 0 处理
                }
            }
            // The deduction is the smaller of the selected bean total and the cap. For example,
            // beans worth 3 and 5 give a total of 8; with a cap of "6" the deduction is 6, and a
            // price of "10" becomes 4.0.
            maxDeductPrice = totalBeanPrice < maxDeductPrice ? totalBeanPrice : maxDeductPrice;
            if (beanList != null && !beanList.isEmpty() && totalBeanPrice > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(getString(R.string.payment_dialog_batchbean_tip_1));
                stringBuilder.append(totalBeanPrice);
                stringBuilder.append(getString(R.string.payment_dialog_batchbean_tip_2));
                stringBuilder.append(maxDeductPrice);
                stringBuilder.append(getString(R.string.payment_dialog_batchbean_tip_3));
                this.batchBeanDetailText.setText(stringBuilder.toString());
                int beanCount = beanList.size();
                // A count label appears only when two or more beans are stacked; a single selected
                // bean hides the label.
                if (beanCount > 1) {
                    String beanTip = String.format(getString(R.string.payment_dialog_superposition_ticket_count), beanCount);
                    batchRemindText.setText(beanTip);
                    batchRemindText.setVisibility(VISIBLE);
                } else {
                    batchRemindText.setVisibility(GONE);
                }
            } else {
                // Beans exist but none is selected, or the selected ones add up to 0: the label
                // shows how many beans are available.
                this.batchBeanDetailText.setText(R.string.unuse_beaninfo_tip);
                batchRemindText.setVisibility(VISIBLE);
                String beanTip = String.format(getString(R.string.payment_dialog_batch_have_bean_use_tip), beanInfoList.size());
                batchRemindText.setText(beanTip);
            }
            DynamicAttrs.setBackgroundStateList(activity, batchRemindText, R.drawable.icon_label, R.color.c11);
        }
        float price = 0;
        try {
            // A null or non-numeric price is logged and treated as 0, so the amount due becomes 0.
            price = Float.parseFloat(orderInfo.getPrice());
        } catch (Exception e) {
            AppLog.errorTrace("CommonView", e);
        }
        if (isNeedRefreshBeaninfo) {
            // The subtraction uses the capped maxDeductPrice. The clamp on the next line keeps the
            // result from going negative.
            price = price - maxDeductPrice;
        }
        // Rounded to two decimals and rendered through the book-type overload, which writes into
        // rechargeDetail.
        checkNumericBalance(String.valueOf(NumberUtils.roundFloat(price > 0 ? price : 0, 2)), paymentInfo.getPaymentBookType());
    }

    private void setPrivilegeListener() {
        // A change in the privilege count re-applies the benefit with isNeedClearBean set to true,
        // so the user is told when selected beans are dropped. The balance, price and privilege
        // view are then re-rendered and the dialog switches to the pay view.
        privilegeView.setChangedListener(new PrivilegeView.PrivilegeChangedListener() {
            @Override
            public void onPrivilegeNumChanged(int num) {
                // Only single-book and single-chapter orders change benefits here; for batch
                // orders just the display is refreshed.
                if (paymentInfo.getOrderInfo().isSingleBookBuy()) {
                    applyBookBenefit(num > 0, true);
                } else if (paymentInfo.getOrderInfo().isSingleChapterBuy()) {
                    applyChapterBenefit(num, true);
                }
                updateBalanceDisplay();
                updatePrivilegeView();
                if (paymentDialogListener != null) {
                    paymentDialogListener.showDialog(PaymentDialogViewType.PAYMENT_PAY_VIEW);
                }
            }
        });
    }


    /**
     * 特权入口增加展示。
     */
    public void updatePrivilegeView() {
        privilegeView.setPaymentInfo(paymentInfo);
        MemberBenefitsInfo memberBenefitsInfo = paymentInfo.getOrderInfo().getMemberBenefitsInfo();
        if (memberBenefitsInfo != null && (memberBenefitsInfo.isSupportBookType() || memberBenefitsInfo.isSupportChapterType())) {
            privilegeView.setVisibility(VISIBLE);
            if (paymentInfo.getOrderInfo().isSingleBookBuy()) { //单本购买
                // Privilege type 0 is passed for a single-book order, 2 for batch chapters and 1
                // for a single chapter. A book privilege counts as selected 1 or 0 from its
                // boolean flag.
                privilegeView.setPrivilegeType(0);
                privilegeView.setTotalNum(memberBenefitsInfo.getBookBenefitTotal());
                privilegeView.setSelectedNum(memberBenefitsInfo.isBookBenefitSelected() ? 1 : 0);
            } else if (paymentInfo.getOrderInfo().isBatchBuyBook()) {//批量购买章节
                privilegeView.setPrivilegeType(2);
                privilegeView.setTotalNum(memberBenefitsInfo.getChapterBenefitTotal());
                privilegeView.setSelectedNum(memberBenefitsInfo.getChapterBenefitChoosed());
                if (BuyFromType.FROM_BATCH_DOWNLOAD == paymentInfo.getBuyFromType()) {//批量下载
                    // For batch downloads the view also gets the number of chapters in the order.
                    privilegeView.setSelectBatchChapterCount(paymentInfo.getOrderInfo().getChapterCount());
                }
            } else {
                if (paymentInfo.getOrderInfo().isSingleChapterBuy()) {//单章购买
                    privilegeView.setPrivilegeType(1);
                    privilegeView.setSelectedNum(memberBenefitsInfo.getChapterBenefitChoosed());
                    privilegeView.setTotalNum(memberBenefitsInfo.getChapterBenefitTotal());
                }
                // Runs for every order that is neither a single book nor a batch, so orders that
                // are not single chapters get only a selected count, with no type or total.
                privilegeView.setSelectedNum(memberBenefitsInfo.getChapterBenefitChoosed());
            }
            privilegeView.refreshView();
            if (paymentDialogListener != null) {
                // Each time the entry is shown, the dialog is asked to show the auto-buy view.
                paymentDialogListener.showDialog(PaymentDialogViewType.PAYMENT_AUTO_BUY_VIEW);
            }
        } else {
            privilegeView.setVisibility(GONE);
        }
    }

    public void setPrivilegeSelectedNum(int num) {
        // Changes only the privilege detail text; the benefit selection and the payable result
        // stay as they are.
        privilegeView.updateDetailText(num);
    }

    public void setPrivileViewShow(boolean isShow) {
        privilegeView.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setPaymentCommonDouTicketContentShow(boolean isShow) {
        douTicketContent.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Returns silently before initView has bound the views or when order data is missing. Passing
     * true hides the order row and shows the recharge row; passing false falls back to the order
     * layout for the current pay mode.
     */
    public void updateRechargeView(boolean isNeedRecharge) {
        if (rechargeLayout == null) {
            return;
        }
        if (this.paymentInfo == null) {
            return;
        }

        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo == null) {
            return;
        }

        if (isNeedRecharge) {
            setPaymentOrderLayoutVisibility(GONE);
            // A live gift shows the recharge row and top line only when it has a book name; every
            // other order always shows the recharge row.
            if (isLiveGift(false)) {
                if (isLiveGift(true)) {
                    rechargeLayout.setVisibility(VISIBLE);
                    topLine.setVisibility(View.VISIBLE);
                } else {
                    rechargeLayout.setVisibility(GONE);
                    topLine.setVisibility(View.GONE);
                }
            } else {
                rechargeLayout.setVisibility(VISIBLE);
            }

            if (orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_REWARD) {
                setRewardTitle(rechargeTitle);
            } else if (orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_LIVE_GIFT) {
                rechargeTitle.setText(orderInfo.getBookName());
            } else if (orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY) {
                // Uses the activity's resources with the order's month value as the format
                // argument.
                rechargeTitle.setText(activity.getString(R.string.payment_dialog_monthlypay_month_text, orderInfo.getMonth()));
            }
        } else {
            updateOrderForNoRecharge(orderInfo);
        }
    }

    /**
     * Differs from updateDefaultOrder in two ways: monthly purchases hide the order row, and batch
     * orders set the chapter-count text only for batch downloads. The recharge row is always
     * hidden at the end.
     */
    private void updateOrderForNoRecharge(OrderInfo orderInfo) {
        if (orderInfo.getPayMode() == 1) {//付费模式=1：按全本支付
            setPaymentOrderLayoutVisibility(VISIBLE);
            orderDesc.setText(R.string.payment_dialog_common_view_book_price_tip);
        } else if (orderInfo.isBatchBuyBook()) {//批量购买章节
            setPaymentOrderLayoutVisibility(GONE);
            if (BuyFromType.FROM_BATCH_DOWNLOAD == paymentInfo.getBuyFromType()) {
                setPaymentOrderLayoutVisibility(VISIBLE);
                String desc = String.format(AppContextHolder.getApplication().getString(R.string.payment_dialog_common_view_chapter_count),
                        orderInfo.getChapterCount());
                orderDesc.setText(desc);
            }
        } else if (orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY) {//包月购买
            setPaymentOrderLayoutVisibility(GONE);
        } else {//按章节购买
            setPaymentOrderLayoutVisibility(VISIBLE);
            orderDesc.setText(R.string.payment_dialog_common_view_chapter_price_tip);
        }
        rechargeLayout.setVisibility(GONE);
    }

    /**
     * Keeps the order row and its divider in the same state.
     */
    private void setPaymentOrderLayoutVisibility(int visible) {
        orderLayout.setVisibility(visible);
        orderLayoutLine.setVisibility(visible);
    }

    /**
     * Live gifts never show the order row or the dou ticket row. The recharge row carries the
     * gift's book name and is hidden, together with the top line, when that name is empty.
     */
    private void updateLiveGiftView() {
        if (this.paymentInfo != null) {
            OrderInfo orderInfo = this.paymentInfo.getOrderInfo();
            if (orderInfo != null) {
                setPaymentOrderLayoutVisibility(GONE);
                douTicketContent.setVisibility(GONE);
                if (!TextUtils.isEmpty(orderInfo.getBookName())) {
                    rechargeLayout.setVisibility(VISIBLE);
                } else {
                    rechargeLayout.setVisibility(GONE);
                    topLine.setVisibility(View.GONE);
                }
                rechargeTitle.setText(orderInfo.getBookName());
            }
        }
    }

    /**
     * Returns false when order data is missing. With true it also requires a non-empty book name,
     * so isLiveGift(true) implies isLiveGift(false).
     */
    private boolean isLiveGift(boolean isNeedCheckBookName) {
        if (this.paymentInfo != null) {
            OrderInfo orderInfo = this.paymentInfo.getOrderInfo();
            if (orderInfo != null) {
                if (isNeedCheckBookName) {
                    if (PaymentBusinessType.PAYMENT_BUSINESS_LIVE_GIFT == orderInfo.getPaymentBusinessType() && !TextUtils.isEmpty(orderInfo.getBookName())) {
                        return true;
                    }
                } else {
                    if (PaymentBusinessType.PAYMENT_BUSINESS_LIVE_GIFT == orderInfo.getPaymentBusinessType()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The TextView argument is not read. Empty prices are not checked, and none of the callers in
     * this class catch the exception, so it propagates to whatever triggered the update.
     */
    private void checkNumericBalance(String price, TextView balanceView) {
        if (!TextUtils.isEmpty(price) && this.paymentInfo != null) {
            // 仅做数字解析，非法金额会抛出 NumberFormatException
            Float.valueOf(price);
        }
    }

    /**
     * Does nothing for an empty balance, a missing paymentInfo or a null view.
     */
    private void setBalanceText(String balance, String balanceUnit, TextView balanceView) {
        if (!TextUtils.isEmpty(balance) && this.paymentInfo != null) {
            if (balanceView == null) {
                return;
            }
            String balanceText = "";
            switch (this.paymentInfo.getPaymentType()) {
                case PAYMENT_BUY_MONTHLY_TYPE:
                    // For monthly payment types the balance is divided by 10 and rounded to two
                    // decimals, so "25" gives 2.5. Both the converted figure and the raw balance
                    // go into the text.
                    float douBalance = NumberUtils.parseFloatOrZero(balance);
                    float tig = NumberUtils.roundFloat(douBalance / 10, 2);
                    balanceText = String.format(getString(R.string.monthlypay_cost_dou), String.valueOf(tig))
                            + String.format(getString(R.string.monthly_dialog_user_balance_dou), balance);
                    break;
                default:
                    // Any other payment type simply joins the balance and the unit string.
                    balanceText = balance + balanceUnit;
                    break;
            }
            // Tickets and free chapters are appended for every business type except monthly
            // purchases, which show the text as it is.
            if (PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY != this.paymentInfo.getOrderInfo().getPaymentBusinessType()) {
                appendTicketInfo(balanceView, balanceText);
            } else {
                balanceView.setText(balanceText);
            }
        }
    }

    /**
     * When offline, only a toast is shown. Otherwise a balance refresh is started without a full
     * load and the dialog is dismissed at once; the refresh result comes back later through the
     * handler.
     */
    private void onPayButtonClick() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.showShortToast(getContext().getString(R.string.net_error_text));
            return;
        }
        refreshBalance(false, mHandler);
        if (paymentDialogListener != null) {
            paymentDialogListener.dismissDialog();
        }
    }

    /**
     * Besides setting the reward title, this hides the dou ticket row, so every path that sets a
     * reward title also removes that row.
     */
    private void setRewardTitle(TextView textView) {
        textView.setText(R.string.payment_dialog_reward_price_tip);
        douTicketContent.setVisibility(GONE);
    }


    private void bindClickListeners() {
        batchBeanContent.setOnClickListener(this);
        paymentLayout.setOnClickListener(this);
    }

    /**
     * Only live-gift orders get these colours; other orders keep the layout's defaults.
     */
    private void applyNightMode() {
        if (isLiveGift(false)) {
            secondTitle.setTextColor(getResources().getColor(R.color.order_bg));
            rechargeTitle.setTextColor(getResources().getColor(R.color.order_bg));
            secondLineTop.setBackgroundResource(R.color.order_line_night);
            topLine.setBackgroundResource(R.color.order_line_night);
        }
    }

    /**
     * Skips everything unless the view data asks for a balance refresh.
     */
    private void refreshBalance(boolean isLoadBalance, Handler mHandler) {
        if (this.paymentInfo == null) {
            return;
        }
        PaymentViewData paymentViewData = this.paymentInfo.getPaymentViewData();
        if (paymentViewData == null || !paymentViewData.isNeedRefreshBalance()) {
            return;
        }
        // Migu balances come from the user-message callback, not from the handler. The spinner is
        // not started on this path, and an empty balance leaves the display unchanged.
        if (isMiguBook()) {
            if (this.userMessageProvider != null) {
                this.userMessageProvider.getUserMessage(new UserMessageCallback() {
                    @Override
                    public void setBookInfo(String balance, String douTicketCount, int chapterFreeCount) {
                        showRefreshAnimation(false);
                        if (!TextUtils.isEmpty(balance)) {
                            setBalanceText(balance, getString(R.string.payment_migu_unit), CommonView.this.secondBalance);
                            checkNumericBalance(balance, secondBalance);
                            // The fresh balance is written back into the order so that later
                            // renders of the Migu balance use it. Payability is then computed from
                            // the balance, 0 and the order price.
                            CommonView.this.paymentInfo.getOrderInfo().setBalance(balance);
                            float balanceF = NumberUtils.parseFloatOrZero(balance);
                            float priceF = NumberUtils.parseFloatOrZero(CommonView.this.paymentInfo.getOrderInfo().getPrice());
                            batchBeanManager.calculatePayable(balanceF, 0, priceF);
                            if (paymentDialogListener != null) {
                                paymentDialogListener.showMessage("");
                            }
                        }
                    }
                });
            }
        } else {
            // Other book types spin the refresh icon until handleMessage stops it, once the
            // manager posts its result to the handler.
            showRefreshAnimation(true);
            batchBeanManager.loadBalance(true, isLoadBalance, mHandler);
        }
    }

    /**
     * One full turn around the icon's centre every 1500 ms, repeated until clearAnimation. Because
     * fillAfter is false, the icon returns to its resting angle when the animation is cleared.
     */
    private void showRefreshAnimation(boolean isShow) {
        if (isShow) {
            RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            LinearInterpolator lin = new LinearInterpolator();
            anim.setInterpolator(lin);
            anim.setDuration(1500);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setFillAfter(false);
            refreshView.startAnimation(anim);
        } else {
            refreshView.clearAnimation();
        }
    }

    /**
     * 按书籍类型展示订单应付金额
     */
    private void checkNumericBalance(String price, PaymentBookType bookType) {
        String desc = "";
        // Audio books and other types leave the text empty, so rechargeDetail is cleared for them.
        switch (bookType) {
            case PAYMENT_MIGU_BOOK_TYPE:
                desc = AppContextHolder.getApplication().getString(R.string.payment_dialog_migu_total_order_price, price);
                break;
            case PAYMENT_DEFAULT_BOOK_TYPE:
                desc = AppContextHolder.getApplication().getString(R.string.payment_dialog_norveza_total_order_price, price);
                break;
            default:
                break;
        }
        rechargeDetail.setText(desc);
        checkNumericBalance(price, rechargeDetail);
    }

    /**
     * 刷新余额并检查是否可支付
     */
    private void checkPayableState() {
        // Fetches fresh user data, then re-renders the balance only when it is non-empty and the
        // view is bound.
        if (this.userMessageProvider != null) {
            this.userMessageProvider.getUserMessage(balanceCallback);
            if (!TextUtils.isEmpty(balance) && secondBalance != null) {
                setBalanceText(balance, getString(R.string.payment_space_dou), CommonView.this.secondBalance);
                checkNumericBalance(balance, secondBalance);
            }
        }
        // After the balance is re-rendered, the dialog message shows the remaining amount, and
        // payability is computed from the order and the cached balance.
        if (this.userMessageProvider != null) {
            this.userMessageProvider.getUserMessage(balanceCallback);
            if (!TextUtils.isEmpty(balance) && secondBalance != null) {
                setBalanceText(balance, getString(R.string.payment_space_dou), CommonView.this.secondBalance);
                checkNumericBalance(balance, secondBalance);
            }
            if (this.paymentDialogListener != null) {
                this.paymentDialogListener.showMessage(getRemainingPriceText());
            }
            if (this.paymentInfo == null) {
                return;
            }
            OrderInfo orderInfo = this.paymentInfo.getOrderInfo();
            if (orderInfo == null) {
                return;
            }
            PayableResult payableResult = PayableCalculator.calculateOrderPayable(orderInfo, balance);
            AppLog.info("CommonView", "paymentType=" + this.paymentInfo.getPaymentType() + ",payable=" + payableResult.getPayable());
            PaymentType paymentType = this.paymentInfo.getPaymentType();
            // Outside the buy and monthly payment types, a live gift always gets the recharge
            // layout. Payable code 1 switches to the order layout and the pay view, codes 2 or 3
            // switch to the recharge view, and any other code changes nothing.
            if (paymentType != PaymentType.PAYMENT_BUY_TYPE && this.paymentInfo.getPaymentType() != PaymentType.PAYMENT_BUY_MONTHLY_TYPE) {
                if (PaymentBusinessType.PAYMENT_BUSINESS_LIVE_GIFT == orderInfo.getPaymentBusinessType()) {
                    updateRechargeView(true);
                } else if (payableResult.getPayable() == 1) {
                    updateRechargeView(false);
                    if (paymentDialogListener != null) {
                        paymentDialogListener.showDialog(PaymentDialogViewType.PAYMENT_PAY_VIEW);
                    }
                } else if (payableResult.getPayable() == 2 || payableResult.getPayable() == 3) {
                    if (paymentDialogListener != null) {
                        paymentDialogListener.showDialog(PaymentDialogViewType.PAYMENT_RECHARGE_VIEW);
                    }
                }
            } else {
                // For the buy and monthly payment types only the dialog's loading flag is set:
                // true when the payable code is 1, false otherwise.
                boolean isPayable = payableResult.getPayable() == 1;
                if (paymentDialogListener != null) {
                    paymentDialogListener.setLoading(isPayable);
                }
            }
        }
    }

    /**
     * Returns before initView has bound the views. An empty cached balance leaves both the balance
     * text and the dialog message unchanged.
     */
    private void updateBalanceAfterRefresh() {
        if (secondBalance == null) {
            return;
        }
        if (this.userMessageProvider != null) {
            this.userMessageProvider.getUserMessage(balanceCallback);
        }
        String balance = this.balance;
        if (!TextUtils.isEmpty(balance)) {
            setBalanceText(balance, getString(R.string.payment_space_dou), CommonView.this.secondBalance);
            checkNumericBalance(balance, secondBalance);
            if (this.paymentDialogListener != null) {
                this.paymentDialogListener.showMessage(getRemainingPriceText());
            }
        }
    }

    /**
     * For example, "120" plus the unit, 3 tickets and 2 free chapters becomes "120" plus unit,
     * "+3" with the ticket label, then "+2" with the free-chapter label. A non-numeric ticket
     * count only prints a stack trace and skips the ticket part.
     */
    private void appendTicketInfo(TextView balanceText, String balance) {
        StringBuilder sb = new StringBuilder(balance);
        try {
            if (!TextUtils.isEmpty(douTicketCount)) {
                if (Float.valueOf(douTicketCount) > 0) {
                    sb.append("+");
                    sb.append(douTicketCount);
                    sb.append(getString(R.string.account_my_dou_ticket));
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Free chapters are appended only for batch purchases.
        if (paymentInfo.getOrderInfo().isBatchBuyBook()) {
            if (chapterFreeCount > 0) {
                sb.append("+");
                sb.append(chapterFreeCount);
                sb.append(getString(R.string.monthlypay_success_extra_chapterfree));
            }
        }
        balanceText.setText(sb);
    }

    /**
     * Resolves strings through the activity stored by initView, so it throws NullPointerException
     * if called before initView.
     */
    private String getString(int id) {
        return activity.getResources().getString(id);
    }

    private boolean isMiguBook() {
        // Returns false when paymentInfo is not set.
        return this.paymentInfo != null && PaymentBookType.PAYMENT_MIGU_BOOK_TYPE == this.paymentInfo.getPaymentBookType();
    }

    /**
     * Computes price minus balance, rounded to two decimals. Price "10" with balance "3.5" gives
     * "6.5", and a balance above the price gives a negative value such as "-2.0". Without a
     * callback the balance counts as 0, and without order data the result is "0.0".
     */
    private String getRemainingPriceText() {
        float remainPriceF = 0;
        if (this.paymentInfo != null) {
            OrderInfo orderInfo = this.paymentInfo.getOrderInfo();
            if (orderInfo != null) {
                String price = orderInfo.getPrice();
                String balance = "";
                if (this.userMessageProvider != null) {
                    this.userMessageProvider.getUserMessage(balanceCallback);
                    balance = this.balance;
                }
                float balanceF = 0;
                if (!TextUtils.isEmpty(balance)) {
                    balanceF = NumberUtils.parseFloatOrZero(balance);
                }
                float priceF = 0;
                if (!TextUtils.isEmpty(price)) {
                    priceF = NumberUtils.parseFloatOrZero(price);
                }
                remainPriceF = priceF - balanceF;
                remainPriceF = NumberUtils.roundFloat(remainPriceF, 2);
            }
        }
        return String.valueOf(remainPriceF);
    }

    private void initBenefits() {
        // Requires paymentInfo with a non-null OrderInfo, which initView guarantees before calling
        // this.
        MemberBenefitsInfo memberBenefitsInfo = paymentInfo.getOrderInfo().getMemberBenefitsInfo();
        WrapChapterBatchBarginInfo.ChapterBatchBarginInfo chapterBatchBarginInfo = paymentInfo.getChapterBatchBarginInfo();
        if (memberBenefitsInfo != null && chapterBatchBarginInfo != null) {
            BalanceUserInfo balanceUserInfo = chapterBatchBarginInfo.getUserInfo();
            if (balanceUserInfo != null) {
                // Coupon counts from the bargain info's user data overwrite the benefit totals,
                // but only when both objects are present.
                memberBenefitsInfo.setBookBenefitTotal(balanceUserInfo.getFullCouponNum());
                memberBenefitsInfo.setChapterBenefitTotal(balanceUserInfo.getChapterCouponNum());
            }
        }

        // Orders whose member benefits are missing or support neither type keep their bean list
        // and payable result unchanged.
        if (memberBenefitsInfo == null || !(memberBenefitsInfo.isSupportBookType() || memberBenefitsInfo.isSupportChapterType())) {
            return;
        }
        if (paymentInfo.getOrderInfo().isSingleBookBuy()) { //单本购买
            // Passes false so that preselected benefits clear beans without showing a toast. Batch
            // orders are not adjusted here.
            applyBookBenefit(memberBenefitsInfo.isBookBenefitSelected(), false);
        } else if (paymentInfo.getOrderInfo().isSingleChapterBuy()) {//单章购买
            applyChapterBenefit(memberBenefitsInfo.getChapterBenefitChoosed(), false);
        }
    }

    /**
     * Expects the order to have member benefits, which are used without a null check. Returns
     * early when book privileges are unsupported.
     */
    private void applyBookBenefit(boolean isBookBenefitSelected, boolean isNeedClearBean) {
        MemberBenefitsInfo memberBenefitsInfo = paymentInfo.getOrderInfo().getMemberBenefitsInfo();
        if (!memberBenefitsInfo.isSupportBookType()) {
            return;
        }
        if (this.userMessageProvider != null) {
            this.userMessageProvider.getUserMessage(balanceCallback);
        }
        memberBenefitsInfo.setBookBenefitSelected(isBookBenefitSelected);
        // Once the order is paid with a book benefit, beans are dropped. The toast appears only
        // when beans were actually selected and the caller asked for it.
        if (paymentInfo.getOrderInfo().isUseBookBenefitsBuy()) {
            if (paymentInfo.getOrderInfo().getBeanList() != null && !paymentInfo.getOrderInfo().getBeanList().isEmpty() && isNeedClearBean) {
                ToastHelper.showShortToast(getString(R.string.privilege_no_need_douticket));
            }
            paymentInfo.getOrderInfo().setBeanList(null);
        }
        // The payable result uses the cached balance as refreshed just above and is stored on
        // paymentInfo for the dialog.
        PayableResult payableResult = PayableCalculator.calculateOrderPayable(paymentInfo.getOrderInfo(), balance);
        paymentInfo.setPayableResult(payableResult);
    }

    /**
     * Mirrors applyBookBenefit for chapter privileges. Here beans are cleared whenever the order's
     * chapter benefit count is above 0 after the selection is stored.
     */
    private void applyChapterBenefit(int num, boolean isNeedClearBean) {
        MemberBenefitsInfo memberBenefitsInfo = paymentInfo.getOrderInfo().getMemberBenefitsInfo();
        if (!memberBenefitsInfo.isSupportChapterType()) {
            return;
        }
        if (this.userMessageProvider != null) {
            this.userMessageProvider.getUserMessage(balanceCallback);
        }
        memberBenefitsInfo.setChapterBenefitChoosed(num);
        if (paymentInfo.getOrderInfo().getChapterBenefitsCnt() > 0) {
            if (paymentInfo.getOrderInfo().getBeanList() != null && !paymentInfo.getOrderInfo().getBeanList().isEmpty() && isNeedClearBean) {
                ToastHelper.showShortToast(getString(R.string.privilege_no_need_douticket));
            }
            paymentInfo.getOrderInfo().setBeanList(null);
        }
        PayableResult payableResult = PayableCalculator.calculateOrderPayable(paymentInfo.getOrderInfo(), balance);
        paymentInfo.setPayableResult(payableResult);
    }


    private void showDiscount(OrderInfo orderInfo) {
        String result = "";

        // If the current price fails to parse, both values stay 0. If only the original price
        // fails, for example when it is empty, that value stays 0 and the current price is kept.
        // Either failure is only logged.
        float priceF = 0;
        float originPriceF = 0;
        try {
            priceF = Float.parseFloat(orderInfo.getPrice());
            originPriceF = Float.parseFloat(orderInfo.getOriginalPrice());
        } catch (Exception e) {
            AppLog.error("CommonView", "showDiscountElement() " + e);
        }

        //非咪咕书且现价与原价不同、折扣在有效范围内时展示折扣，否则展示折扣文案
        if (isMiguBook() || priceF == originPriceF
                || orderInfo.getDiscount() <= 0 || orderInfo.getDiscount() >= 100) {
            result = orderInfo.getDiscountCopywriting();
        } else {
            // The discount is divided by 10 for display, so 85 shows as "8.5".
            double discount = (double) orderInfo.getDiscount() / 10;
            result = String.format(getString(R.string.payment_dialog_common_view_discount_text), String.valueOf(discount));
        }

        // An empty result, such as an order with no discount copywriting, hides both the discount
        // text and its divider.
        if (!TextUtils.isEmpty(result)) {
            orderDiscount.setVisibility(VISIBLE);
            orderDividingLine.setVisibility(VISIBLE);
            orderDiscount.setText(result);
        } else {
            orderDiscount.setVisibility(GONE);
            orderDividingLine.setVisibility(GONE);
        }
    }
}
