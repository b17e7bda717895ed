/*
 * A list dialog, created through its nested Builder, that shows Item rows in a ListView and keeps
 * a map of selected items. Builder hands its settings to the new dialog in onDialogCreated,
 * including the one HashMap it created, so the dialog and builder share the same selection map.
 * onCreate then builds the content view and passes it to the builder. Row clicks go through
 * onItemClicked to the ItemClickListener, and the bottom button reports the live map to the
 * SelectionListener. toggleItem keeps the rule that an item with id -1 excludes every other
 * selection, and updateTipText turns the selected items' numeric texts into a sum for the tip
 * line.
 */
package com.norveza.android.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.controller.ui.R;
import com.norveza.skin.SkinViewBinder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultipleChoiceDialog extends SqAlertDialog {
    private static final String TAG = CommonUtils.addSqPrefix("SqMultipleChoiceDialog");
    //Dialog数据源
    private List<Item> items;
    private boolean checkMarkVisible = true;
    private ListAdapter mListAdapter;
    /**
     * The map object created by Builder, not a copy. It stays null if the dialog is made without
     * onDialogCreated running, and toggleItem and setSelectedItems then do nothing.
     */
    private Map<Integer, Item> selectedItems;

    private ListView mListView;
    private MultipleChoiceDialog.ItemClickListener itemClickListener;
    private MultipleChoiceDialog.SelectionListener selectionListener;
    private View mRootView;

    private View tipContainer;
    private TextView tipText;
    private FrameLayout contentFrame;
    /**
     * Read by applyLayoutStyle: 0, 1 and 2 choose margins, dividers and tip visibility, and any
     * other value only centers the content.
     */
    private int layoutStyle = 0;

    protected MultipleChoiceDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is built even without a builder, but only a builder can attach it as
        // the dialog's content.
        super.onCreate(savedInstanceState);
        View contentView = createContentView();
        final SqAlertDialog.Builder builder = getBuilder();
        if (null != builder) {
            builder.setContentView2(contentView);
        }
    }

    @Override
    protected void clickDialogBottomBtn() {
        // The listener gets the live selection map, so changes it makes also change the dialog's
        // state.
        super.clickDialogBottomBtn();
        if (null == getBuilder()) {
            return;
        }

        if (null != selectionListener) {
            selectionListener.onSelectionChanged(selectedItems);
        }
    }

    @Override
    public void setPositiveButtonText(String text) {
        super.setPositiveButtonText(text);
    }

    /**
     * Works before or after the view exists: createContentView picks up the stored adapter, and
     * once the list exists it is replaced directly.
     */
    protected void setListAdapter(ListAdapter adapter) {
        mListAdapter = adapter;
        if (mListView != null) {
            mListView.setAdapter(mListAdapter);
        }
    }

    /**
     * Only forwards the position. The selection map does not change here, so toggleItem has to be
     * called separately.
     */
    protected void onItemClicked(View view, int position) {
        if (null == getBuilder()) {
            return;
        }
        if (null != itemClickListener) {
            itemClickListener.onItemClick2(position);
        }
    }

    protected Map<Integer, Item> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Looks up the map by position; a null or empty map gives false.
     */
    protected boolean isItemSelected(int position) {
        return selectedItems != null && !selectedItems.isEmpty() && selectedItems.containsKey(position);
    }

    /**
     * Keys entries by position. Example: {2:A} then toggle(5, id -1) gives {5:-1}; toggle(3, id 7)
     * drops the -1 entry and adds 3, giving {3:7}; toggling 3 again gives {}. A null item or null
     * map is ignored.
     */
    protected void toggleItem(int position, Item item) {
        if (selectedItems == null || item == null) {
            return;
        }

        if (-1 == item.getId()) { // 选中 id 为 -1 的项时，要清除掉别的选择
            selectedItems.clear();
            selectedItems.put(position, item);
        } else {
            // 先移除 id 为 -1 的项
            for (Iterator<Item> it = selectedItems.values().iterator(); it.hasNext(); ) {
                if (-1 == it.next().getId()) {
                    it.remove();
                }
            }
            if (selectedItems.containsKey(position)) {
                selectedItems.remove(position);

            } else {
                selectedItems.put(position, item);
            }
        }
    }

    /**
     * Keys entries by item id, not position, and skips id -1. Example: single=true with ids 3
     * ("10"), -1, 5 ("20") gives {3,5} and a tip sum of 30. When single is false or the list is
     * null or empty, the map is just cleared.
     */
    protected void setSelectedItems(boolean single, List<Item> items) {
        if (selectedItems != null) {
            if (single && items != null && !items.isEmpty()) {
                selectedItems.clear();
                for (Item item : items) {
                    if (-1 != item.getId()) {
                        selectedItems.put(item.getId(), item);
                    }
                }
            } else {
                selectedItems.clear();
            }

            updateTipText("");
        }
    }

    /**
     * Empty text means the tip shows the sum of the selected texts parsed as integers; a text that
     * does not parse adds nothing. Example: "5", "abc", "10" gives 15. Does nothing before
     * createContentView has found tipText.
     */
    protected void updateTipText(String text) {
        if (tipText != null) {
            if (TextUtils.isEmpty(text)) {
                int amount = 0;
                for (Item item : selectedItems.values()) {
                    try {
                        amount += Integer.parseInt(item.getText());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                tipText.setText(String.format(getContext().getString(R.string.equal_shu_dou), amount));

            } else {
                tipText.setText(text);
            }
        }
    }

    /**
     * Inflates the layout without a parent and returns a new FrameLayout that applyLayoutStyle
     * fills with that root. The adapter is the one set earlier, or an ItemAdapter over items.
     */
    private View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mRootView = inflater.inflate(R.layout.dialog_with_head_listview, null);
        tipContainer = mRootView.findViewById(R.id.dialog_tip_content);
        tipText = (TextView) mRootView.findViewById(R.id.dialog_middle_tip_text);

        mListView = (ListView) mRootView.findViewById(R.id.dialog_list_view);

        contentFrame = new FrameLayout(getContext());
        if (null != mListAdapter) {
            mListView.setAdapter(mListAdapter);
        } else {
            mListView.setAdapter(new ItemAdapter());
        }

        // Must come after contentFrame and mListView exist, because it changes the list and adds
        // mRootView into the frame.
        applyLayoutStyle(layoutStyle);

        Resources res = getContext().getResources();
        mListView.setScrollbarFadingEnabled(true);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setSelector(new ColorDrawable(res.getColor(android.R.color.transparent)));
        // The ListView keeps its own checked state for the CheckedTextView rows, apart from
        // selectedItems.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(view, position);
            }
        });

        return contentFrame;
    }

    /**
     * Style 0: 16dp side margins, 10dp top and bottom, skinned list. Style 1: 40dp bottom and no
     * divider. Style 2: 8dp bottom, tip row shown, no divider. Adds mRootView, so it can run only
     * once for that view.
     */
    private void applyLayoutStyle(int layoutStyle) {
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

        if (layoutStyle == 0) {
            int margin = CommonUtils.dip2px(getContext(), 16);
            int margin2 = CommonUtils.dip2px(getContext(), 10);
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.bottomMargin = margin2;
            layoutParams.topMargin = margin2;

            SkinViewBinder.applyListViewSkin(getContext(), mListView);

        } else if (layoutStyle == 1) {
            layoutParams.bottomMargin = CommonUtils.dip2px(getContext(), 40);
            mListView.setDivider(null);

        } else if (layoutStyle == 2) {
            layoutParams.bottomMargin = CommonUtils.dip2px(getContext(), 8);
            tipContainer.setVisibility(View.VISIBLE);
            mListView.setDivider(null);
        }

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentFrame.addView(mRootView, layoutParams);
    }

    /**
     * Collects settings until the dialog exists. Its constructor creates the selection HashMap
     * that the dialog then shares.
     */
    public static class Builder extends SqAlertDialog.Builder {
        private Map<Integer, Item> selectedItems;
        private boolean checkMarkVisible = true;
        private ListAdapter mListAdapter;
        private MultipleChoiceDialog.SelectionListener selectionListener;
        private MultipleChoiceDialog.ItemClickListener itemClickListener;

        //Dialog数据源
        private List<Item> items;
        private int layoutStyle = 0;

        public Builder(Context context) {
            super(context);
            selectedItems = new HashMap<>();
        }

        @Override
        protected SqAlertDialog createDialog(Context context) {
            return new MultipleChoiceDialog(context);
        }

        /**
         * Copies references, not contents, so the map and adapter are the builder's own objects.
         */
        @Override
        protected void onDialogCreated(SqAlertDialog dialog) {
            MultipleChoiceDialog popupDialog = (MultipleChoiceDialog) dialog;
            popupDialog.itemClickListener = itemClickListener;
            popupDialog.selectionListener = selectionListener;
            popupDialog.selectedItems = selectedItems;
            popupDialog.checkMarkVisible = checkMarkVisible;
            popupDialog.items = items;
            popupDialog.mListAdapter = mListAdapter;
            popupDialog.layoutStyle = layoutStyle;
        }


        public MultipleChoiceDialog.Builder setLayoutStyle2(int layoutStyle) {
            this.layoutStyle = layoutStyle;
            return this;
        }

        public MultipleChoiceDialog.Builder setSelectionListener(MultipleChoiceDialog.SelectionListener selectionListener) {
            this.selectionListener = selectionListener;
            return this;
        }
    }

    /**
     * An id of -1 marks an exclusive choice in toggleItem and is skipped by setSelectedItems; the
     * text is parsed as an integer for the tip sum.
     */
    public static class Item {
        private int mId;
        private String mText;
        private Object mTag;

        public Item(int id, String text) {
            mId = id;
            mText = text;
        }

        public int getId() {
            return mId;
        }

        public String getText() {
            return mText;
        }

        public Object getTag() {
            return mTag;
        }

        public Item setTag(Object tag) {
            mTag = tag;
            return this;
        }
    }

    /**
     * Reads the outer items field each time it is called, so it reflects whatever list the dialog
     * currently holds. getItemId always returns 0.
     */
    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return (items != null) ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            if (items != null) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A reused convertView keeps whatever check-mark setting it was inflated with, because
            // checkMarkVisible is applied only when a row is inflated. Each row's tag holds its
            // Item.
            Item item = items.get(position);

            CheckedTextView checkedTextView;
            View view;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                checkedTextView = (CheckedTextView) inflater.inflate(R.layout.select_dialog_singlechoice, parent, false);

                if (!checkMarkVisible) {
                    checkedTextView.setCheckMarkDrawable(null); //不显示选中标记
                }
                view = checkedTextView;
            } else {
                checkedTextView = (CheckedTextView) convertView;
                view = convertView;
            }

            checkedTextView.setText(item.getText());
            checkedTextView.setTag(item);
            return view;
        }
    }

    /**
     * Called from clickDialogBottomBtn with the same map the dialog keeps mutating.
     */
    public interface SelectionListener {
        void onSelectionChanged(Map<Integer, Item> selectedItems);
    }

    public interface ItemClickListener {
        void onItemClick2(int position);
    }

}
