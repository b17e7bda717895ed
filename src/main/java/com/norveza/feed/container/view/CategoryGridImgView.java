/*
 * Shows a titled grid of image tags from a CategoryGridImgTag module and opens a tag's schema when
 * it is tapped. bindData sets the title and hands the subject list to ImgTagAdapter, which builds
 * a cell with cover, name and recommend marker for each item. A tap looks the item up in the
 * adapter and stores the module's tab_name request param in TempStore. It then opens the schema
 * through SqRouter and reports the click with the title and item name.
 */
package com.norveza.feed.container.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.tempstore.TempStore;
import com.norveza.android.ui.WrapContentGridView;
import com.norveza.category.CategoryReporter;
import com.norveza.category.model.CategoryGridImgTag;
import com.norveza.category.model.CategoryGridImgTag.CategoryGridImgTagItem;
import com.norveza.controller.main.R;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.widget.BookCoverView;
import com.norveza.feed.container.view.widget.TemplateView;
import com.norveza.router.SqRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryGridImgView extends TemplateView<CategoryGridImgTag> {

    private ImgTagAdapter adapter;
    private TextView titleView;

    public CategoryGridImgView(Context context) {
        super(context);
        init(context);
    }

    protected void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_template_grid_view, this);
        setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        WrapContentGridView gridView = (WrapContentGridView) findViewById(R.id.tpl_grid_gird_view);
        titleView = (TextView) findViewById(R.id.tpl_grid_support_img_text);
        adapter = new ImgTagAdapter(context);
        gridView.setAdapter(adapter);
        bindGridListener(gridView);
    }

    /**
     * Null data or a null subject list returns early, which leaves the previous title and items in
     * place.
     */
    @Override
    public void bindData(FeedModule<CategoryGridImgTag> dataSource, int position) {
        CategoryGridImgTag data = dataSource.getData();
        if (data == null || data.getSubjectList() == null) {
            return;
        }
        titleView.setText(data.getTitle());
        adapter.setData(data.getSubjectList());
    }

    @Override
    public void onTemplateExposed(int position) {

    }

    private void bindGridListener(GridView gridView) {
        gridView.setOnItemClickListener((parent, v, position, id) -> onItemClick(parent, v, position, id));
    }

    /**
     * A tap on an item that is null or has an empty schema does nothing: no routing and no report.
     * module is the inherited field for the bound FeedModule.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryGridImgTagItem item = (CategoryGridImgTagItem) adapter.getItem(position);
        if (item != null && !TextUtils.isEmpty(item.getSchema())) {
            // The tab_name request param is put into TempStore before openUrl, so it is in place
            // when the route opens.
            Map<String, String> map = module.getRequestParams();
            // Without request params nothing is stored, and TempStore keeps whatever
            // categoryTabCode it already held.
            if (map != null) {
                TempStore.put("categoryTabCode", map.get("tab_name"));
            }
            SqRouter.create().openUrl(item.getSchema());
            // The report takes the module's extra data and page key, the current title text and
            // the tapped item's name.
            CategoryReporter.reportCategoryClick((String) module.getExtraData(), module.getPageKey(),
                    (String) titleView.getText(), item.getName());
        }
    }

    /**
     * Caches a cell's three child views so getView does not look them up on every bind.
     */
    static class ImgTagViewHolder {

        public BookCoverView coverView;
        public TextView textView;
        public TextView trTextView;
    }

    static class ImgTagAdapter extends BaseAdapter {

        private List<CategoryGridImgTagItem> items = new ArrayList<>();
        private LayoutInflater mInflater;

        public ImgTagAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the caller's list itself, not a copy.
         */
        public void setData(List<CategoryGridImgTagItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null only when the list reference is null; an out-of-range position still
            // throws from List.get.
            if (items != null) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a fresh cell is inflated and given a holder; a reused cell brings its holder in
            // its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grid_support_img_item,
                        parent, false);
                ImgTagViewHolder holder = new ImgTagViewHolder();
                holder.coverView = (BookCoverView) convertView
                        .findViewById(R.id.grid_support_img_item_img);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.grid_support_img_item_text);
                holder.trTextView = (TextView) convertView
                        .findViewById(R.id.grid_support_img_item_tr_text);
                convertView.setTag(holder);
            }
            Object tag = convertView.getTag();
            // A cell whose tag is not an ImgTagViewHolder is returned unbound.
            if (tag instanceof ImgTagViewHolder) {
                CategoryGridImgTagItem item = items.get(position);
                ImgTagViewHolder holder = (ImgTagViewHolder) tag;
                holder.textView.setText(item.getName());
                // The recommend marker shows only when getIsRecommend() is exactly 1, and any
                // other value hides it. Because the marker is set on every bind, a reused cell
                // never keeps a stale one.
                holder.trTextView
                        .setVisibility(item.getIsRecommend() == 1 ? VISIBLE : GONE);
                holder.coverView.setImageUrl(item.getCover());
            }
            return convertView;
        }

    }
}
