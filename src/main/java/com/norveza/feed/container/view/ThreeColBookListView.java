/*
 * Shows a feed module's books in a three-column SQRecyclerView grid, with one or two icon-and-text
 * entries added at the right of the title bar. createView inflates the grid, creates
 * ThreeColBookAdapter, wires its click listener and attaches the right-bar view; bindData then
 * fills the title bar, the right bars and the adapter, and posts a refresh. bookAdapter and
 * rightBarView are created only in createView and used by every bind, so that call must come
 * first. The public adapter can be reused elsewhere: its title colour applies only to item views
 * created after it is set, while the class-name switch is read on every bind.
 */
package com.norveza.feed.container.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.NorvezaNetImageView;
import com.norveza.android.ui.recyclerview.SQRecyclerView;
import com.norveza.controller.main.R;
import com.norveza.feed.container.FeedLayoutUtils;
import com.norveza.feed.container.model.Books;
import com.norveza.feed.container.model.LiteThreeColBookList;
import com.norveza.feed.container.model.TitleBar;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.widget.BaseRecyclerAdapter;
import com.norveza.feed.container.view.widget.BaseTemplateView;
import com.norveza.feed.container.view.widget.BooksAdapter.BookViewHolder;

import java.util.List;

public class ThreeColBookListView extends BaseTemplateView<LiteThreeColBookList> {

    private SQRecyclerView gridView;

    private ThreeColBookAdapter bookAdapter;

    private View rightBarView;

    public ThreeColBookListView(Context context) {
        super(context);
        // 开启曝光统计
        setExposeItemEnabled(true);
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_template_three_col_book, parent, false);
        // The same column count is given to the grid through setColumnSize below.
        bookAdapter = new ThreeColBookAdapter(context, 3);
        gridView = (SQRecyclerView) view.findViewById(R.id.tpl_three_col_gridview);
        // 28dp gap between columns, converted to pixels for this context's density.
        gridView.setHorizontalSpacing(DisplayUtils.dip2px(context, 28f));
        gridView.setColumnSize(3);
        gridView.setAdapter(bookAdapter);
        setupAdapterListener();
        // Inflated with a null parent, so the root's layout attributes are not applied at
        // inflation; the view is attached through addTitleBarRightView instead.
        rightBarView = LayoutInflater.from(context).inflate(R.layout.view_template_three_col_book_right_bar, null);
        addTitleBarRightView(rightBarView);
        return view;
    }

    @Override
    public void bindData(FeedModule<LiteThreeColBookList> feedModule, int count) {
        // A null module, data or list, or an empty list, hides the view; bindRightBars is then
        // skipped, so the right bar keeps its previous state.
        if (feedModule == null
                || feedModule.getData() == null
                || feedModule.getData().getBooks() == null
                || feedModule.getData().getBooks().isEmpty()) {
            hide();
        } else {
            setTitleBar(feedModule.getData().getTitleBar());
            // Receives the same TitleBar as setTitleBar, possibly null, which bindRightBars
            // answers by hiding the right bar.
            bindRightBars(feedModule.getData().getTitleBar());
            bookAdapter.setData(feedModule.getData().getBooks());
            // Posted so notifyDataSetChanged runs on the UI thread after this bind returns.
            post(this::refreshAdapter);
        }
    }

    private void refreshAdapter() {
        bookAdapter.notifyDataSetChanged();
    }

    @Override
    protected ViewGroup getItemViewContainer() {
        return gridView;
    }

    @Override
    protected Books getBook(int index) {
        // Reads through the adapter's generic getItem and casts; the adapter holds the list last
        // passed to setData.
        return (Books) bookAdapter.getItem(index);
    }

    public static class ThreeColBookAdapter extends BaseRecyclerAdapter {

        /**
         * Defaults: class-name labels shown, and titles in the opaque ARGB colour 0xff222222.
         */
        private boolean showClassName = true;
        private int titleColor =  0xff222222;

        public ThreeColBookAdapter(Context context, int columns) {
            super(context, columns);
            // Covers use the large cell width, with the height derived from it by getAspectHeight.
            itemWidth = FeedLayoutUtils.getLargeCellWidth();
            itemHeight = FeedLayoutUtils.getAspectHeight(itemWidth);
        }

        public void setData(List<Books> books) {
            // setData only forwards to the inherited initData.
            initData(books);
        }

        public void setShowClassName(boolean showClassName){
            this.showClassName = showClassName;
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // The title colour is applied here at creation and not in bindItemView, so changing it
            // later does not restyle item views that already exist.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_template_three_col_book_item, parent, false);
            BookViewHolder holder = new BookViewHolder();
            holder.coverView = view.findViewById(R.id.tpl_imageview);
            holder.classNameView = view.findViewById(R.id.tpl_class_name);
            holder.bookNameView = view.findViewById(R.id.tpl_book_name);
            holder.bookNameView.setTextColor(titleColor);
            holder.scoreView = view.findViewById(R.id.tpl_tl_text);
            // Zero or negative sizes keep the cover's XML size.
            if (itemHeight > 0 && itemWidth > 0) {
                holder.coverView.getLayoutParams().height = itemHeight;
                holder.coverView.getLayoutParams().width = itemWidth;
            }
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindItemView(View view, int position) {
            Object tag = view.getTag();
            if (tag instanceof BookViewHolder) {
                BookViewHolder holder = (BookViewHolder) tag;
                Books books = (Books) getItem(position);
                if (books == null) {
                    return;
                }
                holder.bookNameView.setText(books.getBookName());
                // Falls back to the cover URL when imgUrl is null or empty; for example an empty
                // imgUrl with a non-empty coverUrl loads the cover URL.
                String imgUrl = (!TextUtils.isEmpty(books.getImgUrl())) ? books.getImgUrl() : books.getCoverUrl();
                holder.coverView.setImageUrl(imgUrl);
                // The text is set before the visibility check, so a hidden label still holds the
                // latest display info; it is shown only when showClassName is true and the text is
                // non-empty.
                holder.classNameView.setText(books.getDisplayInfo());
                if (showClassName && !TextUtils.isEmpty(books.getDisplayInfo())) {
                    holder.classNameView.setVisibility(View.VISIBLE);
                } else {
                    holder.classNameView.setVisibility(View.GONE);
                }
                // The scoreView slot shows the book's rank here; an empty rank hides it, and both
                // branches set visibility so recycled items reset.
                if (!TextUtils.isEmpty(books.getRank())) {
                    holder.scoreView.setVisibility(View.VISIBLE);
                    holder.scoreView.setText(books.getRank());
                    holder.scoreView.setTypeface(getDigitTypeface());
                } else {
                    holder.scoreView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setupAdapterListener() {
        // The listener returns true for every click, including positions with no book, where
        // handleBookClick is skipped.
        bookAdapter.setItemClickListener((holder, position) -> {
            Books book = (Books) bookAdapter.getItem(position);
            if (book != null) {
                handleBookClick(book, position);
            }
            return true;
        });
    }

    /**
     * One entry fills and shows slot one and hides slot two; two entries fill and show both slots;
     * a null title bar, null list or empty list hides the whole right bar.
     */
    private void bindRightBars(TitleBar titleBar) {
        if (titleBar != null) {
            List<TitleBar.RightIconBar> barList = titleBar.getRightIconBar();
            if (barList != null) {
                int size = barList.size();
                if (size > 0) {
                    rightBarView.setVisibility(View.VISIBLE);
                    // With one entry, slot two is only hidden, so its text and icon keep whatever
                    // an earlier two-entry bind set.
                    if (size == 1) {
                        TitleBar.RightIconBar bar = barList.get(0);
                        String name = bar.getName();
                        ((TextView) rightBarView.findViewById(R.id.tpl_three_col_right_bar_text1)).setText(name);
                        rightBarView.findViewById(R.id.tpl_three_col_right_bar1).setVisibility(View.VISIBLE);
                        rightBarView.findViewById(R.id.tpl_three_col_right_bar2).setVisibility(View.GONE);
                        String icon = bar.getIcon();
                        ((NorvezaNetImageView) rightBarView.findViewById(R.id.tpl_three_col_right_bar_icon1)).setImageUrl(icon);
                    } else if (size == 2) {
                        TitleBar.RightIconBar bar1 = barList.get(0);
                        TitleBar.RightIconBar bar2 = barList.get(1);

                        ((TextView) rightBarView.findViewById(R.id.tpl_three_col_right_bar_text1)).setText(bar1.getName());
                        ((NorvezaNetImageView) rightBarView.findViewById(R.id.tpl_three_col_right_bar_icon1)).setImageUrl(bar1.getIcon());

                        ((TextView) rightBarView.findViewById(R.id.tpl_three_col_right_bar_text2)).setText(bar2.getName());
                        ((NorvezaNetImageView) rightBarView.findViewById(R.id.tpl_three_col_right_bar_icon2)).setImageUrl(bar2.getIcon());

                        rightBarView.findViewById(R.id.tpl_three_col_right_bar1).setVisibility(View.VISIBLE);
                        rightBarView.findViewById(R.id.tpl_three_col_right_bar2).setVisibility(View.VISIBLE);
                    } else {
                        // Three or more entries hide the whole right bar rather than showing the
                        // first two.
                        rightBarView.setVisibility(View.GONE);
                    }
                } else {
                    rightBarView.setVisibility(View.GONE);
                }
            } else {
                rightBarView.setVisibility(View.GONE);
            }
        } else {
            rightBarView.setVisibility(View.GONE);
        }
    }
}
