/*
 * Drives bean ticket selection during payment. showBeanDialog opens BeanListDialog with the
 * available and preselected beans, or a plain notice dialog when the list is null or empty, and
 * dialogShowing blocks a second dialog until the current one is dismissed. Each selection change
 * reaches onBeansSelected, which collects the tagged beans and their ids. For a book batch
 * purchase with member chapter benefits, it first asks PrivilegeMatchModel for a privilege price
 * and applies the beans when that model reports back. Otherwise it applies them at once through
 * BeanPaymentHelper and asks the payment dialog view to show its common view.
 */
package com.norveza.payment.beanlist;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.android.ui.dialog.MultipleChoiceDialog;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.payment.R;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentDialogViewType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.callback.PaymentDialogView;
import com.norveza.payment.memberprivilege.bean.BatchBenefitsInfo;
import com.norveza.payment.memberprivilege.match.PrivilegeMatchModel;
import com.norveza.payment.memberprivilege.view.PrivilegeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BeanListPresenter {

    public static final String TAG = CommonUtils.addSqPrefix("BeanListPresenter");

    private Context mContext;

    private BeanPaymentHelper beanPresenter;

    private List<ChapterBatchBeanInfo> beanList;

    private List<ChapterBatchBeanInfo> selectedBeanList;

    private PaymentInfo paymentInfo;

    /**
     * Created lazily on the first privilege payment and reused after that, keeping the match
     * listener that was set at creation time.
     */
    private PrivilegeMatchModel privilegeHelper;

    /**
     * Passed to BeanPaymentHelper.applyBeanPayment as its balance, so it must be empty or parse as
     * a float.
     */
    private String price;

    private PrivilegeView.PrivilegeMatchListener privilegeMatchListener;

    private PaymentDialogView paymentDialogListener;

    /**
     * True from the time a dialog is shown until its dismiss listener fires, so that
     * showBeanDialog cannot stack dialogs.
     */
    private boolean dialogShowing;

    public BeanListPresenter(Context context, List<ChapterBatchBeanInfo> allBeanList,
                             List<ChapterBatchBeanInfo> selectedBeans, PaymentInfo paymentInfo, String price) {
        mContext = context;
        beanList = allBeanList;
        selectedBeanList = selectedBeans;
        this.paymentInfo = paymentInfo;
        this.price = price;
        beanPresenter = new BeanPaymentHelper(context, paymentInfo);
    }

    public void setPaymentDialogInsideListener(PaymentDialogView paymentDialogInsideListener) {
        this.paymentDialogListener = paymentDialogInsideListener;
    }

    public void showBeanDialog() {
        if (dialogShowing) {
            return;
        }
        if (beanList != null && !beanList.isEmpty()) {
            BeanListDialog.BeanListDialogBuilder choiceBuilder = new BeanListDialog.BeanListDialogBuilder(mContext);
            // The selection listener forwards every change to onBeansSelected. The choose button
            // is shown only when the list has three or more entries.
            choiceBuilder.setBeanList(beanList)
                    .setSelectedBeans(selectedBeanList)
                    .setSelectionListener(new MultipleChoiceDialog.SelectionListener() {
                        @Override
                        public void onSelectionChanged(Map<Integer, MultipleChoiceDialog.Item> items) {
                            onBeansSelected(items);
                        }
                    })
                    .setLayoutStyle2(2)
                    .setLayoutStyle(1)
                    .setTitleRes(R.string.payment_dialog_select_bean_tip)
                    .setGravity(Gravity.CENTER)
                    .setBottomButtonVisible(true)
                    .setChooseButtonVisible(beanList.size() >= 3)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogShowing = false;
                        }
                    })
                    .show2();
            // Set after show2 returns; the dismiss listener clears it again.
            dialogShowing = true;
        } else {
            // With no beans, a notice layout is shown in a plain dialog instead, guarded by the
            // same flag.
            View tipView = View.inflate(mContext, R.layout.dialog_no_bean, null);
            SqAlertDialog.Builder builder = new SqAlertDialog.Builder(mContext);
            builder.setLayoutStyle(1)
                    .setTitleRes(R.string.payment_dialog_select_bean_tip)
                    .setTitleViewVisible(true)
                    .setContentView2(tipView)
                    .setCloseButtonVisible(false)
                    .setGravity(Gravity.CENTER)
                    .setCanceledOnTouchOutside(true)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogShowing = false;
                        }
                    })
                    .show2();
            dialogShowing = true;
        }
    }

    public void setPrivilegeMatchInfoListener(PrivilegeView.PrivilegeMatchListener listener) {
        this.privilegeMatchListener = listener;
    }

    /**
     * 计算当前阅点、阅豆应付
     */
    private void onBeansSelected(Map<Integer, MultipleChoiceDialog.Item> selectedBeans) {
        if (selectedBeans != null) {
            // This local list hides the field of the same name and holds only the selected beans,
            // read back from the tag that each Item carries.
            List<ChapterBatchBeanInfo> beanList = new ArrayList<>();
            StringBuilder beanBuilder = new StringBuilder();
            for (MultipleChoiceDialog.Item value : selectedBeans.values()) {
                ChapterBatchBeanInfo beanInfo = (ChapterBatchBeanInfo) value.getTag();
                beanList.add(beanInfo);
                beanBuilder.append(String.valueOf(beanInfo.getBeanId()));
                beanBuilder.append("_");
            }
            // Ids are joined with underscores and the trailing one is then removed: ids 5 and 10
            // give "5_10_" and then "5_10", which is the string passed on to payWithPrivilege.
            String selectBeanIds = beanBuilder.toString();
            if (selectBeanIds.endsWith("_")) {
                beanBuilder.deleteCharAt(beanBuilder.lastIndexOf("_"));
            }
            // Privilege pricing applies only to a book batch purchase whose member benefits report
            // a chapter benefit total above zero. A total of 0, or no benefits info, takes the
            // direct path.
            boolean isBatchBuyFromBook = paymentInfo.getOrderInfo().isBatchBuyBook()
                    && paymentInfo.getOrderInfo().getMemberBenefitsInfo() != null
                    && paymentInfo.getOrderInfo().getMemberBenefitsInfo().getChapterBenefitTotal() > 0;
            if (isBatchBuyFromBook) {
                payWithPrivilege(beanBuilder.toString(), beanList);
            } else {
                beanPresenter.applyBeanPayment(beanList, price);
                showCommonPayView();
            }
        }
    }

    private void payWithPrivilege(String selectBeanIds, final List<ChapterBatchBeanInfo> selectedBeans) {
        // Without a network connection a toast is shown and nothing is recalculated. The method
        // also returns silently when the payment info or the order info is missing.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.showShortToast(mContext.getString(R.string.net_error_text));
            return;
        }
        if (paymentInfo == null) {
            return;
        }
        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo == null) {
            return;
        }
        if (privilegeHelper == null) {
            privilegeHelper = new PrivilegeMatchModel(paymentInfo, privilegeMatchListener);
        }
        BatchBenefitsInfo batchBenefitsInfo = orderInfo.getBatchBenefitsInfo();
        // A missing BatchBenefitsInfo is created and attached to the order, so that the flag set
        // below and the settings read for fillMatchInfo come from the order's own instance.
        if (batchBenefitsInfo == null) {
            batchBenefitsInfo = new BatchBenefitsInfo();
            orderInfo.setBatchBenefitsInfo(batchBenefitsInfo);
        }
        batchBenefitsInfo.setIsFromDouTicket(1);
        privilegeHelper.fillMatchInfo(orderInfo, selectBeanIds, batchBenefitsInfo.getIsCustomVipChapter(),
                batchBenefitsInfo.getSelectedVipChapterCount(), batchBenefitsInfo.getSelectBatchChapterCount(),
                batchBenefitsInfo.getChapterBatchType());
        // A new inside listener is set on every call and captures this call's selected beans.
        // showPaymentError toggles the loading view by its flag, and onEvent applies those beans
        // against price.
        privilegeHelper.setPaymentDialogInsideListener(new PaymentDialogView() {
            @Override
            public void showPaymentError(boolean showProgress, String error) {
                if (showProgress) {
                    showLoadingView();
                } else {
                    hideLoadingView();
                }
            }

            @Override
            public void onEvent(Object objects) {
                beanPresenter.applyBeanPayment(selectedBeans, price);
            }
        });
        // The fetch starts only after the match info and the listener are in place.
        privilegeHelper.fetchPrivilegePrice();
    }

    /**
     * showPaymentError with an empty message serves as the loading toggle: true shows the loading
     * view and false hides it.
     */
    private void showLoadingView() {
        if (paymentDialogListener != null) {
            paymentDialogListener.showPaymentError(true, "");
        }
    }

    private void hideLoadingView() {
        if (paymentDialogListener != null) {
            paymentDialogListener.showPaymentError(false, "");
        }
    }

    private void showCommonPayView() {
        if (paymentDialogListener != null) {
            paymentDialogListener.showDialog(PaymentDialogViewType.PAYMENT_COMMON_VIEW);
        }
    }
}
