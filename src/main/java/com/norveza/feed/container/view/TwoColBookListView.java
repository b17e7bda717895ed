/*
 * Shows a feed module's books as a ranked two-column grid, each cell with cover, name, display
 * info and a rank number starting at 1. createView builds a WrapContentGridView bound to
 * TwoColBookAdapter and registers the click handler; bindData then gives the adapter the module's
 * books and posts a refresh. The adapter field links binding, clicks and getBook, so all of them
 * read the same list. A click resolves its position to a Books entry and hands it to
 * handleBookClick.
 */
package com.norveza.feed.container.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.WrapContentGridView;
import com.norveza.controller.main.R;
import com.norveza.feed.container.FeedLayoutUtils;
import com.norveza.feed.container.model.Books;
import com.norveza.feed.container.model.LiteTwoColBookList;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.widget.BaseTemplateView;
import com.norveza.feed.container.view.widget.BooksAdapter;
import com.norveza.feed.container.view.widget.BooksAdapter.BookViewHolder;

public class TwoColBookListView extends BaseTemplateView<LiteTwoColBookList> {

    private GridView gridView;

    private TwoColBookAdapter bookAdapter;

    public TwoColBookListView(Context context) {
        super(context);
        // 开启曝光统计
        setExposeItemEnabled(true);
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        setTitleBarBottomMargin(DisplayUtils.dip2px(context, 5f));
        setVerticalMargin(0,DisplayUtils.dip2px(context, 7f));

        bookAdapter = new TwoColBookAdapter(context);
        gridView = new WrapContentGridView(context);
        gridView.setNumColumns(2);
        gridView.setVerticalScrollBarEnabled(false);
        // A transparent selector removes the grid's default pressed highlight, and
        // STRETCH_COLUMN_WIDTH splits the width left after the 12dp gap evenly between the two
        // columns.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setHorizontalSpacing(DisplayUtils.dip2px(context, 12f));
        gridView.setVerticalSpacing(DisplayUtils.dip2px(context, 2f));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setAdapter(bookAdapter);
        setItemClickListener(gridView);
        return gridView;
    }

    @Override
    public void bindData(FeedModule<LiteTwoColBookList> feedModule, int count) {
        // A null module, data or list, or an empty list, hides the view and leaves the adapter's
        // previous data in place.
        if (feedModule == null
                || feedModule.getData() == null
                || feedModule.getData().getBooks() == null
                || feedModule.getData().getBooks().isEmpty()) {
            hide();
        } else {
            setTitleBar(feedModule.getData().getTitleBar());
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
        return bookAdapter.getBook(index);
    }

    private void setItemClickListener(GridView gridView) {
        // The listener is set only on a GridView, so the parent is cast back to one before
        // onItemClick receives it.
        gridView.setOnItemClickListener((parent, view, position, id) -> onItemClick((GridView) parent, view, position, id));
    }

    private void onItemClick(AdapterView parent, View v, int position, long id) {
        // The cast assumes the adapter holds Books; the position indexes the list last passed to
        // setData.
        Books books = (Books) bookAdapter.getItem(position);
        handleBookClick(books, position);
    }

    private static class TwoColBookAdapter extends BooksAdapter {

        public TwoColBookAdapter(Context context) {
            super(context, 6);
            // Covers use the medium cell width with the height derived from it, the same sizing as
            // the single-column list.
            itemWidth = FeedLayoutUtils.getMediumCellWidth();
            itemHeight = FeedLayoutUtils.getAspectHeight(itemWidth);
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            BookViewHolder holder = null;
            // A null view inflates a new cell and tags it with a BookViewHolder; a recycled view
            // is rebound through its tag.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_template_two_col_book_item, viewGroup, false);
                holder = new BookViewHolder();
                holder.coverView = view.findViewById(R.id.tpl_imageview);
                holder.bookNameView = view.findViewById(R.id.tpl_book_name);
                holder.classNameView = view.findViewById(R.id.tpl_class_name);
                holder.rankIndexView = view.findViewById(R.id.tpl_book_rank_index);
                // Zero or negative sizes keep the cover's XML size.
                if (itemHeight > 0 && itemWidth > 0) {
                    holder.coverView.getLayoutParams().height = itemHeight;
                    holder.coverView.getLayoutParams().width = itemWidth;
                }
                view.setTag(holder);
            }
            Object tag = view.getTag();
            if (tag instanceof BookViewHolder) {
                holder = (BookViewHolder) tag;
                Books books = getBook(i);
                // A null book returns the cell as is, keeping whatever content it had before.
                if (books == null) {
                    return view;
                }

                holder.coverView.setImageUrl(books.getImgUrl());
                holder.bookNameView.setText(books.getBookName());
                holder.classNameView.setText(books.getDisplayInfo());
                // The rank is the position plus one, so position 0 shows "1" and position 5 shows
                // "6".
                holder.rankIndexView.setText(String.valueOf(i + 1));
                holder.rankIndexView.setTypeface(getDigitTypeface());
                // 前三名使用单独的排名背景
                switch (i) {
                    case 0:
                        holder.rankIndexView.setBackgroundResource(R.drawable.icon_book_index1);
                        break;
                    case 1:
                        holder.rankIndexView.setBackgroundResource(R.drawable.icon_book_index2);
                        break;
                    case 2:
                        holder.rankIndexView.setBackgroundResource(R.drawable.icon_book_index3);
                        break;
                    default:
                        holder.rankIndexView.setBackgroundResource(R.drawable.icon_book_indexn);
                        break;
                }
            }
            return view;
        }
    }

}
