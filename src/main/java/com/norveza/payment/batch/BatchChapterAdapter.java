/*
 * Binds a list of chapter batch entries to grid cells, with one inflated item layout per entry
 * that is reused through a view holder. Each cell shows a label chosen by the entry's type code
 * and an optional discount badge. Its background marks the entry at the selected position, and VIP
 * drawables replace the normal ones when the VIP flag is set. The owning view sets the selected
 * position through setPos and must then call notifyDataSetChanged so visible cells redraw. The
 * batch list, book type and both flags are fixed at construction.
 */
package com.norveza.payment.batch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.payment.R;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.view.AngleLabelView;

import java.util.List;

public class BatchChapterAdapter extends BaseAdapter {
    private static final String TAG = CommonUtils.addSqPrefix("BatchInfoAdapter");
    private final Context mContext;
    private List<WrapChapterBatchBarginInfo.ChapterBatch> batches;
    private PaymentBookType mPaymentBookType;
    private boolean isVip;
    private boolean isCompactLayout;


    /**
     * Index of the highlighted cell. It starts at 0, so the first entry looks selected until
     * setPos is called. No range check is made, so a value outside the list highlights no cell.
     */
    private int mPos = 0;

    public BatchChapterAdapter(Context context, PaymentBookType bookType,
                               List<WrapChapterBatchBarginInfo.ChapterBatch> batches,
                               boolean isVip, boolean isCompactLayout) {
        mContext = context;
        this.batches = batches;
        mPaymentBookType = bookType;
        this.isVip = isVip;
        this.isCompactLayout = isCompactLayout;
    }

    /**
     * Only stores the index. The caller must trigger a redraw, as BatchItemsView does with
     * notifyDataSetChanged right after this call.
     */
    public void setPos(int position) {
        mPos = position;
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero cells, so the grid requests no views and getView never
        // reaches the unchecked batches.get below.
        return batches == null || batches.isEmpty() ? 0 : batches.size();
    }

    @Override
    public Object getItem(int position) {
        return batches == null || batches.isEmpty() ? null : batches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        WrapChapterBatchBarginInfo.ChapterBatch info = batches.get(position);

        // The first use of a slot inflates the item layout and caches its four child views in the
        // tag, and later calls reuse them. Attributes set below therefore overwrite whatever the
        // previous entry left on a recycled cell.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_batch_chapter_view,
                    parent, false);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.batch_item_view);
            holder.bargainInfoView = (AngleLabelView) convertView.findViewById(R.id.bargin_info);
            holder.chapterCountView = (TextView) convertView.findViewById(R.id.chapter_count);
            holder.discountView = (TextView) convertView.findViewById(R.id.chapter_discount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Non-compact layouts force a fixed cell width of 135 dp converted to pixels. Compact
        // layouts keep the width from the inflated layout.
        if (!isCompactLayout) {
            convertView.getLayoutParams().width = DisplayUtils.dip2px(mContext, 135.0F);
        }

        if (1 == info.getIsRecom()) {
            holder.bargainInfoView.setVisibility(View.GONE);
        } else {
            holder.bargainInfoView.setVisibility(View.GONE);
        }

        // There are three backgrounds: selected VIP, selected normal, and one unselected shape
        // shared by VIP and non-VIP users. Each is looked up through the night-mode helper.
        if (position == mPos) {
            if (isVip) {
                Drawable drawable =
                        NightModeHelper.getNightDrawable(R.drawable.batch_item_view_shape_vip_p);
                holder.itemLayout.setBackgroundDrawable(drawable);

            } else {
                Drawable drawable =
                        NightModeHelper.getNightDrawable(R.drawable.batch_item_view_shape_p);
                holder.itemLayout.setBackgroundDrawable(drawable);
            }
        } else {
            Drawable drawable =
                    NightModeHelper.getNightDrawable(R.drawable.batch_item_view_shape_n);
            holder.itemLayout.setBackgroundDrawable(drawable);
        }

        if (isVip) {
            Drawable drawable =
                    NightModeHelper.getNightDrawable(R.drawable.batch_item_chapter_discount_vip_shape);
            holder.discountView.setBackgroundDrawable(drawable);
        } else {
            Drawable drawable =
                    NightModeHelper.getNightDrawable(R.drawable.batch_item_chapter_discount_shape);
            holder.discountView.setBackgroundDrawable(drawable);
        }
        DynamicAttrs.setTextColor(mContext, holder.chapterCountView, R.color.c1);

        // Values 0 and 100 hide the badge. Any other value is shown divided by 10 as a float, so
        // 85 gives the text built from "8.5" and 80 gives "8.0". VIP users get the membership
        // string in front of the same text.
        int discount = info.getDiscount();
        if (100 == discount || discount == 0) {
            holder.discountView.setVisibility(View.GONE);
        } else {
            holder.discountView.setVisibility(View.VISIBLE);
            float batchDiscount = info.getDiscount();

            String bootomText;
            if (isVip) {
                bootomText = mContext.getString(R.string.membership) +
                        mContext.getString(R.string.privilege_discount,
                                String.valueOf(batchDiscount / 10));
            } else {
                bootomText = mContext.getString(R.string.privilege_discount,
                        String.valueOf(batchDiscount / 10));
            }

            holder.discountView.setText(bootomText);
        }

        // Label by type code: 2, 6 and 7 format the chapter count into the privilege_chapter_after
        // pattern, and 3 and 5 use fixed strings. Any other code sets no label text here.
        switch (info.getType()) {
            case 2:
            case 6:
            case 7:
                String batchCount = String.format(mContext.getString(R.string.privilege_chapter_after)
                        , info.getChapterCount());
                holder.chapterCountView.setText(batchCount);
                break;
            case 3:
                holder.chapterCountView.setText(mContext.getString(R.string.payment_dialog_buy_all_chapter));
                break;
            case 5:
                holder.chapterCountView.setText(mContext.getString(R.string.payment_dialog_buy_current_chapter));
                break;
            default:
                holder.bargainInfoView.setVisibility(View.GONE);
                break;
        }
        return convertView;

    }

    /**
     * Cached child views of one cell, stored as that cell's tag.
     */
    private static final class ViewHolder {
        private AngleLabelView bargainInfoView;
        private TextView chapterCountView;
        private TextView discountView;
        private RelativeLayout itemLayout;
    }
}
