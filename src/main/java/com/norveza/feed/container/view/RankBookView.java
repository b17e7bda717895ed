/*
 * Shows a ranking module as a row of up to four rank tabs above a two-column grid of the selected
 * rank's books. bindData loads the ranks into RankTabAdapter, which chooses the initial tab, and
 * gives that rank's books to RankBookRecyclerAdapter. Tapping a tab goes through selectRank, which
 * moves the selection, rewrites the ranks' defaultChecked flags, swaps the book list, and
 * schedules a refresh and an exposure pass. The tab adapter's selected position is shared state
 * that the exposure and click tracking read to name the current rank.
 */
package com.norveza.feed.container.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.drawable.DrawableFactory;
import com.norveza.android.ui.AdapterLinearLayout;
import com.norveza.android.ui.recyclerview.SQRecyclerView;
import com.norveza.controller.main.R;
import com.norveza.feed.container.FeedLayoutUtils;
import com.norveza.feed.container.model.Books;
import com.norveza.feed.container.model.LiteRankBook;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.track.FeedTrackReporter;
import com.norveza.feed.container.view.widget.BaseRecyclerAdapter;
import com.norveza.feed.container.view.widget.BaseTemplateView;
import com.norveza.feed.container.view.widget.BooksAdapter;

import java.util.List;

/**
 * 排行榜书籍模板
 */
public class RankBookView extends BaseTemplateView<LiteRankBook> {

    /**
     * All three fields are null until createView runs. bindData, selectRank and the tracking hooks
     * dereference them without checks.
     */
    private RankTabAdapter tabAdapter;
    private RankBookRecyclerAdapter bookAdapter;
    private SQRecyclerView bookGrid;

    public RankBookView(Context context) {
        super(context);
        // Enables item exposure in the base template. trackBookExpose below is the override that
        // reports each exposed book.
        setExposeItemEnabled(true);
    }

    @Override
    protected View createView(Context context, ViewGroup container) {
        tabAdapter = new RankTabAdapter(context);
        // The second argument goes to BaseRecyclerAdapter's constructor, but that constructor then
        // overwrites itemWidth and itemHeight from FeedLayoutUtils.
        bookAdapter = new RankBookRecyclerAdapter(context, 8);
        View view = LayoutInflater.from(context).inflate(R.layout.view_template_rank_book, container, false);
        AdapterLinearLayout rankList = view.findViewById(R.id.tpl_rank_list);
        rankList.setOnItemClickListener((parent, view1, position) -> onRankTabClick(parent, view1, position));
        rankList.setSpace(3);
        rankList.setAdapter(tabAdapter);
        bookGrid = view.findViewById(R.id.tpl_rank_book_gridview);
        // Sets 20dp between columns, converted to pixels for this context, with two columns per
        // row.
        bookGrid.setHorizontalSpacing(DisplayUtils.dip2px(context, 20));
        bookGrid.setColumnSize(2);
        bookGrid.setAdapter(bookAdapter);
        initBookClick();
        return view;
    }

    private void onRankTabClick(AdapterLinearLayout parent, View view, int position) {
        selectRank(position);
    }

    @Override
    public void bindData(FeedModule<LiteRankBook> module, int position) {
        // A null anywhere in the chain, or an empty rank list, hides the whole template instead of
        // binding partial data.
        if (module != null && module.getData() != null && module.getData().getRanks() != null && !module.getData().getRanks().isEmpty()) {
            setTitleBar(module.getData().getTitleBar());
            tabAdapter.setData(module.getData().getRanks());
            tabAdapter.notifyDataSetChanged();
            // Called after setData so it sees the selection that setData just chose, clamped to
            // the visible tabs.
            LiteRankBook.Ranks item = tabAdapter.getSelectedRank();
            if (item != null) {
                // Only the selected rank's books reach the grid. When no rank can be selected, the
                // grid keeps its previous list.
                bookAdapter.setData(item.getBooks());
            }
        } else {
            hide();
        }
    }

    private void initBookClick() {
        bookAdapter.setItemClickListener((viewHolder, position) -> onBookItemClick(viewHolder, position));
    }

    /**
     * Returns true whether or not a book exists at the position; only a found book reaches
     * handleBookClick.
     */
    private boolean onBookItemClick(RecyclerView.ViewHolder viewHolder, int position) {
        Books book = (Books) bookAdapter.getItem(position);
        if (book != null) {
            handleBookClick(book, position);
        }
        return true;
    }

    private void selectRank(int position) {
        // Tapping the tab that is already selected does nothing, so no reload, refresh or exposure
        // pass is scheduled.
        if (tabAdapter.getSelectedPosition() != position) {
            tabAdapter.setSelectedPosition(position);
            List<LiteRankBook.Ranks> ranks = module.getData().getRanks();
            if (ranks != null) {
                for (int i = 0; i < ranks.size(); i++) {
                    LiteRankBook.Ranks rank = ranks.get(i);
                    // Writing the flags back into the model means that a fresh tab adapter, which
                    // picks the first defaultChecked rank in setData, would restore this tab.
                    // Example: tapping tab 2 of four leaves only ranks.get(2) flagged.
                    rank.setDefaultChecked(position == i);
                }
            }
            LiteRankBook.Ranks item = tabAdapter.getSelectedRank();
            if (item != null) {
                bookAdapter.setData(item.getBooks());
                // The book refresh is posted to the view's message queue, and exposeVisibleItems
                // runs 500 ms later. Both run after selectRank returns.
                post(this::refreshBookAdapter);
                postDelayed(this::exposeVisibleItems, 500);
            }
            // Notified after the selection changes so that the old and new tabs are redrawn with
            // their new colors.
            tabAdapter.notifyDataSetChanged();
        }
    }

    private void refreshBookAdapter() {
        bookAdapter.notifyDataSetChanged();
    }

    @Override
    protected ViewGroup getItemViewContainer() {
        return bookGrid;
    }

    @Override
    protected Books getBook(int position) {
        return (Books) bookAdapter.getItem(position);
    }

    @Override
    protected void trackBookExpose(Books books, int position) {
        // The hasExposed flag lives on the Books object, so each book object is reported at most
        // once, even across repeated tab switches. An empty rank name is sent when no rank is
        // selected.
        if (books != null && !books.hasExposed()) {
            books.setHasExposed(true);
            LiteRankBook.Ranks rank = tabAdapter.getSelectedRank();
            FeedTrackReporter.trackBookExpose(module.getChannel(), module.getPageKey(),
                    module.getModuleId(),
                    module.getModuleName(), rank != null ? rank.getRankName() : "",
                    position, books, module.getRequestParams());
            Log.d("RankBookTemplate", "onItemExposed, position: " + position + ", template: "
                    + getClass().getSimpleName() + ", bookName: " + books.getBookName());
        }
    }

    @Override
    protected void trackBookClick(Books books, int position) {
        // Unlike exposure, a click is reported every time, and null is passed where exposure
        // passes the module's request params.
        if (books != null) {
            LiteRankBook.Ranks rank = tabAdapter.getSelectedRank();
            FeedTrackReporter.trackBookClick(module.getChannel(), module.getPageKey(),
                    module.getModuleId(),
                    module.getModuleName(), rank != null ? rank.getRankName() : "",
                    position, books, null);
        }
    }

    /**
     * 排行榜tab适配器
     */
    private static class RankTabAdapter extends BaseAdapter {

        private final Context context;
        private List<LiteRankBook.Ranks> ranks;
        /**
         * -1 means no selection yet; setData uses this to choose the initial tab only once.
         */
        private int selectedPosition = -1;

        public RankTabAdapter(Context context) {
            this.context = context;
        }

        public void setData(List<LiteRankBook.Ranks> items) {
            if (items == null) {
                return;
            }
            this.ranks = items;
            // Only the first non-null setData chooses the tab: the first rank flagged
            // defaultChecked wins, otherwise index 0. Later calls keep the current index even if
            // the list changed. Example: defaultChecked at index 5 of six ranks gives 5, which
            // getSelectedRank then clamps to 3.
            if (selectedPosition < 0) {
                selectedPosition = 0;
                for (int i = 0; i < items.size(); i++) {
                    LiteRankBook.Ranks item = items.get(i);
                    if (item.getDefaultChecked()) {
                        selectedPosition = i;
                        break;
                    }
                }
            }
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Clamps the stored index into the visible tab range and writes it back. Example: index 5
         * with three tabs becomes 2. With no ranks, an index of 5 becomes -1 and null is returned.
         */
        public LiteRankBook.Ranks getSelectedRank() {
            if (selectedPosition < 0) {
                selectedPosition = 0;
            } else if (selectedPosition >= getCount()) {
                selectedPosition = getCount() - 1;
            }
            return selectedPosition >= 0 && selectedPosition < getCount() ? ranks.get(selectedPosition) : null;
        }

        @Override
        public int getCount() {
            // At most four tabs are shown. With six ranks, ranks 4 and 5 are never drawn or
            // selectable from the tab row.
            return ranks != null ? Math.min(4, ranks.size()) : 0;
        }

        @Override
        public Object getItem(int position) {
            // Fixed values are returned here; tab data is read from ranks directly in getView and
            // getSelectedRank.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Zero width with weight 1 gives every tab an equal share of the row.
                AdapterLinearLayout.LayoutParams params = new AdapterLinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                params.weight = 1f;
                TextView textView = new TextView(context);
                textView.setTextSize(13);
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(params);
                convertView = textView;
            }
            LiteRankBook.Ranks item = ranks.get(position);
            TextView itemView = (TextView) convertView;
            itemView.setText(item.getRankName());
            // The selected tab gets white bold text; the others get gray regular text.
            itemView.setTextColor(selectedPosition == position ? 0xFFFFFFFF : 0xFF666666);
            itemView.getPaint().setFakeBoldText(selectedPosition == position);
            // The first and last tabs get rounded-rectangle drawables with a 100dp radius in
            // mirrored corner arguments, and middle tabs get a flat color. With a single tab, the
            // position 0 branch wins.
            if (position == 0) {
                int dp50 = DisplayUtils.dip2px(context, 100);
                itemView.setBackground(DrawableFactory.createRoundRectDrawable(dp50, 0, 0, dp50,
                        selectedPosition == position ? 0xFF23B383 : 0xFFf2f2f2));
            } else if (position == getCount() - 1) {
                int dp50 = DisplayUtils.dip2px(context, 100);
                itemView.setBackground(DrawableFactory.createRoundRectDrawable(0, dp50, dp50, 0,
                        selectedPosition == position ? 0xFF23B383 : 0xFFf2f2f2));
            } else {
                itemView.setBackgroundColor(selectedPosition == position ? 0xFF23B383 : 0xFFf2f2f2);
            }
            return convertView;
        }
    }

    /**
     * 排行榜双列适配器
     */
    private static class RankBookRecyclerAdapter extends BaseRecyclerAdapter {

        public RankBookRecyclerAdapter(Context context, int width) {
            super(context, width);
            // Cover size comes from the shared small-cell width and its aspect height, replacing
            // what the base constructor set.
            itemWidth = FeedLayoutUtils.getSmallCellWidth();
            itemHeight = FeedLayoutUtils.getAspectHeight(itemWidth);
        }

        public void setData(List<Books> data) {
            initData(data);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.view_template_two_col_rank_book_item, parent, false);
            BooksAdapter.BookViewHolder holder = new BooksAdapter.BookViewHolder();
            holder.coverView = view.findViewById(R.id.tpl_imageview);
            holder.nameText = view.findViewById(R.id.tpl_book_name);
            holder.classText = view.findViewById(R.id.tpl_class_name);
            holder.rankNumText = view.findViewById(R.id.tpl_rank_num_text);
            holder.rankIconView = view.findViewById(R.id.tpl_rank_num_icon);
            // The cover is resized only when both dimensions are positive; otherwise the layout's
            // own cover size stays.
            if (itemHeight > 0 && itemWidth > 0) {
                holder.coverView.getLayoutParams().height = itemHeight;
                holder.coverView.getLayoutParams().width = itemWidth;
            }
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindItemView(View holder, int position) {
            Object tag = holder.getTag();
            if (tag instanceof BooksAdapter.BookViewHolder) {
                Books book = (Books) getItem(position);
                if (book == null) {
                    return;
                }
                BooksAdapter.BookViewHolder bookHolder = (BooksAdapter.BookViewHolder) tag;
                bookHolder.coverView.setImageUrl(book.getImgUrl());
                bookHolder.nameText.setText(book.getBookName());
                bookHolder.classText.setText(book.getDisplayInfo());
                bookHolder.rankNumText.setText(String.valueOf(position + 1));
                // Both number and icon are reset before the switch, so a recycled view does not
                // keep the other one visible.
                bookHolder.rankNumText.setVisibility(View.GONE);
                bookHolder.rankIconView.setVisibility(View.VISIBLE);
                // Positions 0 to 2 show one of three rank icons. From position 3 on, the number
                // text shows position + 1, so position 3 reads "4".
                switch (position) {
                    case 0:
                        bookHolder.rankIconView.setImageResource(R.drawable.icon_rank_book_score_tip1);
                        break;
                    case 1:
                        bookHolder.rankIconView.setImageResource(R.drawable.icon_rank_book_score_tip2);
                        break;
                    case 2:
                        bookHolder.rankIconView.setImageResource(R.drawable.icon_rank_book_score_tip3);
                        break;
                    default:
                        bookHolder.rankNumText.setVisibility(View.VISIBLE);
                        bookHolder.rankIconView.setVisibility(View.GONE);
                        bookHolder.rankNumText.setTypeface(getDigitTypeface());
                        bookHolder.rankNumText.setText(String.valueOf(position + 1));
                        break;
                }
            }
        }
    }
}
