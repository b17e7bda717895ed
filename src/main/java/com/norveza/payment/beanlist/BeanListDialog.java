/*
 * Shows a multiple-choice dialog that lists chapter bean tickets, each with a checkbox, so the
 * user can pick several. BeanListDialogBuilder holds the full bean list and the preselected beans
 * and copies both into the dialog it creates. onCreate then installs BeanAdapter, replays the
 * preselection and syncs the select-all state. Row clicks and the top-right button both change the
 * selection held by MultipleChoiceDialog, keyed by bean id, and then redraw the rows. A bean with
 * id -1 is a special row: select-all skips it and the adapter draws it without price or expiry.
 */
package com.norveza.payment.beanlist;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.norveza.android.ui.dialog.MultipleChoiceDialog;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.payment.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BeanListDialog extends MultipleChoiceDialog {

    private BeanAdapter adapter;

    /**
     * Full list behind the rows, and a row position indexes straight into it. It is set by
     * BeanListDialogBuilder.onDialogCreated, not by the constructor.
     */
    private List<ChapterBatchBeanInfo> beanList;

    /**
     * Beans to mark as selected when the dialog is created, copied from the builder.
     */
    private List<ChapterBatchBeanInfo> selectedBeans;

    protected BeanListDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SqAlertDialog.Builder builder = getBuilder();
        // The adapter and the initial selection are set up only when the dialog came from
        // BeanListDialogBuilder; with any other builder this block is skipped.
        if (builder instanceof BeanListDialog.BeanListDialogBuilder) {
            adapter = new BeanAdapter(getContext());
            setListAdapter(adapter);
            // loadSelectedBeans runs before refreshSelectionState so that the all-selected flag
            // and the choose button text reflect the preselected beans.
            loadSelectedBeans();
            refreshSelectionState();
        }
    }

    @Override
    protected void onItemClicked(View view, int position) {
        super.onItemClicked(view, position);
        // The row position is used directly as an index into beanList, the same list BeanAdapter
        // uses for its positions, so rows and beans stay aligned.
        selectBean(position);
    }

    @Override
    protected void clickDialogRightTopBut(boolean all) {
        super.clickDialogRightTopBut(all);
        // Selecting all builds one Item per bean but skips the id -1 row, so beans with ids -1, 5
        // and 10 yield items for 5 and 10 only. Clearing passes null instead of a list.
        if (all) {
            if (beanList != null && !beanList.isEmpty()) {
                List<Item> itemList = new ArrayList<>();
                for (ChapterBatchBeanInfo beanInfo : beanList) {
                    if (beanInfo.getBeanId() == -1) {
                        continue;
                    }
                    Item item = new Item(beanInfo.getBeanId(), String.valueOf(beanInfo.getBeanPrice()));
                    item.setTag(beanInfo);
                    itemList.add(item);
                }
                setSelectedItems(all, itemList);
            }
        } else {
            setSelectedItems(all, null);
        }
        // Rows read their checked state from isItemSelected in getView, so the rows must be
        // redrawn after the selection changes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds an Item for the bean at this position, with the bean itself as its tag so selection
     * listeners can read it back, and toggles it under its bean id. It then clears the tip text,
     * redraws the rows and recomputes the select-all state.
     */
    protected void selectBean(int position) {
        if (beanList != null && !beanList.isEmpty()) {
            ChapterBatchBeanInfo beanInfo = beanList.get(position);
            Item item = new Item(beanInfo.getBeanId(), String.valueOf(beanInfo.getBeanPrice()));
            item.setTag(beanInfo);
            toggleItem(beanInfo.getBeanId(), item);
            updateTipText("");
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            refreshSelectionState();
        }
    }

    private void refreshSelectionState() {
        // Example: beanList holds ids -1, 5 and 10 (size 3). Selecting 5 and 10 gives a map of
        // size 2 without key -1, which equals 3 - 1, so the all-selected flag is set. With a null
        // or empty map the flag is left as it was, but the choose button text is still refreshed.
        Map<Integer, Item> selectedItems = getSelectedItems();
        if (selectedItems != null && !selectedItems.isEmpty()) {
            // the -1 entry is the "don't use a bean" row, so all beans selected means size - 1
            boolean selectAll = !selectedItems.containsKey(-1) && selectedItems.size() == beanList.size() - 1;
            if (selectAll) {
                setAlreadyAllSelected(true);
            } else {
                setAlreadyAllSelected(false);
            }
        }
        SqAlertDialog.Builder builder = getBuilder();
        if (builder != null) {
            builder.updateChooseButtonText();
        }
    }

    /**
     * Replays the builder's preselected beans through toggleItem, each keyed by its bean id and
     * tagged with the bean, so that they start checked. The tip text is cleared even when nothing
     * was preselected.
     */
    protected void loadSelectedBeans() {
        if (selectedBeans != null && !selectedBeans.isEmpty()) {
            for (ChapterBatchBeanInfo selectedBean : selectedBeans) {
                Item item = new Item(selectedBean.getBeanId(), String.valueOf(selectedBean.getBeanPrice()));
                item.setTag(selectedBean);
                toggleItem(selectedBean.getBeanId(), item);
            }
        }
        updateTipText("");
    }

    private class BeanAdapter extends BaseAdapter {

        private Context mContext;

        public BeanAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // The adapter has zero rows when no list was set.
            return beanList != null ? beanList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (beanList != null && !beanList.isEmpty()) {
                return beanList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChapterBatchBeanInfo beanInfo = beanList.get(position);
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only once
            // for each inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_beaninfo_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tipView.setVisibility(View.VISIBLE);
            boolean selected = isItemSelected(beanInfo.getBeanId());
            holder.checkBox.setChecked(selected);
            // Both branches set every visibility they touch, because a recycled row may last have
            // shown the other kind of bean.
            if (beanInfo.getBeanId() == -1) {
                DynamicAttrs.setDrawableLeft(BeanListDialog.this, holder.titleView, 0);
                holder.tipView.setVisibility(View.GONE);
                holder.titleView.setText(R.string.no_use_beaninfo_tip);
                holder.timeView.setVisibility(View.GONE);
                holder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                DynamicAttrs.setDrawableLeft(BeanListDialog.this, holder.titleView, R.drawable.icon_beanticket);
                holder.tipView.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.VISIBLE);
                holder.titleView.setText(String.valueOf(beanInfo.getBeanPrice()));
                String text = beanInfo.getExpiredTimeString();
                // The expiry line is shown only when the bean has a non-empty expiry string, which
                // is formatted through text_validity_date.
                if (TextUtils.isEmpty(text)) {
                    holder.timeView.setText(null);
                    holder.timeView.setVisibility(View.GONE);
                } else {
                    holder.timeView.setText(mContext.getString(R.string.text_validity_date, text));
                    holder.timeView.setVisibility(View.VISIBLE);
                }
                holder.bottomLine.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {

            private TextView titleView;

            private CheckBox checkBox;

            private TextView tipView;

            private TextView timeView;

            private View bottomLine;

            public ViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.text_order_title);
                checkBox = (CheckBox) view.findViewById(R.id.rad_btn);
                timeView = (TextView) view.findViewById(R.id.text_beaninfo_time);
                tipView = (TextView) view.findViewById(R.id.text_order_title_tip);
                bottomLine = view.findViewById(R.id.line_gray_bottom);
                // The checkbox does not handle clicks itself; it only mirrors the selection that
                // getView sets from isItemSelected.
                checkBox.setClickable(false);
            }
        }

    }

    public static class BeanListDialogBuilder extends MultipleChoiceDialog.Builder {

        private List<ChapterBatchBeanInfo> beanList;

        private List<ChapterBatchBeanInfo> selectedBeans;

        public BeanListDialogBuilder(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        @Override
        protected SqAlertDialog createDialog(Context context) {
            // Makes this builder produce a BeanListDialog, which onCreate then recognises through
            // its instanceof check on the builder.
            return new BeanListDialog(context);
        }

        @Override
        public MultipleChoiceDialog.Builder setLayoutStyle2(int style) {
            super.setLayoutStyle2(style);
            return this;
        }

        @Override
        protected void onDialogCreated(SqAlertDialog dialog) {
            super.onDialogCreated(dialog);
            // The cast holds because createDialog returns a BeanListDialog. The two lists are
            // handed over by reference, so the dialog shares them with the builder.
            BeanListDialog beanListDialog = (BeanListDialog) dialog;
            beanListDialog.beanList = beanList;
            beanListDialog.selectedBeans = selectedBeans;
        }

        public BeanListDialogBuilder setBeanList(List<ChapterBatchBeanInfo> beanList) {
            this.beanList = beanList;
            return this;
        }

        public BeanListDialogBuilder setSelectedBeans(List<ChapterBatchBeanInfo> selectedBeans) {
            this.selectedBeans = selectedBeans;
            return this;
        }

    }
}
