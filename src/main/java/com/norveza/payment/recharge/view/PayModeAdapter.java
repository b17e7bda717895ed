/*
 * Backs a grid of payment methods: getView renders each PayMode as a PayModeItemView, or as a
 * PayExpandButton for the expand entry. selectMode leaves only the tapped mode checked by clearing
 * the checked flag on every mode before setting it on that one. The checked flags live on the
 * PayMode objects in mList, so getSelectedMode and each rendered row read the same state, and each
 * change ends in notifyDataSetChanged so the grid rebinds. refreshItems replaces mList with the
 * modes list when that list is non-null.
 */
package com.norveza.payment.recharge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.norveza.bean.PayMode;
import com.norveza.payment.R;
import com.norveza.payment.view.PayExpandButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值方式列表适配器
 */
public class PayModeAdapter extends BaseAdapter {

    /**
     * Rows currently shown. getCount, getItem and getView index into it, and the checked flag on
     * its PayMode objects is the selection state.
     */
    private final List<PayMode> mList = new ArrayList<>();
    private final Context mContext;
    /**
     * Source list that refreshItems copies into mList; while it is null, refreshItems does
     * nothing.
     */
    private List<PayMode> modes;

    public PayModeAdapter(Context context) {
        mContext = context;
    }

    private void refreshItems() {
        if (modes != null) {
            mList.clear();
            mList.addAll(modes);
            notifyDataSetChanged();
        }
    }

    /**
     * Positions outside mList are ignored. Tapping the expand entry reloads the list instead of
     * changing the selection. Any other entry becomes the only checked mode: tapping position 2
     * unchecks positions 0, 1 and 3 and checks 2.
     */
    public void selectMode(int position, String rechargeSource, int rechargeMode) {
        if (position < 0 || position >= mList.size()) {
            return;
        }

        PayMode payMode = mList.get(position);
        // 模式 "1111" 为展开按钮
        if ("1111".equals(payMode.getModeId())) {
            refreshItems();
        } else {
            // Clearing every flag first is what keeps the selection single; without it, the
            // previously checked mode would stay checked as well.
            for (PayMode mode : mList) {
                mode.setChecked(false);
            }
            payMode.setChecked(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the first checked mode in list order, or null when none is checked;
     * RechargeMainView.submitRecharge stops on null.
     */
    public PayMode getSelectedMode() {
        PayMode payMode = null;
        for (PayMode mode : mList) {
            if (mode.isChecked()) {
                payMode = mode;
                break;
            }
        }
        return payMode;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null here, unlike getView, which indexes mList directly.
        if (position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        PayMode payMode = mList.get(position);
        // The expand entry gets a fresh PayExpandButton on every call and never reuses
        // convertView. Ordinary rows reuse convertView only when it is already a PayModeItemView,
        // so a recycled expand button is never rebound as a mode row.
        if ("1111".equals(payMode.getModeId())) {
            view = new PayExpandButton(mContext);
        } else {
            PayModeItemView itemView;
            if (convertView instanceof PayModeItemView) {
                itemView = (PayModeItemView) convertView;
            } else {
                itemView = new PayModeItemView(mContext);
                // Gives a new row grid-child layout params: the full column width, with its height
                // taken from the content.
                itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            itemView.bind(payMode);
            view = itemView;
        }
        return view;
    }

    /**
     * 充值方式单元View
     */
    private static class PayModeItemView extends FrameLayout {

        /**
         * Root inflated from item_payment; its background and selected state show the checked
         * highlight.
         */
        private View mRootView;
        private ImageView iconView;
        private TextView titleView;
        private View selectedView;

        public PayModeItemView(Context context) {
            this(context, null);
        }

        public PayModeItemView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public PayModeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        /**
         * Inflates with attachToRoot false and then calls addView, so the inflated root becomes
         * this view's only child. The lookups run after addView because findViewById searches this
         * view's children.
         */
        private void init(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_payment, this, false);
            mRootView = view;

            addView(view);
            iconView = findViewById(R.id.payment_icon);
            titleView = findViewById(R.id.pay_way_title);
            selectedView = findViewById(R.id.mode_selected);
        }

        /**
         * Every visual part is set on each call, because a reused row may still show a previous
         * mode's icon, highlight or title.
         */
        public void bind(PayMode payMode) {
            String modeId = payMode.getModeId();
            // Icons exist only for ids "1", "4" and "9". Any other id clears the icon.
            if ("1".equals(modeId)) {
                DynamicAttrs.setSrcTint(getContext(), iconView, R.drawable.icon_pay_alipay);
            } else if ("4".equals(modeId)) {
                DynamicAttrs.setSrcTint(getContext(), iconView, R.drawable.icon_pay_weixin);
            } else if ("9".equals(modeId)) {
                DynamicAttrs.setSrcTint(getContext(), iconView, R.drawable.icon_pay_huabei);
            } else {
                iconView.setImageDrawable(null);
            }

            // Night mode is read on each bind, so rebinding after a theme switch picks the
            // matching background drawable.
            SkinSettingManager skinSettingManager = SkinSettingManager.getInstance();
            boolean isNightMode = skinSettingManager.isNightMode();

            mRootView.setBackgroundResource(isNightMode ? R.drawable.recharge_item_shape_selector_night : R.drawable.recharge_item_shape_selector);
            // The selected state mirrors the checked flag, so the background drawable shows its
            // selected state only for the checked mode.
            mRootView.setSelected(payMode.isChecked());

            selectedView.setBackgroundDrawable(
                    NightModeHelper.getNightDrawable(R.drawable.recharge_item_price_select));

            if (payMode.isChecked()) {
                selectedView.setVisibility(VISIBLE);
            } else {
                selectedView.setVisibility(GONE);
            }
            titleView.setText(payMode.getModeName());
        }
    }
}
