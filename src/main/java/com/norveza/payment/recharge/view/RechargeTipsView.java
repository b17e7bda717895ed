/*
 * Lists recharge tips vertically, each prefixed with its number counted from 1. setData copies the
 * given strings into the tips list, which the inner TipsAdapter reads directly. It then notifies
 * that adapter, which is attached to an AdapterLinearLayout set to vertical orientation with a
 * spacing of 15.
 */
package com.norveza.payment.recharge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.android.ui.AdapterLinearLayout;
import com.norveza.payment.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值界面 tip 说明View
 */
public class RechargeTipsView extends FrameLayout {

    /**
     * Shared with TipsAdapter, which indexes it directly; it changes only through setData.
     */
    private List<String> tips = new ArrayList<>();
    private TipsAdapter tipsAdapter;
    private Context mContext;

    public RechargeTipsView(Context context) {
        super(context);
        init(context);
    }

    public RechargeTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RechargeTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this after super, so the adapter is attached before setData can be
     * called.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.tips_view_layout, this);
        // The layout must declare tips_layout as an AdapterLinearLayout, or this cast throws.
        AdapterLinearLayout tipsAddLayout = (AdapterLinearLayout) findViewById(R.id.tips_layout);
        tipsAdapter = new TipsAdapter(mContext);
        tipsAddLayout.setSpace(15);
        tipsAddLayout.setOrientation(LinearLayout.VERTICAL);
        tipsAddLayout.setAdapter(tipsAdapter);
    }

    /**
     * Copies the caller's list instead of keeping it, so later changes to that list are not shown
     * until setData runs again. A null argument throws at addAll.
     */
    public void setData(List<String> tips) {
        this.tips.clear();
        this.tips.addAll(tips);
        tipsAdapter.notifyDataSetChanged();
    }

    private class TipsAdapter extends BaseAdapter {

        private LayoutInflater mInflater ;

        public TipsAdapter(Context context){
            mInflater=LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return tips.size();
        }

        @Override
        public Object getItem(int position) {
            return tips.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row inflates pay_item and stores its two TextViews in the tag; a reused row
            // reads them back from the tag instead of searching again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.pay_item, null);
                viewHolder.pointView = convertView.findViewById(R.id.point);
                viewHolder.descView = convertView.findViewById(R.id.pay_desc);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.descView.setText(tips.get(position));
            viewHolder.pointView.setText(formatIndex(position));
            return convertView;
        }

        /**
         * Position 0 shows "1." and position 4 shows "5.".
         */
        private String formatIndex(int position) {
            return (position + 1) + ".";
        }
    }

    private static class ViewHolder{
        public TextView descView;
        public TextView pointView;
    }
}
