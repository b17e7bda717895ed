/*
 * Shows one member-privilege row in the payment dialog, in one of three layouts set by
 * privilegeType: 0 and 1 show a checkbox, and 2 shows a row you can tap to open
 * PrivilegeSelectDialog. setPaymentInfo must come before the setters that write to
 * batchBenefitsInfo, because it creates that object and attaches it to the order. A count picked
 * in the dialog is sent to PrivilegeMatchModel, whose callbacks drive the loading state and the
 * detail text; checkbox changes go to changedListener instead. refreshView redraws from the shared
 * fields mSelectedVipChapterCount, totalNum and mSelectBatchChapterCount.
 */
package com.norveza.payment.memberprivilege.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.base.toast.ToastHelper;
import com.norveza.payment.R;
import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.callback.PaymentDialogView;
import com.norveza.payment.memberprivilege.bean.BatchBenefitsInfo;
import com.norveza.payment.memberprivilege.bean.PrivilegeMatchResultInfo;
import com.norveza.payment.memberprivilege.match.PrivilegeMatchModel;
import com.norveza.payment.util.PaymentViewUtils;
import com.norveza.support.global.AppLog;

import java.util.List;

/**
 * 自定义权益特权view
 */

public class PrivilegeView extends RelativeLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private Context mContext;

    private static final String TAG = CommonUtils.addSqPrefix("PrivilegeView");
    private int privilegeType = 0;//批量特权类型
    private TextView remindText;
    private TextView detailText;
    private TextView titleText;
    private CheckBox checkBox;

    private RelativeLayout contentLayout;

    /**
     * 选择章节数之后的监听
     */
    private PrivilegeChangedListener changedListener;


    /**
     * Created on the first match and reused after that, so it keeps the paymentInfo and
     * matchListener that were set at that time.
     */
    private PrivilegeMatchModel matchPresenter;
    private PaymentInfo paymentInfo;
    private PrivilegeMatchListener matchListener;
    private PaymentDialogView dialogInsideListener;

    /**
     * Created by setPaymentInfo; setIsCustomVipChapter, setSelectedNum, setSelectBatchChapterCount
     * and type-2 refreshView all write to it, so they need setPaymentInfo to have run first.
     */
    private BatchBenefitsInfo batchBenefitsInfo;

    /**
     * 已开启特权章节的总数
     */
    private int totalNum;
    /**
     * 已配置特权的章节数
     */
    private int mSelectedVipChapterCount = 0;
    /**
     * 选择特权的类型：是否是自定义vip章节的选中状态
     */
    private int isCustomVipChapter = 0;

    /**
     * Used as the selection dialog's cap; set by setSelectBatchChapterCount.
     */
    private int mSelectBatchChapterCount = 0;

    /**
     * Replaces any earlier BatchBenefitsInfo with a new one on the order; paymentInfo and its
     * order must not be null.
     */
    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
        batchBenefitsInfo = new BatchBenefitsInfo();
        this.paymentInfo.getOrderInfo().setBatchBenefitsInfo(batchBenefitsInfo);
    }

    public void setPrivilegeType(int privilegeType) {
        this.privilegeType = privilegeType;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setIsCustomVipChapter(int isCustomVipChapter) {
        this.isCustomVipChapter = isCustomVipChapter;
        batchBenefitsInfo.setIsCustomVipChapter(isCustomVipChapter);
    }

    public void setSelectedNum(int selectedNum) {
        this.mSelectedVipChapterCount = selectedNum;
        batchBenefitsInfo.setSelectedVipChapterCount(selectedNum);
    }

    public void setChangedListener(PrivilegeChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    public void setPrivilegeMatchInfoListener(PrivilegeMatchListener matchListener) {
        this.matchListener = matchListener;
    }

    public void setPaymentDialogInsideListener(PaymentDialogView dialogInsideListener) {
        this.dialogInsideListener = dialogInsideListener;
    }

    /**
     * Inflates the views without refreshing them; refreshView runs later through
     * setSelectBatchChapterCount.
     */
    public PrivilegeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(false);
    }

    @Override
    public void onClick(View view) {
        // Only the content row has this click listener, and refreshView attaches it only for type
        // 2.
        if (R.id.buy_batch_privilege_content == view.getId()) {
            showSelectDialog();
        }
    }

    private int getPrivilegeNum() {
        return mSelectBatchChapterCount;
    }

    /**
     * The dialog gets the batch count as its cap and the current VIP count as its start. On OK,
     * the choice is marked custom (isCustomVipChapter = 1) and a new match is requested with the
     * order's bean ids.
     */
    private void showSelectDialog() {
        final PrivilegeSelectDialog.PrivilegeSelectDialogBuilder builder =
                new PrivilegeSelectDialog.PrivilegeSelectDialogBuilder(getContext());
        builder.setPrivilegeParams(
                getPrivilegeNum(), mSelectedVipChapterCount, totalNum, new com.norveza.payment.memberprivilege.PrivilegeSelectListener() {
                    @Override
                    public void onPrivilegeCountChanged(int num) {
                        mSelectedVipChapterCount = num;
                        isCustomVipChapter = 1;
                        matchPrivilege(getBeanIds());
                    }
                }).show2();
    }

    private void matchPrivilege(String beanIds) {
        // With no network, only a toast is shown: batchBenefitsInfo is left as it was and no
        // request is sent.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.showShortToast(mContext.getString(R.string.net_error_text));
            return;
        }
        if (paymentInfo == null) {
            return;
        }
        if (matchPresenter == null) {
            matchPresenter = new PrivilegeMatchModel(paymentInfo, matchListener);
        }
        // Copies the current selection into batchBenefitsInfo, which is attached to the order,
        // before the request is built.
        batchBenefitsInfo.setIsCustomVipChapter(isCustomVipChapter);
        batchBenefitsInfo.setSelectedVipChapterCount(mSelectedVipChapterCount);
        batchBenefitsInfo.setSelectBatchChapterCount(mSelectBatchChapterCount);
        matchPresenter.fillMatchInfo(paymentInfo.getOrderInfo(), beanIds,
                isCustomVipChapter, mSelectedVipChapterCount, mSelectBatchChapterCount,
                batchBenefitsInfo.getChapterBatchType());
        // The callback is replaced on every match. It maps loading true/false to the outer
        // dialog's loading state, and onEvent takes the count that comes back.
        matchPresenter.setPaymentDialogInsideListener(new PaymentDialogView() {

            @Override
            public void showPaymentError(boolean loading, String errorMsg) {
                if (loading) {
                    showLoadingView();
                } else {
                    hideLoadingView();
                }
            }

            @Override
            public void onEvent(Object object) {
                // Parses the event's text as the new count, e.g. "12" gives 12; if it is not a
                // number, the old count is kept and the detail text is still redrawn with it.
                try {
                    mSelectedVipChapterCount = Integer.parseInt(object.toString());
                } catch (NumberFormatException e) {
                    AppLog.error(TAG, "onEvent" + e);
                }
                updateDetailText(mSelectedVipChapterCount);
            }
        });
        // Runs only after fillMatchInfo and the callback are in place.
        matchPresenter.fetchPrivilegePrice();
    }

    /**
     * Joins the order's bean ids with underscores, e.g. ids 3, 7, 9 give "3_7_9"; a null or empty
     * list gives an empty string. paymentInfo must not be null.
     */
    private String getBeanIds() {
        StringBuilder sbBeanIds = new StringBuilder();
        List<ChapterBatchBeanInfo> beanInfoList = paymentInfo.getOrderInfo().getBeanList();
        if (beanInfoList != null) {
            for (int i = 0; i < beanInfoList.size(); i++) {
                sbBeanIds.append(String.valueOf(beanInfoList.get(i).getBeanId()));
                sbBeanIds.append("_");
            }
            // Removes the separator left at the end by the loop.
            if (sbBeanIds.toString().endsWith("_")) {
                sbBeanIds.deleteCharAt(sbBeanIds.lastIndexOf("_"));
            }
        }
        return sbBeanIds.toString();
    }

    /**
     * 通知显示loading
     */
    private void showLoadingView() {
        if (dialogInsideListener != null) {
            dialogInsideListener.showPaymentError(true, "");
        }
    }

    /**
     * 通知显示内容页面
     */
    private void hideLoadingView() {
        if (dialogInsideListener != null) {
            dialogInsideListener.showPaymentError(false, "");
        }
    }

    /**
     * Inflates the layout into this view and looks up its children; refreshView runs here only
     * when showType is true, and the constructor passes false.
     */
    public void initView(boolean showType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_payment_dialog_privilege, this);
        contentLayout = view.findViewById(R.id.buy_batch_privilege_content);
        checkBox = view.findViewById(R.id.privilege_item_checkbox);
        detailText = view.findViewById(R.id.buy_batch_privilege_detail_text);
        remindText = view.findViewById(R.id.buy_batch_privilege_remind_text);
        titleText = view.findViewById(R.id.buy_batch_privilege_title);
        if (showType) {
            refreshView();
        }
    }

    /**
     * Besides storing the batch count, this replaces the selected and total counts with those in
     * the order's MemberBenefitsInfo when one exists, overriding earlier setSelectedNum or
     * setTotalNum calls, then redraws.
     */
    public void setSelectBatchChapterCount(int selectBatchChapterCount) {
        this.mSelectBatchChapterCount = selectBatchChapterCount;
        batchBenefitsInfo.setSelectBatchChapterCount(selectBatchChapterCount);
        //将后台返回的用户特权数 赋值
        if (paymentInfo != null) {
            OrderInfo orderInfo = paymentInfo.getOrderInfo();
            if (orderInfo != null) {
                MemberBenefitsInfo userMemberBenefitsInfo =
                        orderInfo.getMemberBenefitsInfo();
                if (userMemberBenefitsInfo != null) {
                    mSelectedVipChapterCount = userMemberBenefitsInfo.getChapterBenefitChoosed();
                    totalNum = userMemberBenefitsInfo.getChapterBenefitTotal();
                    AppLog.debug(TAG, "mSelectedNum=" + mSelectedVipChapterCount + ";mTotalNum=" + totalNum);
                }
            }
        }
        refreshView();
    }

    /**
     * A value of 0 or less shows the unused tip instead of a chapter count.
     */
    public void updateDetailText(int price) {
        if (price > 0) {
            detailText.setText(mContext.getString(R.string.privilege_chapter_num_hint, price));
        } else {
            detailText.setText(R.string.unuse_beaninfo_tip);
        }
    }

    public void refreshView() {
        if (privilegeType == 0) {
            remindText.setVisibility(GONE);
            checkBox.setVisibility(VISIBLE);
            detailText.setVisibility(GONE);
            // Checked only when the count is exactly 1, e.g. a count of 5 shows unchecked.
            checkBox.setChecked(mSelectedVipChapterCount == 1);

            titleText.setText(PaymentViewUtils.highlightDigits(mContext.getString(R.string.privilege_whole_privilege_hint, totalNum)));
            // The listener is attached after setChecked, so restoring the state on the first draw
            // does not call onCheckedChanged.
            checkBox.setOnCheckedChangeListener(this);
        } else if (privilegeType == 1) {
            remindText.setVisibility(GONE);
            checkBox.setVisibility(VISIBLE);
            detailText.setVisibility(GONE);
            checkBox.setChecked(mSelectedVipChapterCount == 1);

            detailText.setText(mContext.getString(R.string.privilege_chapter_num_hint, mSelectedVipChapterCount));

            titleText.setText(PaymentViewUtils.highlightDigits(mContext.getString(R.string.privilege_item_chapter_hint, totalNum)));
            checkBox.setOnCheckedChangeListener(this);
        } else if (privilegeType == 2) {
            checkBox.setVisibility(GONE);
            detailText.setVisibility(VISIBLE);

            // Copies the count into batchBenefitsInfo, so that object must exist for type 2.
            batchBenefitsInfo.setSelectedVipChapterCount(mSelectedVipChapterCount);
            if (mSelectedVipChapterCount > 0) {
                detailText.setText(mContext.getString(R.string.privilege_chapter_num_hint, mSelectedVipChapterCount));
            } else {
                detailText.setText(R.string.unuse_beaninfo_tip);
            }

            // The remind line shows only when totalNum is 0 or less.
            if (totalNum > 0) {
                remindText.setVisibility(GONE);
            } else {
                remindText.setVisibility(VISIBLE);
            }
            titleText.setText(PaymentViewUtils.highlightDigits(mContext.getString(R.string.privilege_item_chapter_hint, totalNum)));
            // Only type-2 rows respond to taps.
            contentLayout.setOnClickListener(this);
        }
        AppLog.debug(TAG, " refreshView = " + mSelectedVipChapterCount);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // A checkbox maps to a count of 1 or 0. refreshView then calls setChecked with the same
        // state, which does not notify again, so this does not loop.
        mSelectedVipChapterCount = checked ? 1 : 0;
        refreshView();
        if (changedListener != null) {
            changedListener.onPrivilegeNumChanged(mSelectedVipChapterCount);
        }
    }

    /**
     * Receives the new count after a checkbox change.
     */
    public interface PrivilegeChangedListener {
        void onPrivilegeNumChanged(int num);
    }

    /**
     * Passed to PrivilegeMatchModel when the model is created; this view never calls it directly.
     */
    public interface PrivilegeMatchListener {
        void onPrivilegeMatched(PrivilegeMatchResultInfo resultInfo, String from);
    }
}
