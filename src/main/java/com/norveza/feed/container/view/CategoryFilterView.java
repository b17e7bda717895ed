/*
 * Shows a vertical stack of label rows, one per category filter, and keeps the chosen item of each
 * filter in a map keyed by filter key. bindData fills the adapter and seeds the map with each
 * filter's first item. Each row's LabelsView then overwrites its key's entry when a label is
 * selected or clicked. Selections go out through WatcherManager's CategoryFilterCallback proxy: a
 * selection change calls onFilterItemsLoaded, a click calls onFilterItemsChanged, and attach and
 * detach call setFilterVisible. The selected item's prefix and description appear in tagText.
 */
package com.norveza.feed.container.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.utils.tempstore.TempStore;
import com.bravadex.android.utils.watcher.WatcherManager;
import com.norveza.android.ui.AdapterLinearLayout;
import com.norveza.android.ui.adapter.Bindable;
import com.norveza.android.ui.adapter.ItemLifecycle;
import com.norveza.android.ui.adapter.Recyclable;
import com.norveza.android.ui.widget.LabelsView;
import com.norveza.android.utils.ActionUtils;
import com.norveza.category.CategoryFilterCallback;
import com.norveza.controller.main.R;
import com.norveza.feed.container.model.CategoryFilter;
import com.norveza.feed.container.source.FeedModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CategoryFilterView extends LinearLayout implements Bindable, Recyclable, ItemLifecycle {

    private AdapterLinearLayout filterList;
    private FilterAdapter filterAdapter;
    private FeedModule<CategoryFilter> dataSource;
    private TextView tagText;
    /**
     * Shared by bindData and the listeners of every row, and this same map object is handed to
     * both callbacks. As a LinkedHashMap it iterates in the order keys were first put, and putting
     * an existing key replaces its item without moving it.
     */
    private HashMap<String, CategoryFilter.Items> selectedItems = new LinkedHashMap<>();

    @Override
    public void bind(Object data, int position) {
        // The cast to FeedModule is checked, so a non-FeedModule argument throws
        // ClassCastException here. The generic part is unchecked, so a FeedModule holding other
        // data fails only when bindData reads it as a CategoryFilter.
        bindData((FeedModule<CategoryFilter>) data, position);
    }

    /**
     * Feeds the filter list one FilterItemView per filter, all of a single view type.
     */
    private class FilterAdapter extends BaseAdapter {

        private final List<CategoryFilter.Filter> filters = new ArrayList<>();
        private Context mContext;

        public FilterAdapter(Context context) {
            mContext = context;
        }

        /**
         * Copies the given filters into this adapter's own list, so later changes to the caller's
         * list are not seen. It then asks the list to redraw.
         */
        public void setFilters(List<CategoryFilter.Filter> filters) {
            this.filters.clear();
            if (this.filters != null) {
                this.filters.addAll(filters);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.filters.size();
        }

        @Override
        public Object getItem(int position) {
            return filters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new rows get layout params here; a reused row keeps the params it already has
            // and is just rebound.
            if (convertView == null) {
                FilterItemView view = new FilterItemView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                view.setLayoutParams(params);
                convertView = view;
            }
            CategoryFilter.Filter item = (CategoryFilter.Filter) getItem(position);
            ((FilterItemView) convertView).bindFilter(item);
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

    }

    /**
     * One row showing a LabelsView of one filter's items. Its listeners read the filter field, so
     * bindFilter must run before any label event, or filter.getKey() throws NullPointerException.
     */
    private class FilterItemView extends RelativeLayout {

        private LabelsView labelsView;
        private CategoryFilter.Filter filter;

        public FilterItemView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.view_template_filter_item, this);
            setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelsView = (LabelsView) findViewById(R.id.labels);
            labelsView.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
            labelsView.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {

                @Override
                public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                    // Only a selection changes data; a deselection just resets the label to normal
                    // weight.
                    if (isSelect) {
                        ActionUtils.recordAction();
                        CategoryFilter.Items items = (CategoryFilter.Items) data;
                        String desc = items.getDesc();
                        String prefixDesc = items.getPrefixDesc();
                        // The tag line is updated only when both texts are present; otherwise it
                        // keeps its previous text and visibility. Example: prefix "Type" and desc
                        // "Novel" join with a separator character, and only characters 0 to 4 are
                        // bold.
                        if (desc != null && prefixDesc != null) {
                            String descStr = prefixDesc + "\uff1a" + desc;
                            SpannableString spannableString = new SpannableString(descStr);
                            // Only the prefix part is shown in bold
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, prefixDesc.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tagText.setText(spannableString);
                            tagText.setVisibility(VISIBLE);
                        }
                        // Replaces the entry for this row's filter key, then reports the whole map
                        // through onFilterItemsLoaded.
                        selectedItems.put(filter.getKey(), items);
                        cacheSelectedItems();
                        label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        label.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
            });
            labelsView.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
                @Override
                public void onLabelClick(TextView label, Object data, int position) {
                    // A click stores the item the same way but reports through
                    // onFilterItemsChanged instead.
                    ActionUtils.recordAction();
                    CategoryFilter.Items items = (CategoryFilter.Items) data;
                    selectedItems.put(filter.getKey(), items);
                    saveSelectedItems();
                }

            });
        }

        /**
         * A null filter is ignored, and the row keeps what it was bound to before.
         */
        public void bindFilter(CategoryFilter.Filter filter) {
            if (filter == null) {
                return;
            }
            this.filter = filter;
            labelsView.setLabels(filter.getItems(), new LabelsView.LabelTextProvider<CategoryFilter.Items>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, CategoryFilter.Items data) {
                    return data.getTitle();
                }
            });
            // Preselect the second-level category whose id was cached before opening this page
            if (TextUtils.equals(this.filter.getKey(), "secondCategoryId")) {
                // Reads the id kept in TempStore, and a value of "-1" means no preselection. Each
                // item id is compared as a string, and setSelects is called for every match
                // because the loop does not stop at the first.
                String id = (String) TempStore.get("id");
                if (!TextUtils.equals(id, "-1")) {
                    List<CategoryFilter.Items> items = this.filter.getItems();
                    for (int i = 0; i < items.size(); i++) {
                        if (TextUtils.equals(id, String.valueOf(items.get(i).getId()))) {
                            labelsView.setSelects(new int[]{i});
                        }
                    }
                }
            }
        }

        private void saveSelectedItems() {
            WatcherManager.getProxy(CategoryFilterCallback.class).onFilterItemsChanged(selectedItems);
        }

        private void cacheSelectedItems() {
            WatcherManager.getProxy(CategoryFilterCallback.class).onFilterItemsLoaded(selectedItems);
        }
    }

    public CategoryFilterView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflating first makes tagText and filterList exist before bindData runs. tagText starts
     * hidden until a label with both texts is selected.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_template_category_filter, this);
        setBackgroundColor(getResources().getColor(R.color.c5_1));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        tagText = (TextView) findViewById(R.id.tag_text);
        tagText.setLetterSpacing(0.05f);
        tagText.setVisibility(GONE);
        filterList = (AdapterLinearLayout) findViewById(R.id.filter_ll);
        filterList.setOrientation(LinearLayout.VERTICAL);
        filterAdapter = new FilterAdapter(context);
        filterList.setAdapter(filterAdapter);
    }

    /**
     * Rebuilds only when a different FeedModule object arrives, so rebinding the same one keeps
     * the current selections. With null data or filters it returns before touching the adapter,
     * but the module is already stored, so binding it again is skipped too.
     */
    public void bindData(FeedModule<CategoryFilter> dataSource, int position) {
        if (this.dataSource != dataSource) {
            this.dataSource = dataSource;
            CategoryFilter data = dataSource.getData();
            if (data == null || data.getFilters() == null) {
                return;
            }
            filterAdapter.setFilters(data.getFilters());
            // Seeds each filter with its first item, and filters with no items get no entry.
            // Example: A with [x, y] and B with [] give {A: x}. Keys from an earlier module are
            // not removed.
            for (CategoryFilter.Filter filter : data.getFilters()) {
                if (filter.getItems().size() != 0) {
                    selectedItems.put(filter.getKey(), filter.getItems().get(0));
                }
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, int type) {

    }

    @Override
    public void onRecycled() {

    }

    /**
     * Attach and detach report visibility through setFilterVisible(true) and
     * setFilterVisible(false).
     */
    @Override
    public void onAttached() {
        dispatchVisibility(true);
    }

    @Override
    public void onDetached() {
        dispatchVisibility(false);
    }

    private void dispatchVisibility(boolean isVisible) {
        WatcherManager.getProxy(CategoryFilterCallback.class).setFilterVisible(isVisible);
    }

}
