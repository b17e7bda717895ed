/*
 * Presents a paged payment dialog that switches between a buy view, a recharge view, a recharging
 * tip and batch chapter choices, all driven by one shared PaymentInfo. onCreateView inflates the
 * root, builds the middle CommonView, the auto-buy switch and the bottom PayView, then
 * showPaymentView picks the first state from the payment type. Later callbacks (privilege matches,
 * batch choices, balance refreshes, buy results) update the OrderInfo or payment type in place and
 * call setTopView/setBottomViews to swap content. Discount and balance strings are pulled in
 * through userMessageCallback before each price calculation, and tracking events are sent for the
 * buy and recharge popups.
 */
package com.norveza.payment.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NumberUtils;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyResult;
import com.norveza.android.ui.dialog.PageDialog;
import com.norveza.android.ui.dialog.ToastDialog;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.controller.network.data.Result;
import com.norveza.payment.R;
import com.norveza.payment.batch.BatchItemsView;
import com.norveza.payment.beanlist.BeanListPresenter;
import com.norveza.payment.bean.ChapterBuyRecord;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentDialogViewType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.bean.PaymentViewData;
import com.norveza.payment.callback.PaymentCallback;
import com.norveza.payment.callback.BuyResultCallback;
import com.norveza.payment.callback.PaymentDialogCallback;
import com.norveza.payment.callback.PaymentDefaults;
import com.norveza.payment.callback.PaymentDialogView;
import com.norveza.payment.callback.UserMessage;
import com.norveza.payment.model.PayableCalculator;
import com.norveza.payment.memberprivilege.bean.BatchBenefitsInfo;
import com.norveza.payment.memberprivilege.bean.PrivilegeMatchResultInfo;
import com.norveza.payment.memberprivilege.view.PrivilegeView;
import com.norveza.payment.paydesc.CommonView;
import com.norveza.payment.paystate.PayActionListener;
import com.norveza.payment.paystate.PayAutoSetView;
import com.norveza.payment.paystate.PayView;
import com.norveza.payment.recharge.PayModeNames;
import com.norveza.payment.recharge.view.RechargeMainView;
import com.norveza.payment.recharge.view.RechargeView;
import com.norveza.payment.recharge.view.RechargingTipView;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

import java.util.List;

/**
 * 支付对话框, 封装 PageDialog 和对话框中的内容控件.
 */
public class PaymentDialog extends PageDialog implements BatchItemsView.OnBatchItemClickListener {
    /**
     * Cast to Activity when the loading dialog is first built, so it must be an Activity whenever
     * showLoading can run.
     */
    public Context mContext;
    /**
     * Root view inflated in onCreateView; setTopView and setBottomViews look up their containers
     * in it, so neither may run before onCreateView.
     */
    private View mView;

    /**
     * 对话框中间内容, 显示书籍/章节信息, 余额, 折扣等信息.
     */
    protected CommonView commonView;

    /**
     * 充值中的顶部提示控件.
     */
    private RechargingTipView topRechargeView;

    /**
     * 对话框底部内容, 显示充值相关信息, 包括充值金额按钮等.
     */
    private RechargeView rechargeView;

    /**
     * 打包批量购章节内容.
     */
    private BatchItemsView batchItemsView;

    /**
     * 自动购买设置控件.
     */
    private PayAutoSetView payAutoSetView;

    /**
     * Built in onCreateView before showPaymentView, because every switch to the pay view places
     * this same instance in the bottom area.
     */
    private PayView payStateView;          // 底部控件提供接口,购买支付按钮

    /**
     * Only assigned by initDismissClickListener, which runs for the monthly type; otherwise it
     * stays null. PayView receives whatever value it has at construction, and setBottomViews hands
     * the current value again through refreshPayment.
     */
    private View.OnClickListener dismissClickListener;
    /**
     * Discount text written by userMessageCallback; an empty string is treated as 0 in every
     * calculation.
     */
    protected String discountAmount;      // 打折
    /**
     * Balance text written by userMessageCallback and read through NumberUtils.parseFloatOrZero.
     */
    protected String balance;             // 余额
    /**
     * Passed into RechargeView when it is built, and attached as the from tag only to recharge
     * popup exposure events.
     */
    private String referrer;

    private static final String TAG = CommonUtils.addSqPrefix("PaymentDialog");

    /**
     * 数据提供类
     */
    protected PaymentInfo paymentInfo;

    /**
     * Handed to CommonView.initView in setupCommonView, so a change must happen before
     * onCreateView.
     */
    protected boolean showDiscount = true;

    /**
     * 是否显示右上角按钮操作
     */
    private boolean rightTopButtonVisible = true;

    private final String defaultValue = "1";

    /**
     * 回调给外面的账户信息
     */
    protected UserMessage userMessageCallback;

    /**
     * Written into the order's benefits info by handlePrivilegeResult to reset its ticket source
     * flag.
     */
    private int fromDouTicketValue = -1;
    /**
     * Read at call time by the dialog itself, but also passed into PayView and RechargeView when
     * those are built.
     */
    protected PaymentDialogCallback paymentListener;
    /**
     * Supplies user messages and opens pages; it is passed into child views during onCreateView,
     * so it must be set before the dialog is shown.
     */
    protected PaymentCallback callExternalListener;
    /**
     * Shared by CommonView and every BeanListPresenter, so a privilege match from either source
     * runs the same price update.
     */
    private PrivilegeView.PrivilegeMatchListener privilegeMatchListener;
    /**
     * Created lazily on the first showLoading call and reused afterwards.
     */
    private ToastDialog mLoading;

    /**
     * 构造方法
     *
     * @param context     上下文
     * @param paymentInfo 输入数据提供类
     */
    public PaymentDialog(Context context, PaymentInfo paymentInfo) {
        super(context);

        discountAmount = "";
        // Stores discount and balance for the next parse; the disVal argument is not kept.
        userMessageCallback = new UserMessage() {
            @Override
            public void setBookInfo(String discount, String balance, int disVal) {
                PaymentDialog.this.discountAmount = discount;
                PaymentDialog.this.balance = balance;
            }
        };

        // On a privilege match it copies the new price and VIP chapter count into the order,
        // recomputes the payable result and rebuilds the bottom pay view. It returns early without
        // changes if the model, payment info, order or result data is missing.
        this.privilegeMatchListener = new PrivilegeView.PrivilegeMatchListener() {
            @Override
            public void onPrivilegeMatched(PrivilegeMatchResultInfo model, String autoVipCoupon) {
                if (model == null || PaymentDialog.this.paymentInfo == null) {
                    return;
                }

                OrderInfo orderInfo = PaymentDialog.this.paymentInfo.getOrderInfo();
                if (orderInfo == null) {
                    return;
                }

                PrivilegeMatchResultInfo.PrivilegeMatchResult result = model.data;
                if (result == null) {
                    return;
                }

                // The order price is overwritten first so the parse below uses the privilege price
                // rather than the old one.
                orderInfo.setPrice(result.getCurPrice());
                orderInfo.setChapterBenfitsCnt(result.getVipChapterCount());

                // Asks the external listener to push the current discount into discountAmount
                // before it is parsed.
                if (callExternalListener != null) {
                    callExternalListener.getUserMessage(userMessageCallback);
                }

                float discount;
                if (!TextUtils.isEmpty(discountAmount)) {
                    discount = Float.valueOf(discountAmount);
                } else {
                    discount = 0;
                }

                // A missing or non-numeric price falls back to 0 instead of aborting the update.
                float price = 0f;
                if (!TextUtils.isEmpty(orderInfo.getPrice())) {
                    try {
                        price = Float.valueOf(orderInfo.getPrice());
                    } catch (NumberFormatException expt) {
                        price = 0f;
                    }
                }

                // An autoVipCoupon of "-1" clears the order's bean list.
                if (TextUtils.equals(autoVipCoupon, "-1")) {
                    orderInfo.setBeanList(null);
                }

                // commonView is null for the recharge type and after resetViews, so the price
                // display and ticket handling only run while it exists.
                if (commonView != null) {
                    orderInfo.setTicketDeductPrice(result.getTicketDeductPrice());
                    handlePrivilegeResult(orderInfo, result);
                    commonView.setPrivilegeSelectedNum(result.getVipChapterCount());
                    commonView.refreshPrice(false);
                }

                orderInfo.setIsDefaultPrice(0);

                // 计算余额等字段，然后刷新view
                PayableResult tempResult = PayableCalculator.calculatePayable(discount, 0, price);
                PaymentDialog.this.paymentInfo.setPayableResult(tempResult);

                // Rebuilding the bottom area makes PayView refresh from the updated paymentInfo;
                // the auto-buy view is refreshed with the same data.
                setBottomViews(mView, getPayStateView());
                refreshAutoSetView();

                AppLog.debug("PrivilegeMat", "vipChapterCount=" + result.getVipChapterCount() +
                        ";curPrice=" + result.getCurPrice() +
                        ";orgPrice=" + result.getOrgPrice() +
                        ";ticketDeductPrice=" + result.getTicketDeductPrice()
                );
            }
        };

        // The listeners above read mContext and paymentInfo only when they fire, so assigning them
        // after the listeners are built is fine.
        mContext = context;
        this.paymentInfo = paymentInfo;

        // setupTitleAndButtons hides the close button, but this listener still forwards a cancel
        // if it is ever clicked.
        setCloseButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PaymentDialog.this.paymentListener != null) {
                    PaymentDialog.this.paymentListener.onCancel();
                }
            }
        });
    }

    /**
     * Must be set before the dialog creates its view, because PayView copies it then.
     */
    public void setPaymentListener(PaymentDialogCallback paymentListener) {
        this.paymentListener = paymentListener;
    }

    /**
     * Must be set before the dialog creates its view, because the auto-buy view, PayView and
     * CommonView each receive it during onCreateView.
     */
    public void setCallExternalListenerImpl(PaymentCallback callExternalListener) {
        this.callExternalListener = callExternalListener;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with no parent; the base dialog places the returned view itself.
        mView = inflater.inflate(R.layout.view_payment_dialog, null);

        setupTitleAndButtons();
        commonView = (CommonView)
                mView.findViewById(R.id.payment_common);
        // Runs after the root is inflated, and may set commonView to null for the recharge type,
        // so later code checks it for null.
        setupCommonView();

        payAutoSetView = (PayAutoSetView) mView.findViewById(R.id.payment_pay_auto_set_view);
        payAutoSetView.setCallExternalListenerImpl(callExternalListener);
        // Binding happens once here; later changes reach this view through refreshAutoSetView.
        payAutoSetView.bind(mContext, paymentInfo);

        // payActionListener and rechargeClickListener are field initializers, so they already
        // exist when they are passed here. The inline PayActionListener handles the start of a
        // buy, a recharge or a reward.
        payStateView = new PayView(mContext, paymentInfo,
                payActionListener,
                new PayActionListener() {
                    @Override
                    public void onBuyStart() {
                        // Starting a buy closes the dialog at once.
                        dismiss();
                    }

                    @Override
                    public void onRechargeStart() {
                        // Switches to recharge mode: hide the recharging tip and auto-buy switch,
                        // show the recharge bottom (which also sets the recharge payment type),
                        // then hide the middle and batch views.
                        hideRechargeView();
                        setAutoSetVisible(false);
                        showRechargeView(false);
                        resetViews();
                    }

                    @Override
                    public void onRewardStart() {
                        paymentListener.onStart();
                    }
                },
                dismissClickListener,
                paymentListener, callExternalListener);

        // Must follow PayView creation, since most branches place payStateView in the bottom area.
        showPaymentView();
        // Defaults of "" and 0 when there is no order; an empty book id makes reportEvent leave
        // out the book parameters.
        String bookId = "";
        int bookType = 0;
        if (paymentInfo != null && paymentInfo.getOrderInfo() != null) {
            bookId = paymentInfo.getOrderInfo().getBookId();
            bookType = paymentInfo.getOrderInfo().getBookSubType();
        }
        reportEvent("page_buy_popup", TrackerIds.SPM_12857089, "page_buy_popup_expo", bookId, bookType);
        return mView;
    }

    protected void setupCommonView() {
        if (paymentInfo != null) {
            // With the recharge type and an order present, the middle content is hidden and
            // dropped entirely; every other case binds it to paymentInfo and wires its callbacks
            // back to this dialog.
            if (PaymentType.PAYMENT_RECHARGE_TYPE == paymentInfo.getPaymentType()
                    && paymentInfo.getOrderInfo() != null) {
                commonView.setVisibility(View.GONE);
                commonView = null;
            } else {
                commonView.setVisibility(View.VISIBLE);
                commonView.setPaymentInfo(paymentInfo);
                commonView.setCallExternalListenerImpl(callExternalListener);
                commonView.initView(mContext, true, showDiscount);
                commonView.setPaymentDialogInsideListener(new PaymentDialogView() {

                    /**
                     * 回调显示或隐藏支付的 loading dialog
                     */
                    @Override
                    public void showPaymentError(boolean isShow, String msg) {
                        // 显示提示窗口
                        if (isShow) {
                            // isShow true opens the loading dialog with msg; false dismisses it.
                            showLoading(msg);
                        } else {
                            hideLoading();
                        }
                    }

                    @Override
                    public void setLoading(boolean isLoading) {
                        // Passes the loading state to the bottom pay view.
                        if (payStateView != null) {
                            payStateView.updatePayState(isLoading);
                        }
                    }

                    @Override
                    public void showDialog(PaymentDialogViewType viewType) {
                        // Lets the middle content request a switch to the pay, recharge or
                        // auto-buy state.
                        switchViewType(viewType);
                    }

                    @Override
                    public void dismissDialog() {
                        onRechargeNoticeClick();
                    }

                    @Override
                    public void showMessage(String message) {
                        // Re-runs the balance-refresh handling first, then sets the recharge
                        // amount from the message if the message is not empty.
                        onBalanceRefreshed();
                        updateRechargeAmount(message);
                    }

                    @Override
                    public void showBatchChapters(List<ChapterBatchBeanInfo> selectedBatch,
                                                  List<ChapterBatchBeanInfo> allBatch) {
                        showChapterBatch(selectedBatch, allBatch);
                    }
                });
                // Privilege matches from the middle content go through the shared listener that
                // recomputes the order price.
                commonView.setPrivilegeMatchInfoListener(privilegeMatchListener);
            }
        }
    }

    protected void showPaymentView() {
        // paymentInfo is used here without a null check, so it must be non-null by the time the
        // view is created.
        if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGE_TYPE) {
            // Recharge type: show the recharge bottom with the coupon flag on, then hide the
            // middle and batch views.
            showRechargeView(true);
            resetViews();
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_TYPE) {
            switchViewType(PaymentDialogViewType.PAYMENT_PAY_VIEW);
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_BATCH_TYPE) {
            showRechargeState();
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGING_TYPE) {
            showRechargingView(false);
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_MONTHLY_TYPE) {
            // The dismiss listener is created before the pay view is placed, so refreshPayment in
            // setBottomViews receives it.
            initDismissClickListener();
            switchViewType(PaymentDialogViewType.PAYMENT_PAY_VIEW);
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_BATCH_DISCOUNT_TYPE) {
            // The batch discount type is rewritten to the plain buy type before switching, so
            // later balance refreshes treat it as a buy.
            paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_TYPE);
            switchViewType(PaymentDialogViewType.PAYMENT_PAY_VIEW);
            // The batch choices go into the top area after the pay view is placed at the bottom.
            showBatchItems();
        }
    }

    /**
     * 计算并设置应付结果
     */
    private void updatePayableResult() {
        // 获取用户信息
        if (callExternalListener != null) {
            // Refreshes discountAmount and balance through the callback before they are parsed
            // below.
            callExternalListener.getUserMessage(userMessageCallback);
        }

        float discount;
        if (!TextUtils.isEmpty(discountAmount)) {
            discount = Float.parseFloat(discountAmount);
        } else {
            discount = 0;
        }

        // Empty or unparsable balance text yields 0 here.
        float balanceFloat = NumberUtils.parseFloatOrZero(balance);

        float price;
        // Needs a non-null order; the price string is parsed without a fallback for bad text.
        if (!TextUtils.isEmpty(paymentInfo.getOrderInfo().getPrice())) {
            price = Float.parseFloat(paymentInfo.getOrderInfo().getPrice());
        } else {
            price = 0;
        }
        // The result is stored on paymentInfo, where other views read it.
        PayableResult tempResult = PayableCalculator.calculatePayable(discount, balanceFloat, price);
        paymentInfo.setPayableResult(tempResult);
    }

    private void hideRechargeView() {
        if (topRechargeView != null) {
            // Only hides the tip; the instance stays so it can be shown again.
            topRechargeView.setVisibility(View.GONE);
        }
    }

    private void setAutoSetVisible(boolean visible) {
        if (payAutoSetView != null && paymentInfo != null
                && paymentInfo.getOrderInfo() != null) {
            // If the order does not support auto-buy, the switch stays hidden whatever visible
            // asks for.
            if (payAutoSetView.isAutoBuyUnsupported(paymentInfo.getOrderInfo())) {
                payAutoSetView.setVisibility(View.GONE);
            } else {
                payAutoSetView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void refreshAutoSetView() {
        if (payAutoSetView != null && paymentInfo != null) {
            // Pushes the current paymentInfo into the auto-buy view so it reflects price changes.
            payAutoSetView.updatePaymentInfo(paymentInfo);
        }
    }

    private void showRechargingView(boolean canCloseRecharge) {
        // The payable result is recomputed before RechargingTipView is built, so the tip reads
        // current numbers.
        updatePayableResult();
        topRechargeView = new RechargingTipView(mContext, paymentInfo);
        setTopView(mView, topRechargeView);

        PaymentBusinessType businessType = paymentInfo.getOrderInfo().getPaymentBusinessType();
        // These five business types go straight to the pay view; any other business type shows the
        // recharge state.
        if (businessType == PaymentBusinessType.PAYMENT_BUSINESS_BUY_BOOK
                || businessType == PaymentBusinessType.PAYMENT_BUSINESS_BUY_SINGLE_BOOK
                || businessType == PaymentBusinessType.PAYMENT_BUSINESS_REWARD
                || businessType == PaymentBusinessType.PAYMENT_BUSINESS_BUY_RDO
                || businessType == PaymentBusinessType.PAYMENT_BUSINESS_READ_GIFT) {
            // The tip is hidden only for rewards and only when canCloseRecharge is true, which the
            // balance-refresh path passes.
            if (canCloseRecharge && businessType == PaymentBusinessType.PAYMENT_BUSINESS_REWARD) {
                hideRechargeView();
            }
            switchViewType(PaymentDialogViewType.PAYMENT_PAY_VIEW);
        } else {
            showRechargeState();
        }
    }

    protected void setupTitleAndButtons() {
        OrderInfo localOrderInfo = paymentInfo.getOrderInfo();
        // The title is chosen only when an order exists: the book name for monthly buys, one
        // shared string for reward and read gift, and the generic buy title otherwise.
        if (localOrderInfo != null) {
            PaymentBusinessType localType = localOrderInfo.getPaymentBusinessType();
            if (localType == PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY) {
                setTitle(paymentInfo.getOrderInfo().getBookName());
            } else if (localType == PaymentBusinessType.PAYMENT_BUSINESS_REWARD || localType == PaymentBusinessType.PAYMENT_BUSINESS_READ_GIFT) {
                setTitle(getContext().getString(R.string.monthlypay_mode_tip));
            } else {
                setTitle(getContext().getString(R.string.payment_buy));
            }
        }
        // The close button is hidden; the left top button dismisses and the right top button opens
        // a help page through the external listener.
        setCloseButtonVisible(false);
        setRightTopButtonText(getContext().getString(R.string.payment_dialog_right_top_help_desc));
        setLeftTopButtonText(getContext().getString(R.string.monthly_left_top_button));
        setRightTopButtonVisible(rightTopButtonVisible);
        setLeftTopButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setRightTopButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callExternalListener != null) {
                    // Nothing happens on click when no external listener is set.
                    callExternalListener.openActivity(mContext, 1002, "", "");
                }
            }
        });
    }

    //控制dialog的底部区域显示
    private void setBottomViews(View rootView, View... childViews) {
        // Clears both the inline bottom container and the dialog's bottom content area before
        // placing the new children.
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.payment_bottom_view);
        // A NullPointerException during clearing is printed and the method goes on to place the
        // children.
        try {
            layout.removeAllViews();
            setBottomContentView(null);
            setBottomContentViewVisible(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // PayView is refreshed, then placed in the dialog's bottom content; RechargeView also goes
        // there; anything else is added to the inline layout. Because both use the single bottom
        // content slot, passing a PayView and a RechargeView together leaves only the later one.
        for (View child : childViews) {
            if (child instanceof PayView) {
                ((PayView) child).refreshPayment(paymentInfo, dismissClickListener);
                setBottomView(child);
            } else if (child instanceof RechargeView) {
                setBottomView(child);
            } else {
                layout.addView(child);
            }
        }

        // Marking the container clickable keeps taps on empty space from passing to views beneath
        // it.
        layout.setClickable(true);
    }

    private void setBottomView(View child) {
        // Sets the view and shows the bottom content area; setBottomViews hides it again on the
        // next rebuild.
        setBottomContentView(child);
        setBottomContentViewVisible(true);
    }

    //控制dialog的头部区域显示
    protected void setTopView(View rootView, View childView) {
        // Replaces everything in the top container with exactly one child, so the recharging tip
        // and batch choices cannot show together.
        FrameLayout layout = (FrameLayout) rootView.findViewById(R.id.payment_top_view);
        try {
            layout.removeAllViews();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        layout.addView(childView);

        layout.setClickable(true);
    }

    //只显示充值页面的逻辑
    private void showRechargeView(boolean showCoupon) {
        // Forces the recharge payment type, so later balance refreshes and view switches take the
        // recharge branches.
        paymentInfo.setPaymentType(PaymentType.PAYMENT_RECHARGE_TYPE);
        //获取用户信息
        if (callExternalListener != null) {
            callExternalListener.getUserMessage(userMessageCallback);
        }
        float discountAmountFloat = 0;
        if (!TextUtils.isEmpty(discountAmount)) {
            discountAmountFloat = Float.parseFloat(discountAmount);
        }

        // This local named balance holds the order price and shadows the field of the same name.
        String balance = paymentInfo.getOrderInfo().getPrice();
        float balanceFloat = 0f;
        if (!TextUtils.isEmpty(balance)) {
            balanceFloat = NumberUtils.parseFloatOrZero(balance);
        }
        // The amount shown is the price minus the discount, rounded to two places: a price of "12"
        // and discount of "2.5" give 9.5, passed as "9.5". The showCoupon argument is not used in
        // this method.
        balanceFloat = NumberUtils.roundFloat(balanceFloat - discountAmountFloat, 2);

        rechargeView = new RechargeView(mContext, null, paymentInfo, referrer, this.callExternalListener);
        // The dialog content height is capped by the height the recharge view reports.
        setContentMaxHeight(rechargeView.getMaxDialogHeight());
        rechargeView.setSourceParams(String.valueOf(balanceFloat));
        rechargeView.setPaymentListener(paymentListener);
        rechargeView.setOnRechargeClickListener(rechargeClickListener);
        // The recharge listener gets an empty PaymentDefaults.
        rechargeView.setRechargeListener(new PaymentDefaults() {

        });
        setAutoSetVisible(false);
        // The auto-buy switch is hidden before RechargeView takes the bottom content slot.
        setBottomViews(mView, rechargeView);

        // Sends the recharge popup exposure each time this view is built.
        reportRechargeExpo();
    }

    private void initDismissClickListener() {
        // Creates the listener only once, so repeated calls keep the same instance.
        if (dismissClickListener == null) {
            dismissClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDismissClick();
                }
            };
        }
    }

    /**
     * Hook run by the dismiss listener; it does nothing here and subclasses may override it.
     */
    protected void onDismissClick() {
    }

    private View getPayStateView() {
        return payStateView;
    }

    private void showRechargeState() {
        // The middle content updates balance and recharge display only while it exists.
        if (commonView != null) {
            commonView.updateBalanceDisplay();
            commonView.updateRechargeView(false);
        }
        setBottomViews(mView, getPayStateView());
        // The recharge state keeps the pay view at the bottom and, for the recharge type,
        // recomputes the recharge amount in switchViewType.
        switchViewType(PaymentDialogViewType.PAYMENT_RECHARGE_VIEW);
    }

    private void onRechargeNoticeClick() {

    }

    //显示打包批量购的每一项控件
    private void showBatchItems() {
        // Built once and reused across calls; paymentViewData must be non-null on first creation
        // because its orientation flag is read.
        if (batchItemsView == null) {
            PaymentViewData paymentViewData = paymentInfo.getPaymentViewData();
            batchItemsView = new BatchItemsView(mContext, paymentInfo,
                    callExternalListener, 0, paymentViewData.isVertical());
        }
        // This dialog is set as the click listener every time, so choosing a batch tier calls
        // onBatchSelected.
        batchItemsView.setOnBatchItemClickListener(this);
        setTopView(mView, batchItemsView);
    }

    /**
     * 选中批量购档位后更新订单价格
     */
    @Override
    public void onBatchSelected(WrapChapterBatchBarginInfo.ChapterBatch batch) {
        // Ignored when batch or paymentInfo is null; the order itself is read without a null
        // check.
        if (batch != null && paymentInfo != null) {
            OrderInfo orderInfo = paymentInfo.getOrderInfo();
            BatchBenefitsInfo tempBenefitsInfo = orderInfo.getBatchBenefitsInfo();
            if (tempBenefitsInfo != null) {
                // The chosen tier type is recorded only when batch benefits info exists.
                tempBenefitsInfo.setChapterBatchType(batch.getType());
            }
            // Audio books take only the current price; other books clear the ticket deduction and
            // copy the discount, pay price, coupon count and ticket price, with the order price
            // set to the pay price.
            if (paymentInfo.getPaymentBookType() == PaymentBookType.PAYMENT_AUDIO_BOOK_TYPE) {
                orderInfo.setPrice(String.valueOf(batch.getCurPrice()));
            } else {
                orderInfo.setTicketDeductPrice("");
                orderInfo.setDiscountPrice(batch.getDiscountPrice());
                orderInfo.setPayPrice(batch.getPayPrice());
                orderInfo.setPrice(String.valueOf(batch.getPayPrice()));
                orderInfo.setDefaultVipCouponNum(batch.getDefaultVipCouponNum());
                orderInfo.setTicketPrice(batch.getTicketPrice());
            }
            // The bottom pay view and auto-buy switch are rebuilt so they show the new tier price.
            setBottomViews(mView, getPayStateView());
            refreshAutoSetView();
        }
    }

    /**
     * 支持抖券的处理
     */
    private void handlePrivilegeResult(OrderInfo orderInfo, PrivilegeMatchResultInfo.PrivilegeMatchResult result) {
        // Acts only when the result code is "1", benefits info exists and its ticket source flag
        // is 1; then it shows the message if any, clears the bean list and writes
        // fromDouTicketValue into the flag.
        if (TextUtils.equals("1", result.getCode()) && orderInfo.getBatchBenefitsInfo() != null) {
            //支持抖卷，重置抖券状态，并清空自动抽券信息
            if (orderInfo.getBatchBenefitsInfo().getIsFromDouTicket() == 1) {
                if (!TextUtils.isEmpty(result.getMsg())) {
                    ToastHelper.showShortToast(result.getMsg());
                }
                // 清空豆券数据
                orderInfo.setBeanList(null);
                // 抖券数据
                orderInfo.getBatchBenefitsInfo().setIsFromDouTicket(fromDouTicketValue);
            }
        }
    }

    private void showLoading(String text) {
        if (mLoading == null) {
            // Casting mContext to Activity fails unless the dialog was built with an Activity; the
            // loading dialog cannot be cancelled by the user.
            mLoading = new ToastDialog((Activity) mContext);
            mLoading.setCancelable(false);
        }
        mLoading.showLoading(text);
    }

    private void hideLoading() {
        // The dismiss is wrapped in a Runnable for CommonUtils.runOnUiThread, and mLoading is read
        // only when the Runnable runs.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoading != null) {
                    mLoading.dismiss();
                }
            }
        });
    }

    private void showFailMessage(String message) {
        hideLoading();
        // Loading is always hidden, but a toast appears only for non-empty text.
        if (!TextUtils.isEmpty(message)) {
            ToastHelper.showShortToast(message);
        }
    }

    protected void onBalanceRefreshed() {
        // 刷新余额之后
        AppLog.debug(TAG, "【paymentDialog】onRefreshBalanceFinished: paymentType=" + paymentInfo.getPaymentType());
        // Buy, batch buy and monthly types hide the recharging tip and return to the pay view;
        // recharging rebuilds the tip with close allowed; recharge recomputes the amount still to
        // pay.
        if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_TYPE
                || paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_BATCH_TYPE) {
            hideRechargeView();
            switchViewType(PaymentDialogViewType.PAYMENT_PAY_VIEW);
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_MONTHLY_TYPE) {
            hideRechargeView();
            switchViewType(PaymentDialogViewType.PAYMENT_PAY_VIEW);
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGING_TYPE) {
            showRechargingView(true);
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGE_TYPE) {
            // 刷新数据
            // 获取用户信息
            if (callExternalListener != null) {
                callExternalListener.getUserMessage(userMessageCallback);
            }

            float discount;
            if (!TextUtils.isEmpty(discountAmount)) {
                discount = Float.parseFloat(discountAmount);
            } else {
                discount = 0;
            }
            String price0 = paymentInfo.getOrderInfo().getPrice();
            float price = 0;
            if (!TextUtils.isEmpty(price0)) {
                price = Float.parseFloat(price0);
            }
            // The payable check passes 0 as balance. When getPayable returns 1, the pay view
            // returns to the bottom and the auto-buy switch is shown; any other value hides the
            // switch.
            PayableResult tempResult = PayableCalculator.calculatePayable(discount, 0, price);
            int getPayable = tempResult.getPayable();
            AppLog.debug(TAG, "【paymentDialog】onRefreshBalanceFinished: getPayable=" + getPayable);
            if (getPayable == 1) {
                setBottomViews(mView, payStateView);
                setAutoSetVisible(true);
            } else {
                setAutoSetVisible(false);
            }
            if (rechargeView != null) {
                // The recharge amount is price minus discount, rounded to two places: price "10"
                // and discount "2" give 8.0.
                float toBeRechargedPrice = NumberUtils.roundFloat(price - discount, 2);
                rechargeView.setSourceParams(String.valueOf(toBeRechargedPrice));
            }
        }
    }

    protected void updateRechargeAmount(String message) {
        // Empty messages leave the current recharge amount unchanged.
        if (rechargeView != null && !TextUtils.isEmpty(message)) {
            rechargeView.setSourceParams(message);
        }
    }

    /**
     * 显示批量购的弹窗。
     */
    protected void showChapterBatch(List<ChapterBatchBeanInfo> beanInfos, List<ChapterBatchBeanInfo> allBatch) {
        //获取用户信息
        if (callExternalListener != null) {
            // Refreshes discountAmount before it is handed to the presenter below.
            callExternalListener.getUserMessage(userMessageCallback);
        }

        // A new presenter is built on each call from the selected and full batch lists plus the
        // current discount.
        BeanListPresenter beanListPresenter = new BeanListPresenter(mContext, beanInfos, allBatch, paymentInfo, discountAmount);

        beanListPresenter.setPaymentDialogInsideListener(new PaymentDialogView() {
            @Override
            public void showPaymentError(boolean isShow, String msg) {
                // 显示提示窗口
                if (isShow) {
                    showLoading(msg);
                } else {
                    hideLoading();
                }
            }

            @Override
            public void showDialog(PaymentDialogViewType viewType) {
                // Any view type requested from the bean list leads to the recharge state.
                showRechargeState();
            }

        });
        beanListPresenter.setPrivilegeMatchInfoListener(privilegeMatchListener);
        // The bean dialog is shown after both listeners are attached.
        beanListPresenter.showBeanDialog();
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    protected void onPageDismiss() {
        super.onPageDismiss();
        if (paymentListener != null) {
            // Keeps the caller informed of visibility as the page is hidden or shown.
            paymentListener.isDialogShowing(false);
        }
    }

    @Override
    protected void onPageShow() {
        super.onPageShow();
        if (paymentListener != null) {
            paymentListener.isDialogShowing(true);
        }
    }

    @Override
    protected boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (paymentListener != null) {
            // Every key event is forwarded; returning false reports it as not consumed here.
            paymentListener.onClick(keyCode, event);
        }
        return false;
    }

    private void resetViews() {
        // The middle content is hidden and set to null for good, while the batch view is only
        // hidden so showBatchItems can reuse it.
        if (commonView != null) {
            commonView.setVisibility(View.GONE);
            commonView = null;
        }
        if (batchItemsView != null) {
            batchItemsView.setVisibility(View.GONE);
        }
    }

    /**
     * 支付中的状态回调
     */
    private BuyResultCallback payActionListener = new BuyResultCallback() {
        @Override
        public void onBuyStart() {
            // 开始购买支付
            if (paymentListener != null && paymentInfo != null && PaymentBookType.PAYMENT_MIGU_BOOK_TYPE == paymentInfo.getPaymentBookType()) {
                paymentListener.onStart();
            } else {
                dismiss();
                // Monthly buys use their own loading text; all other buys use the order loading
                // text.
                if (paymentInfo.getOrderInfo() != null && paymentInfo.getOrderInfo().getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY) {
                    showLoading(mContext.getString(R.string.payment_dialog_buy_monthly_tip));
                } else {
                    showLoading(mContext.getString(R.string.bookcontent_order_loading));
                }
            }
        }

        @Override
        public void onBuySuccess(Result<BuyBookInfo> info, Object tag) {
            // On success a type 2 record carrying the bought chapter info is sent, then loading is
            // hidden and any result message is toasted.
            if (paymentListener != null && info != null && info.getResult() != null) {
                ChapterBuyRecord buyRecord = new ChapterBuyRecord();
                buyRecord.setType(2);
                buyRecord.setBuyChapterInfo(info.getResult().getChapterInfo());
                paymentListener.onSuccess(buyRecord, paymentInfo);
                showFailMessage(info.getMsg());
            }
        }

        @Override
        public void onBuyFail(Result<BuyBookInfo> info, Object tag) {
            if (paymentListener != null) {
                // On failure a type 1 record without chapter info is sent through the same
                // onSuccess callback, and any message is shown after loading is hidden.
                ChapterBuyRecord buyRecord = new ChapterBuyRecord();
                buyRecord.setType(1);
                paymentListener.onSuccess(buyRecord, paymentInfo);
                if (info != null) {
                    showFailMessage(info.getMsg());
                }
            }
        }

        @Override
        public void onBuyInfoLoaded(BuyResult loadResult) {
            // Loading is hidden before the listener decides what to show.
            hideLoading();

            AppLog.info(TAG, "failInfo is null=" + (loadResult == null) + ",paymentListener is null=" + (paymentListener == null));
            if (paymentListener != null && paymentInfo != null && PaymentBookType.PAYMENT_MIGU_BOOK_TYPE == paymentInfo.getPaymentBookType()) {
                // For the book type checked here the failure is reported with a null record.
                paymentListener.onFail(null);
            } else {
                if (loadResult != null) {
                    if (paymentListener != null) {
                        ChapterBuyRecord buyRecord = new ChapterBuyRecord();
                        // The error code is carried in the record's chapter index field, with the
                        // fail message alongside.
                        buyRecord.setChapterIndex(loadResult.getErrorCode());
                        buyRecord.setMessage(loadResult.getFailMessage());
                        paymentListener.onFail(buyRecord);
                    } else if (!TextUtils.isEmpty(loadResult.getFailMessage())) {
                        // Without a listener, a non-empty fail message is toasted directly.
                        ToastHelper.showShortToast(loadResult.getFailMessage());
                    }
                }
            }
        }
    };

    /**
     * 需要切换dialog中view状态的情况
     *
     * @param viewType 目标view的类型
     */
    private void switchViewType(PaymentDialogViewType viewType) {
        switch (viewType) {
            // The pay view replaces the bottom area.
            case PAYMENT_PAY_VIEW:
                setBottomViews(mView, payStateView);
                break;
            case PAYMENT_RECHARGE_VIEW:
                // Recalculates only when the payment type is recharge and a RechargeView exists;
                // other cases leave the bottom area as it is.
                if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGE_TYPE &&
                        rechargeView != null) {
                    // 刷新数据
                    // 获取用户信息
                    if (callExternalListener != null) {
                        callExternalListener.getUserMessage(userMessageCallback);
                    }

                    float discountFloat = 0;
                    if (!TextUtils.isEmpty(discountAmount)) {
                        discountFloat = Float.parseFloat(discountAmount);
                    }

                    String priceStr = paymentInfo.getOrderInfo().getPrice();
                    float price = 0;
                    if (!TextUtils.isEmpty(priceStr)) {
                        price = Float.parseFloat(priceStr);
                    }

                    float balanceFloat = NumberUtils.parseFloatOrZero(balance);
                    // The amount to recharge is price minus discount minus balance, rounded to two
                    // places: price "10", discount "2" and balance "3" give 5.0.
                    float toBeRechargedPrice = NumberUtils.roundFloat(price - discountFloat - balanceFloat, 2);
                    rechargeView.setSourceParams(String.valueOf(toBeRechargedPrice));
                }
                break;
            case PAYMENT_AUTO_BUY_VIEW:
                // The auto-buy view state only refreshes from paymentInfo; no views are swapped.
                refreshAutoSetView();
                break;
            default:
                break;
        }
    }

    /**
     * 充值按钮的点击事件
     */
    private RechargeMainView.OnRechargeClickListener rechargeClickListener = new RechargeMainView.OnRechargeClickListener() {
        @Override
        public void onRechargeClick(String money, String payMode) {
            String money0 = money;
            // An empty amount falls back to the order price, so the report still carries a price
            // level.
            if (TextUtils.isEmpty(money)) {
                if (paymentInfo != null && paymentInfo.getOrderInfo() != null) {
                    String price = paymentInfo.getOrderInfo().getPrice();
                    money0 = price;
                }
            }
            reportRechargeClick(money0, payMode);
        }
    };

    /**
     * 设置来源 referrer
     *
     * @param value refer字段
     */
    public void setReferrer(String value) {
        // Must be set before the recharge view is built, since RechargeView receives it at
        // construction; exposure events read it when they are sent.
        this.referrer = value;
    }

    private void reportRechargeClick(String money, String payMode) {
        // Any error while building or sending the click event is logged, not thrown.
        try {
            TrackerManager.CtrlEvent midEvent = new TrackerManager.CtrlEvent();
            midEvent.setPageId("page_recharge_popup").setSpmCnt(TrackerIds.SPM_12857118).setActionId("confirm_click").prepare();
            midEvent.putParam("price_level", money);
            midEvent.putParam("pay_mode", PayModeNames.toPayModeName(payMode));
            TrackerManager.getInstance().track(midEvent);
        } catch (Exception e) {
            Log.e("MainRechargeDialog", "utStatisticClick err:", e);
        }
    }

    private void reportPopup(String pageId, String spm, String actionId, String bookId) {
        // Popups reported this way always use book type 0.
        reportEvent(pageId, spm, actionId, bookId, 0);
    }

    private void reportEvent(String pageId, String spm, String actionId, String bookId, int bookType) {
        // Nothing is sent unless page id, spm and action id are all non-empty.
        if (!TextUtils.isEmpty(pageId) && !TextUtils.isEmpty(spm) && !TextUtils.isEmpty(actionId)) {
            try {
                TrackerManager.ExposeEvent exposeEvent = new TrackerManager.ExposeEvent();
                exposeEvent.setPageId(pageId).setSpmCnt(spm).setActionId(actionId).prepare();
                // The referrer is attached only to the recharge popup exposure.
                if (TextUtils.equals("page_recharge_popup_expo", actionId) && !TextUtils.isEmpty(referrer)) {
                    exposeEvent.setFromTag(referrer);
                }
                if (!TextUtils.isEmpty(bookId)) {
                    exposeEvent.putParam("book_id", bookId);
                    // Book parameters are added only for a non-empty book id; book type 4 gets its
                    // own tag and every other type is tagged as book.
                    exposeEvent.putParam("book_type", bookType == 4 ? "himalaya" : "book");
                }
                TrackerManager.getInstance().track(exposeEvent);
            } catch (Exception e) {
                // Tracking failures are swallowed and printed only in debug builds.
                if (AppConfig.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void reportRechargeExpo() {
        // Sent with an empty book id, so no book parameters are attached.
        reportPopup("page_recharge_popup", TrackerIds.SPM_12857118, "page_recharge_popup_expo", "");
    }
}
