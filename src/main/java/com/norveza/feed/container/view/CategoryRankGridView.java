/*
 * Renders a grid of category rank entries, each with a title, a corner label and up to two book
 * covers. The constructor inflates the layout into this view and attaches a CategoryRankAdapter to
 * the grid. bindData hands the module's category list to that adapter. A grid click looks the
 * entry up in the same adapter, stores the module's tab_name request param in TempStore under
 * categoryTabCode, opens the entry's schema through the router and reports the click. The
 * adapter's list is the only state shared between binding and clicking.
 */
package com.norveza.feed.container.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.bravadex.android.utils.tempstore.TempStore;
import com.norveza.android.ui.WrapContentGridView;
import com.norveza.category.CategoryReporter;
import com.norveza.category.model.CategoryClassRankData;
import com.norveza.category.model.CategoryClassRankData.CategoryClassRankItem;
import com.norveza.controller.main.R;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.widget.BookCoverView;
import com.norveza.feed.container.view.widget.TemplateView;
import com.norveza.router.SqRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分类排行榜双图宫格
 */

public class CategoryRankGridView extends TemplateView<CategoryClassRankData> {
    /**
     * Created once in init and kept for the view's lifetime, so bindData and the click handler
     * read and write the same item list.
     */
    private CategoryRankAdapter rankAdapter;

    public CategoryRankGridView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_template_grid_two_img_view, this);
        // Width fills the parent FrameLayout and height follows the content, so the template grows
        // with the number of bound rank entries.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        WrapContentGridView rankGridView = findViewById(R.id.tpl_grid_support_two_img_gird_view);
        rankAdapter = new CategoryRankAdapter(context);
        rankGridView.setAdapter(rankAdapter);
        bindItemClickListener(rankGridView);
    }

    /**
     * View与数据绑定
     *
     * @param item     数据
     * @param position 列表item位置
     */
    @Override
    public void bindData(FeedModule<CategoryClassRankData> item, int position) {
        // When the data or its category list is null, the adapter keeps the list it had before
        // rather than being cleared.
        CategoryClassRankData holder = item.getData();
        if (holder != null && (holder.getCategoryList() != null)) {
            rankAdapter.setData(holder.getCategoryList());
        }
    }

    @Override
    public void onTemplateExposed(int position) {
        // do nothing
    }

    private void bindItemClickListener(GridView csiGridView) {
        csiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                onGridItemClick(adapterView, view, position, l);
            }
        });
    }

    private void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the grid and indexes the list the adapter holds. An entry
        // without a schema is ignored entirely, with no navigation and no report.
        CategoryClassRankItem rankItem = (CategoryClassRankItem) rankAdapter.getItem(position);
        if (rankItem != null && !TextUtils.isEmpty(rankItem.getSchema())) {
            Map<String, String> requestParams = module.getRequestParams();
            if (requestParams != null) {
                // Stored before openUrl is called. A request map without a tab_name key passes
                // null as the value.
                TempStore.put("categoryTabCode", requestParams.get("tab_name"));
            }
            SqRouter.create().openUrl(rankItem.getSchema());
            // The report runs after navigation starts and sends the module's extra data as a
            // String, the page key, and the entry's cid and title.
            CategoryReporter.reportCategoryClick((String) module.getExtraData(),
                    module.getPageKey(), rankItem.getCid(), rankItem.getTitle());
        } 
    }

    static class CategoryRankItemHolder {
        /**
         * 排行榜类别名称
         */
        public TextView titleText;
        /**
         * 排行榜类别左上角文字
         */
        public TextView leftText;

        /**
         * 上边书籍的封面
         */
        public BookCoverView topCover;

        /**
         * 下边书籍的封面
         */
        public BookCoverView bottomCover;
    }

    /**
     * 分类排行榜adapter
     */
    static class CategoryRankAdapter extends BaseAdapter {
        /**
         * 排行榜分类列表对象
         */
        private List<CategoryClassRankItem> rankItems = new ArrayList<>();

        /**
         * 布局填充器
         */
        private LayoutInflater mInflater;

        /**
         * The inflater is taken once from the context passed in, which is the template's own
         * context.
         */
        public CategoryRankAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }


        /**
         * Keeps the caller's list reference rather than a copy and does not notify the grid
         * itself. A null list is accepted and makes getCount return 0.
         */
        public void setData(List<CategoryClassRankItem> list) {
            rankItems = list;
        }


        @Override
        public int getCount() {
            return rankItems != null ? rankItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return rankItems != null ? rankItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when the grid has no view to recycle. The holder is stored as the tag
            // so later calls skip the four findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grid_support_two_img_item,
                        parent, false);
                CategoryRankItemHolder holder = new CategoryRankItemHolder();
                holder.titleText = convertView.findViewById(R.id.grid_support_two_img_item_text);
                holder.leftText = convertView.findViewById(R.id.grid_support_two_img_item_tl_text);
                holder.topCover = convertView.findViewById(R.id.grid_support_top_img);
                holder.bottomCover = convertView.findViewById(R.id.grid_support_bottom_img);
                convertView.setTag(holder);
            }

            Object tagHolder = convertView.getTag();
            // A recycled view whose tag is not a holder is returned unchanged, without binding.
            if (tagHolder instanceof CategoryRankItemHolder) {
                CategoryClassRankItem rankItem = rankItems.get(position);
                CategoryRankItemHolder holder = (CategoryRankItemHolder) tagHolder;
                holder.titleText.setText(rankItem.getTitle());
                holder.leftText.setText(rankItem.getLeftText());

                // Hidden first, so an item with one or no URL never shows a recycled bottom cover.
                holder.bottomCover.setVisibility(View.GONE);
                // Example: URLs ["a", "b"] load a on top and show b below. URLs ["a"] or ["a", ""]
                // leave the bottom cover hidden. A null or empty list leaves the top cover
                // untouched.
                if (rankItem.getImgUrl() != null) {
                    if (rankItem.getImgUrl().size() > 0) {
                        String topUrl = rankItem.getImgUrl().get(0);
                        if (!TextUtils.isEmpty(topUrl)) {
                            holder.topCover.setImageUrl(topUrl);
                        }
 
                        if (rankItem.getImgUrl().size() > 1) {
                            String bottomUrl = rankItem.getImgUrl().get(1);
                            if (!TextUtils.isEmpty(bottomUrl)) {
                                holder.bottomCover.setVisibility(View.VISIBLE);
                                holder.bottomCover.setImageUrl(bottomUrl);
                            } else {
                                holder.bottomCover.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            return convertView;
        }
    }
}
