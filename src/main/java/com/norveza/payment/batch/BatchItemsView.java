/*
 * Shows the chapter batch choices of a payment as a grid inside a collapsible panel, with price
 * and discount text for the chosen entry below the grid. On construction it reads the batch list
 * from the payment info, picks an initial entry from the buy-from type, builds a
 * BatchChapterAdapter and fills in that entry's prices. An entry is selected by a grid click or
 * when a listener is first attached. Selection asks BatchOrderBuilder to rebuild the order for
 * that index, refreshes the price text and passes the entry to the OnBatchItemClickListener. Only
 * clicks send a tracking event; the initial selection does not.
 */
package com.norveza.payment.batch;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bravadex.android.utils.NetworkUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.ui.CollapsiblePanel;
import com.norveza.android.ui.WrapContentGridView;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.payment.R;
import com.norveza.payment.bean.BuyFromType;
import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.callback.PaymentCallback;
import com.norveza.payment.util.PaymentViewUtils;
import com.norveza.support.global.app.AppContextHolder;

import java.util.List;

/**
 * 批量购买视图
 *
 */
public class BatchItemsView extends CollapsiblePanel {
    private Context mContext;
    private BatchChapterAdapter batchAdapter;

    private PaymentInfo paymentInfo;

    private WrapContentGridView gridView;
    private TextView bargainCouponsText;
    private TextView bargainDiscountText;
    private View dividerView;
    private View privilegeGapView;
    private BatchOrderBuilder orderBuilder;
    private List<WrapChapterBatchBarginInfo.ChapterBatch> chapterBatches;

    /**
     * Index of the chosen entry. It comes from the constructor, may be replaced by the type search
     * in setupBatchList, and is used when a listener is attached. Grid clicks move the adapter
     * highlight but do not update this field.
     */
    private int selectedIndex = 0;
    /**
     * Column count used when the screen is taller than 480 pixels.
     */
    private final int wideColumnCount = 4;
    private final int columnWidthThreshold = 480;

    private boolean isCompactLayout;

    private OnBatchItemClickListener itemClickListener;
    /**
     * Layout-inflation constructor. It assigns no fields and inflates no child views, so the panel
     * stays empty.
     */
    public BatchItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatchItemsView(Context context, PaymentInfo paymentInfo, PaymentCallback userMessage,
                          int selectedIndex, boolean isCompactLayout) {
        // Fields are assigned before initViews because initViews and the methods it calls read
        // mContext, paymentInfo and isCompactLayout.
        super(context);
        mContext = context;
        this.paymentInfo = paymentInfo;
        this.selectedIndex = selectedIndex;
        this.isCompactLayout = isCompactLayout;
        orderBuilder = new BatchOrderBuilder(mContext, paymentInfo, userMessage);
        initViews(mContext, isCompactLayout);
    }

    private void initViews(Context context, boolean isCompactLayout) {
        View view = LayoutInflater.from(context).inflate(R.layout.batch_view, this, true);
        gridView = (WrapContentGridView) view.findViewById(R.id.batch_gridView);

        //屏幕高度大于480时显示4列，否则3列
        if (!isCompactLayout) {
            int screenHeight = PaymentViewUtils.getScreenHeight(mContext);
            if (screenHeight > 480) {
                gridView.setNumColumns(wideColumnCount);
            } else {
                gridView.setNumColumns(3);
            }
        }

        privilegeGapView = (View) view.findViewById(R.id.batch_view_privilege_gap);
        //判断此时是否显示特权卷选择区域，来相应的调整gap高度
        updatePrivilegeGap();

        bargainCouponsText = (TextView) view.findViewById(R.id.batch_bargin_coupons);
        bargainDiscountText = (TextView) view.findViewById(R.id.batch_bargin_discount);
        dividerView = view.findViewById(R.id.divider_view);

        setupBatchList();
    }

    /**
     * Shows the gap when the order has no member benefits or the benefits do not support the
     * chapter type, and hides it otherwise. With no order info, the visibility stays as inflated.
     */
    private void updatePrivilegeGap() {
        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (null != orderInfo) {
            MemberBenefitsInfo memberBenefitsInfo = orderInfo.getMemberBenefitsInfo();
            if (null == memberBenefitsInfo || !memberBenefitsInfo.isSupportChapterType()) {
                privilegeGapView.setVisibility(View.VISIBLE);

            } else {
                privilegeGapView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the two text lines under the grid for one entry. PAYMENT_DEFAULT_BOOK_TYPE shows the
     * original price and the other handled type shows the current price; any other type leaves an
     * empty string. The discount line and its divider follow the same rule as the grid badge: 0 or
     * 100 hides them, and 70 shows text built from "7.0".
     */
    private void updatePriceText(WrapChapterBatchBarginInfo.ChapterBatch batch,
                                 PaymentBookType bookType) {
        String bootomText = "";
        switch (bookType) {
            case PAYMENT_DEFAULT_BOOK_TYPE:
                bootomText = mContext.getString(R.string.privilege_orgprice,
                        String.valueOf(batch.getOrgPrice()));
                break;
            case PAYMENT_MIGU_BOOK_TYPE:
                bootomText = mContext.getString(R.string.payment_dialog_migu_order_price,
                        String.valueOf(batch.getCurPrice()));
                break;
        }
        bargainCouponsText.setText(bootomText);

        //设置折扣
        int discount = batch.getDiscount();
        if (discount == 100 || discount == 0) {
            dividerView.setVisibility(View.GONE);
            bargainDiscountText.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
            bargainDiscountText.setVisibility(View.VISIBLE);
            float batchDiscount = batch.getDiscount();
            bootomText = mContext.getString(R.string.privilege_discount,
                    String.valueOf(batchDiscount / 10));
            bargainDiscountText.setText(bootomText);
        }
    }

    /**
     * Returns without doing anything when the payment info or its batch list is missing or empty.
     * In that case the grid gets no adapter, and later selectItem calls return early.
     */
    private void setupBatchList() {
        int index = 0;
        if (null == paymentInfo) {
            return;
        }
        WrapChapterBatchBarginInfo.ChapterBatchBarginInfo barginInfo =
                paymentInfo.getChapterBatchBarginInfo();
        WrapChapterBatchBarginInfo.BatchInfos batchInfos =
                (barginInfo != null) ? barginInfo.getBatchInfo() : null;
        chapterBatches = (batchInfos != null) ? batchInfos.getInfo() : null;
        if (chapterBatches == null || chapterBatches.isEmpty()) {
            return;
        }

        // Initial entry by buy-from type: the first entry of type 6, the first of type 7, the
        // first whose ticket-batch value is 1, or index 0 otherwise. When nothing matches, the
        // constructor's index stays. For example, types [2, 7, 3] under the discount source select
        // index 1. findBatchIndex writes selectedIndex itself, so its return value is not needed
        // here.
        if (paymentInfo.getBuyFromType() == BuyFromType.FROM_BATCH_MEMBER_BENEFITS_TYPE) {
            findBatchIndex(false, chapterBatches, 6);
        } else if (paymentInfo.getBuyFromType() == BuyFromType.FROM_BATCH_BUY_DISCOUNT) {
            //特价场景，优先选中类型为7的批量档位
            for (index = 0; index < chapterBatches.size(); index++) {
                WrapChapterBatchBarginInfo.ChapterBatch batch = chapterBatches.get(index);
                if (7 == batch.getType()) {
                    selectedIndex = index;
                    break;
                }
            }
        } else if (paymentInfo.getBuyFromType() == BuyFromType.FROM_BATCH_BUY_LAST_CHAPTER) {
            findBatchIndex(true, chapterBatches, 1);
        } else {
            selectedIndex = 0;
        }

        PaymentBookType bookType = paymentInfo.getPaymentBookType();
        batchAdapter = new BatchChapterAdapter(mContext, bookType, chapterBatches,
                paymentInfo.isVip(), isCompactLayout);
        gridView.setAdapter(batchAdapter);

        // The adapter highlights selectedIndex, and the text below is filled for the same entry.
        // This requires the index to lie inside the list.
        batchAdapter.setPos(selectedIndex);
        batchAdapter.notifyDataSetChanged();

        updatePriceText(chapterBatches.get(selectedIndex), bookType);

        // A click rebuilds the order and reports the entry with tracking on, then moves the
        // adapter highlight to the clicked cell.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getAdapter() != null) {
                    selectItem(position, true);
                }
                batchAdapter.setPos(position);
                batchAdapter.notifyDataSetChanged();
            }
        });

        gridView.setVisibility(View.VISIBLE);
        // A transparent selector (colour 0) hides the grid's default press highlight, so only the
        // adapter's backgrounds show selection.
        Drawable drawable = new ColorDrawable(0);
        gridView.setSelector(drawable);

    }

    /**
     * Linear scan that stores the first matching index in selectedIndex and returns it. With
     * isLastBatch it compares getIsTicketBatch against vipBatch, otherwise getType. With no match,
     * both the field and the return value keep the earlier selectedIndex.
     */
    private int findBatchIndex(boolean isLastBatch, List<WrapChapterBatchBarginInfo.ChapterBatch>
            mBatchList, int vipBatch) {
        for (int index = 0; index < mBatchList.size(); index++) {
            WrapChapterBatchBarginInfo.ChapterBatch batch = mBatchList.get(index);
            if (isLastBatch) {
                if (batch.getIsTicketBatch() == vipBatch) {
                    selectedIndex = index;
                    break;
                }
            } else {
                if (batch.getType() == vipBatch) {
                    selectedIndex = index;
                    break;
                }
            }
        }

        return selectedIndex;
    }

    /**
     * Attaching a listener immediately selects the current entry without tracking, so the order
     * builder and the listener both see the initial choice. Within this view, the order is first
     * prepared here.
     */
    public void setOnBatchItemClickListener(OnBatchItemClickListener listener) {
        itemClickListener = listener;
        selectItem(selectedIndex, false);
    }

    /**
     * The price text is updated even with no listener. The listener callback and the tracking
     * event only happen when a listener is attached.
     */
    protected void selectBatch(WrapChapterBatchBarginInfo.ChapterBatch batch,
                               PaymentBookType bookType, boolean isTrack) {
        if (batch == null) {
            return;
        }

        updatePriceText(batch, bookType);
        if (itemClickListener != null) {
            //更新批量档内容
            itemClickListener.onBatchSelected(batch);
            if (isTrack) {
                reportBatchClick(batch);
            }
        }
    }

    /**
     * The order builder rewrites the shared payment info for the index first, so it is already
     * rebuilt when the listener is called. The index must lie within the batch list.
     */
    private void selectItem(int clickItemIndex, boolean isTrack) {
        if (chapterBatches == null || chapterBatches.isEmpty() || paymentInfo == null) {
            return;
        }
        WrapChapterBatchBarginInfo.ChapterBatch batch = chapterBatches.get(clickItemIndex);
        if (orderBuilder != null) {
            //更新批量档信息，起始章节id跟着动态更新
            orderBuilder.prepareOrder(clickItemIndex);
            selectBatch(batch, paymentInfo.getPaymentBookType(), isTrack);
        }
    }

    /**
     * Sends one control event per tracked batch selection. The batch name uses the same type-code
     * texts as the grid cells and is left out when empty, which happens for codes other than 2, 3,
     * 5, 6 and 7. Book id and book type are added only when order info exists: bookSubType 4 maps
     * to one fixed label and any other value to "book".
     */
    private void reportBatchClick(WrapChapterBatchBarginInfo.ChapterBatch batch) {
        String batchName = "";
        if (batch == null || paymentInfo == null) {
            return;
        }

        int type = batch.getType();
        switch (type) {
            case 2:
            case 6:
            case 7:
                batchName = String.format(mContext.getString(R.string.privilege_chapter_after),
                        batch.getChapterCount());
                break;
            case 3:
                batchName = mContext.getString(R.string.payment_dialog_buy_all_chapter);
                break;
            case 5:
                batchName = mContext.getString(R.string.payment_dialog_buy_current_chapter);
                break;
        }

        TrackerManager.TrackerEvent ctrlEvent = new TrackerManager.CtrlEvent();
        ctrlEvent.setPageId("page_buy_popup")
                .setSpmCnt(TrackerIds.SPM_12857089)
                .setActionId("batch_select")
                .prepare()
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()));

        if (!TextUtils.isEmpty(batchName)) {
            ctrlEvent.putParam("batch_name", batchName);
        }

        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo != null) {
            String bookId = orderInfo.getBookId();
            if (!TextUtils.isEmpty(bookId)) {
                ctrlEvent.putParam("book_id", bookId);
            }

            int bookSubType = orderInfo.getBookSubType();
            if (bookSubType == 4) {
                ctrlEvent.putParam("book_type", "himalaya");

            } else {
                ctrlEvent.putParam("book_type", "book");
            }
        }

        TrackerManager.getInstance().track(ctrlEvent);
    }


    public interface OnBatchItemClickListener {
        /**
         * 当有新的档选中时调用
         *
         * @param batch 当前档信息
         */
        void onBatchSelected(WrapChapterBatchBarginInfo.ChapterBatch batch);
    }
}
