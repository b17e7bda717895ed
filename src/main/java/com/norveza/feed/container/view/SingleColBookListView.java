/*
 * Renders a feed module's books as a single vertical column, one inflated row per book with cover,
 * name, author, description, an optional display-info label and an optional score. createView
 * builds an AdapterLinearLayout around a SingleColBookAdapter, and bindData later hands that
 * adapter the module's books and posts a refresh. The adapter field is shared by the click
 * handler, getBook and getItemViewContainer, so all of them read the list most recently passed to
 * setData. A click resolves its row position to a Books entry and passes it to handleBookClick.
 */
package com.norveza.feed.container.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.AdapterLinearLayout;
import com.norveza.controller.main.R;
import com.norveza.feed.container.FeedLayoutUtils;
import com.norveza.feed.container.model.Books;
import com.norveza.feed.container.model.LiteSingleColBookList;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.widget.BaseTemplateView;
import com.norveza.feed.container.view.widget.BooksAdapter;
import com.norveza.feed.container.view.widget.BooksAdapter.BookViewHolder;

public class SingleColBookListView extends BaseTemplateView<LiteSingleColBookList> {

    private AdapterLinearLayout bookListLayout;

    private SingleColBookAdapter bookAdapter;

    public SingleColBookListView(Context context) {
        super(context);
        // 开启曝光统计
        setExposeItemEnabled(true);
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        // Horizontal margin is zero here because each row pads itself on both sides with
        // FeedLayoutUtils.getHorizontalMargin in getView.
        setHorizontalMargin(0,0);
        setTitleBarBottomMargin(DisplayUtils.dip2px(context, 5f));
        setVerticalMargin(0,DisplayUtils.dip2px(context, 6f));

        // The adapter is created here and nowhere else, and bindData dereferences it without a
        // null check, so createView must run before any bind.
        bookAdapter = new SingleColBookAdapter(context);
        bookListLayout = new AdapterLinearLayout(context);
        bookListLayout.setOrientation(LinearLayout.VERTICAL);
        bookListLayout.setAdapter(bookAdapter);
        setItemClickListener(bookListLayout);
        return bookListLayout;
    }

    @Override
    public void bindData(FeedModule<LiteSingleColBookList> feedModule, int count) {
        // A null module, null data, null list or empty list hides the view instead of binding; the
        // title bar and adapter then keep whatever they held before.
        if (feedModule == null
                || feedModule.getData() == null
                || feedModule.getData().getBooks() == null
                || feedModule.getData().getBooks().isEmpty()) {
            hide();
        } else {
            setTitleBar(feedModule.getData().getTitleBar());
            bookAdapter.setData(feedModule.getData().getBooks());
            // The refresh goes through the view's message queue, so notifyDataSetChanged runs on
            // the UI thread after this bind has returned.
            post(this::refreshAdapter);
        }
    }

    private void refreshAdapter() {
        bookAdapter.notifyDataSetChanged();
    }

    private void setItemClickListener(AdapterLinearLayout bookListView) {
        bookListView
                .setOnItemClickListener((parent, v, position) -> onItemClick(parent, v, position));
    }


    private void onItemClick(AdapterLinearLayout parent, View v, int position) {
        // The position comes from the layout's own click callback and indexes the list the adapter
        // was last given; the cast assumes that list holds Books.
        Books books = (Books) bookAdapter.getItem(position);
        handleBookClick(books, position);
    }

    @Override
    protected ViewGroup getItemViewContainer() {
        return bookListLayout;
    }

    @Override
    protected Books getBook(int index) {
        return bookAdapter.getBook(index);
    }

    private static class SingleColBookAdapter extends BooksAdapter {

        public SingleColBookAdapter(Context context) {
            super(context, 3);
            // Cover size is computed once per adapter, width from the medium cell width and height
            // derived from it, then applied to every newly inflated row.
            itemWidth = FeedLayoutUtils.getMediumCellWidth();
            itemHeight = FeedLayoutUtils.getAspectHeight(itemWidth);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled: a null view inflates a new row and stores a BookViewHolder as its
            // tag, while a reused view goes straight to the tag lookup below.
            BookViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_template_single_col_book_item, viewGroup, false);
                view.setBackground(FeedLayoutUtils.createPressedBackground());
                // 设置书本左右边距
                view.setPadding(FeedLayoutUtils.getHorizontalMargin(), view.getPaddingTop(),
                        FeedLayoutUtils.getHorizontalMargin(), view.getPaddingBottom());

                holder = new BookViewHolder();
                holder.coverView = view.findViewById(R.id.tpl_imageview);
                holder.bookNameView = view.findViewById(R.id.tpl_book_name);
                holder.scoreView = view.findViewById(R.id.tpl_score);
                holder.scoreLayout = view.findViewById(R.id.tpl_score_layout);
                holder.descView = view.findViewById(R.id.tpl_book_desc);
                holder.authorView = view.findViewById(R.id.tpl_book_author);
                holder.hotNameView = view.findViewById(R.id.tpl_hot_name);

                // Zero or negative sizes leave the cover at its layout-file dimensions.
                if (itemHeight > 0 && itemWidth > 0) {
                    holder.coverView.getLayoutParams().height = itemHeight;
                    holder.coverView.getLayoutParams().width = itemWidth;
                }
                view.setTag(holder);
            }
            Object tag = view.getTag();
            // A view whose tag is not a BookViewHolder is returned without binding.
            if (tag instanceof BookViewHolder) {
                holder = (BookViewHolder) tag;
                Books books = getBook(i);
                // A null book returns the row as is, so a recycled row keeps the content of the
                // book it showed before.
                if (books == null) {
                    return view;
                }
                holder.coverView.setImageUrl(books.getImgUrl());
                holder.bookNameView.setText(books.getBookName());
                holder.authorView.setText(books.getAuthorName());
                holder.descView.setText(books.getDesc());
                // Both optional fields set visibility in each branch, so a reused row cannot keep
                // a stale label; for example a row that showed score "8.5" and is rebound to a
                // book with an empty score hides the whole score layout.
                if (!TextUtils.isEmpty(books.getDisplayInfo())) {
                    holder.hotNameView.setVisibility(View.VISIBLE);
                    holder.hotNameView.setText(books.getDisplayInfo());
                } else {
                    holder.hotNameView.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(books.getScore())) {
                    holder.scoreLayout.setVisibility(View.GONE);
                } else {
                    holder.scoreLayout.setVisibility(View.VISIBLE);
                    holder.scoreView.setText(books.getScore());
                    holder.scoreView.setTypeface(getDigitTypeface());
                }
            }
            return view;
        }

    }

}
