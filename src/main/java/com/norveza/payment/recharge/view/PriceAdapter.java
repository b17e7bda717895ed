/*
 * Backs a list of recharge price tiers. Each OrderInfo2 row carries its own checked flag, and
 * selectItem, clearSelection and getSelectedItem read or rewrite those flags before refreshing the
 * list. getView binds one tier per row: the price in a digit typeface loaded once at construction,
 * the shudou amount, an optional prompt badge, and a marker shown only on the checked row.
 * Backgrounds and colours follow the current night-mode setting.
 */
package com.norveza.payment.recharge.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.ViewFinder;
import com.norveza.bean.OrderInfo2;
import com.norveza.payment.R;
import com.norveza.support.global.app.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class PriceAdapter extends BaseAdapter {


    private Context mContext;
    private LayoutInflater mInflater;
    private final List<OrderInfo2> mList = new ArrayList<OrderInfo2>();

    /**
     * Loaded once from assets by initTypeface, and replaced by Typeface.DEFAULT if loading throws,
     * so getView applies either the asset font or the default.
     */
    private Typeface digitTypeface;

    public PriceAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
        mContext = ctx;
        // Must run after mContext is assigned, because initTypeface reads the assets through it.
        initTypeface();
    }

    /**
     * Keeps at most one row checked by clearing every flag first. A position outside 0..size-1,
     * such as -1, leaves nothing checked, just like clearSelection.
     */
    public void selectItem(final int selectPos, String shadouBalanceDespText,
                           int shadouRemaining) {
        for (OrderInfo2 orderInfo : mList) {
            orderInfo.setChecked(false);
        }
        if (selectPos >= 0 && selectPos < mList.size()) {
            final OrderInfo2 item = mList.get(selectPos);
            item.setChecked(true);
        }
        // Rebinds the visible rows so their selector backgrounds and markers follow the new flags.
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (OrderInfo2 orderInfo : mList) {
            orderInfo.setChecked(false);
        }
        notifyDataSetChanged();
    }

    /**
     * @return 当前选中的档位，没有选中时返回 null
     */
    public OrderInfo2 getSelectedItem() {
        // Returns the first checked row in list order, or null when the list is empty or nothing
        // is checked.
        for (OrderInfo2 orderInfo : mList) {
            if (orderInfo.isChecked()) {
                return orderInfo;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and a new one is inflated only when none is offered.
        // inflate gets the parent for layout params but does not attach, leaving that to the list.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_recharge_money,
                    parent, false);
        }
        final TextView mPriceView = (TextView) ViewFinder.findViewCached(convertView, R.id.price_TextView);
        mPriceView.setTypeface(digitTypeface);
        final FrameLayout mRechargeItem = (FrameLayout) ViewFinder.findViewCached(convertView, R.id.recharge_price_item_main);
        final TextView mShudouView = (TextView) ViewFinder.findViewCached(convertView, R.id.shudou_TextView);
        final TextView mZhuangeUnitView = (TextView) ViewFinder.findViewCached(convertView, R.id.price_unit);

        mShudouView.getPaint().setFakeBoldText(true);
        final OrderInfo2 mItem = mList.get(position);
        final boolean isChecked = mItem.isChecked();
        // Colours, background and prompt styling are reapplied on every bind, so a recycled row
        // shows the current night-mode look and the current item rather than the previous one.
        DynamicAttrs.setTextColor(mContext, mPriceView, R.color.c1);
        DynamicAttrs.setTextColor(mContext, mZhuangeUnitView, R.color.c1);
        DynamicAttrs.setTextColor(mContext, mShudouView, R.color.c3);
        if (SkinSettingManager.getInstance().isNightMode()) {
            mRechargeItem.setBackgroundResource(R.drawable.recharge_item_shape_selector_night);
        } else {
            mRechargeItem.setBackgroundResource(R.drawable.recharge_item_shape_selector);
        }
        // The backgrounds set above are selectors, so this selected state mirrors the item's
        // checked flag.
        mRechargeItem.setSelected(isChecked);
        final String price = String.valueOf(mItem.getPrice());
        mPriceView.setText(price);

        if (AppConfig.DEBUG) {
            LogUtils.d("PriceAdapter", "price shudou=" + mItem.getShudou());
        }

        mShudouView.setText(mContext.getString(R.string.recharge_shudou,
                String.valueOf(mItem.getShudou())));

        final TextView promptTv = (TextView) ViewFinder.findViewCached(convertView, R.id.prompt);
        String prompt = mItem.getPrompt();
        if (AppConfig.DEBUG) {
            LogUtils.d("PriceAdapter", "prompt=" + mItem.getPrompt());
        }
        // A null or empty prompt hides the badge with GONE, which also clears a badge left over
        // from the row's previous item.
        if (!TextUtils.isEmpty(prompt)) {
            promptTv.setVisibility(View.VISIBLE);
            promptTv.setText(prompt);
            promptTv.setTextColor(SkinSettingManager.getInstance().isNightMode() ? mContext.getResources().getColor(R.color.recharge_prompt_text_dark) :
                    mContext.getResources().getColor(R.color.recharge_prompt_text_light));
            promptTv.setBackgroundDrawable(NightModeHelper.getNightDrawable(R.drawable.recharge_item_tips_shape));
        } else {
            promptTv.setVisibility(View.GONE);
        }
        final View mSelected = ViewFinder.findViewCached(convertView, R.id.price_selected);
        mSelected.setBackgroundDrawable(NightModeHelper.getNightDrawable(R.drawable.recharge_item_price_select));
        // Only the checked row shows the marker; every other row hides it with GONE.
        if (isChecked) {
            mSelected.setVisibility(View.VISIBLE);
        } else {
            mSelected.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The null check makes repeated calls keep the first result. Any Throwable, such as a missing
     * asset file, selects Typeface.DEFAULT.
     */
    private void initTypeface() {
        if (digitTypeface == null) {
            try {
                digitTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/read_countdown_digit.ttf");
            } catch (Throwable e) {
                digitTypeface = Typeface.DEFAULT;
            }
        }
    }

}
