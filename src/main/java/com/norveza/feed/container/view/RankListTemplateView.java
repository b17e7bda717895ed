/*
 * Shows a titled list of ranking entries in one column, capped at four rows. Each row has a title,
 * display info, a strip of three shrinking covers, and a divider. bindData hides the template when
 * there are no ranks; otherwise it sets the title bar, stores the ranks in the adapter, and posts
 * notifyDataSetChanged. A tap opens the rank's scheme, and exposeItem logs the exposed rank after
 * the base class has handled it.
 */
package com.norveza.feed.container.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.norveza.android.ui.WrapContentGridView;
import com.norveza.controller.main.R;
import com.norveza.feed.container.FeedLayoutUtils;
import com.norveza.feed.container.model.LiteBookshopRecomBookList;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.widget.BaseTemplateView;
import com.norveza.feed.container.view.widget.BookCoverView;

import java.util.List;

/**
 * 图文榜单。
 */
public class RankListTemplateView extends BaseTemplateView<LiteBookshopRecomBookList> {

    private GridView gridView;
    private RankListAdapter adapter;

    public RankListTemplateView(Context context) {
        super(context);

        setExposeItemEnabled(true);
    }

    @Override
    protected View createView(Context context, ViewGroup container) {
        // Margins are zeroed because each row applies the feed's horizontal margin as its own
        // padding in getView.
        setHorizontalMargin(0, 0);
        setVerticalMargin(0, 0);

        adapter = new RankListAdapter(context);
        gridView = new WrapContentGridView(context);
        gridView.setNumColumns(1);
        gridView.setVerticalScrollBarEnabled(false);
        // A transparent selector leaves the pressed state to each row's own pressed background.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setAdapter(adapter);

        bindItemClickListener(gridView);

        return gridView;
    }

    @Override
    public void bindData(FeedModule<LiteBookshopRecomBookList> module, int position) {
        if (module == null || module.getData() == null || module.getData().getRanks() == null
                || module.getData().getRanks().isEmpty()) {
            hide();
            return;
        }

        setTitleBar(module.getData().getTitleBar());
        adapter.setData(module.getData().getRanks());
        // Posting defers the refresh until after bindData returns.
        post(this::notifyAdapter);
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void bindItemClickListener(GridView listView) {
        listView.setOnItemClickListener(this::onRankItemClicked);
    }

    private void onRankItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // The adapter returns null for an out-of-range position, so no scheme is opened then.
        LiteBookshopRecomBookList.Ranks rank = (LiteBookshopRecomBookList.Ranks) adapter.getItem(position);
        if (rank != null) {
            openScheme(rank.getScheme());
        }
    }

    @Override
    protected ViewGroup getItemViewContainer() {
        return gridView;
    }

    @Override
    public void exposeItem(int position) {
        super.exposeItem(position);

        // getItem accepts any index within the full rank list, so the instanceof check also guards
        // against the null it returns out of range.
        Object item = adapter.getItem(position);
        if (item instanceof LiteBookshopRecomBookList.Ranks) {
            LiteBookshopRecomBookList.Ranks rank = (LiteBookshopRecomBookList.Ranks) item;

            Log.d("AbsTemplateView", "onItemExposed, position: " + position
                    + ", template: " + getClass().getSimpleName() + ", display info: " + rank.getDisplayInfo());
        }
    }

    private static class RankListAdapter extends BaseAdapter {

        private final Context context;
        private List<LiteBookshopRecomBookList.Ranks> ranks;

        private int imageWidth, imageHeight;

        public RankListAdapter(Context context) {
            this.context = context;

            // The cover size is computed once per adapter, from the tiny cell width and its aspect
            // height.
            imageWidth = FeedLayoutUtils.getTinyCellWidth();
            imageHeight = FeedLayoutUtils.getAspectHeight(imageWidth);
        }

        public void setData(List<LiteBookshopRecomBookList.Ranks> ranks) {
            this.ranks = ranks;
        }

        @Override
        public int getCount() {
            // Never more than four rows: with six ranks, four are shown. Because the divider test
            // in getView uses this count, the fourth row is the one without a divider.
            return ranks != null ? Math.min(4, ranks.size()) : 0;
        }

        @Override
        public Object getItem(int i) {
            return ranks != null && i >= 0 && i < ranks.size() ? ranks.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // Only a newly inflated row gets the pressed background, the padding and a holder. The
            // padding replaces the horizontal padding with the feed margin and keeps the layout's
            // vertical padding.
            if (itemView == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.view_template_rank_book_list_item, parent, false);
                itemView.setBackground(FeedLayoutUtils.createPressedBackground());
                itemView.setPadding(FeedLayoutUtils.getHorizontalMargin(), itemView.getPaddingTop(),
                        FeedLayoutUtils.getHorizontalMargin(), itemView.getPaddingBottom());

                RankItemHolder newHolder = new RankItemHolder();
                newHolder.titleView = itemView.findViewById(R.id.tpl_title);
                newHolder.displayInfoView = itemView.findViewById(R.id.tpl_display_info);
                newHolder.imageListView = itemView.findViewById(R.id.tpl_image_list);
                newHolder.coverView1 = itemView.findViewById(R.id.tpl_image1);
                newHolder.coverView2 = itemView.findViewById(R.id.tpl_image2);
                newHolder.coverView3 = itemView.findViewById(R.id.tpl_image3);
                newHolder.dividerView = itemView.findViewById(R.id.tpl_divider_line);

                // Each cover is 0.8 times the size of the one before it, truncated to int. A 100
                // by 140 base gives 80 by 112 for the second cover and 64 by 89 for the third.
                if (imageHeight > 0 && imageWidth > 0) {
                    newHolder.coverView1.getLayoutParams().height = imageHeight;
                    newHolder.coverView1.getLayoutParams().width = imageWidth;
                    newHolder.coverView2.getLayoutParams().height = (int) (imageHeight * 0.8);
                    newHolder.coverView2.getLayoutParams().width = (int) (imageWidth * 0.8);
                    newHolder.coverView3.getLayoutParams().height = (int) (imageHeight * 0.8 * 0.8);
                    newHolder.coverView3.getLayoutParams().width = (int) (imageWidth * 0.8 * 0.8);
                }

                itemView.setTag(newHolder);
            }

            Object tagObject = itemView.getTag();
            if (tagObject instanceof RankItemHolder) {
                RankItemHolder itemHolder = (RankItemHolder) tagObject;
                // Reads the full list directly by position, so it relies on getCount never
                // exceeding the list size.
                LiteBookshopRecomBookList.Ranks rank = this.ranks.get(position);
                List<String> imageUrlList = rank.getImgUrls();

                itemHolder.titleView.setText(rank.getTitle());
                itemHolder.displayInfoView.setText(rank.getDisplayInfo());
                // A null URL list or one with fewer than three URLs hides the cover strip. Covers
                // are set only when there are at least three URLs, and only the first three are used.
                if (imageUrlList == null || imageUrlList.size() < 3) {
                    itemHolder.imageListView.setVisibility(View.GONE);
                } else {
                    itemHolder.imageListView.setVisibility(View.VISIBLE);
                    if (imageUrlList.size() >= 3) {
                        itemHolder.coverView1.setImageUrl(imageUrlList.get(0));
                        itemHolder.coverView2.setImageUrl(imageUrlList.get(1));
                        itemHolder.coverView3.setImageUrl(imageUrlList.get(2));
                    }
                }
                // 最后一项不显示分割线
                itemHolder.dividerView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            }

            return itemView;
        }
    }

    /**
     * Holds the views found once per inflated row and stored in that row's tag, so recycled rows
     * skip the findViewById lookups.
     */
    private static class RankItemHolder {

        public TextView titleView;
        public TextView displayInfoView;
        public View imageListView;
        public BookCoverView coverView1;
        public BookCoverView coverView2;
        public BookCoverView coverView3;
        public View dividerView;
    }
}
