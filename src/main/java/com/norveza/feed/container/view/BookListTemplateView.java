/*
 * Shows a titled grid of books in four columns. createView builds the adapter and an
 * SQRecyclerView and registers the item click callback. bindData hides the template when there are
 * no books; otherwise it sets the title bar, passes the display style and the books to the
 * adapter, and posts a refresh. Item exposure is switched on in the constructor, and
 * getItemViewContainer and getBook give the base class the grid and a position-to-book lookup.
 */
package com.norveza.feed.container.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.recyclerview.SQRecyclerView;
import com.norveza.controller.main.R;
import com.norveza.feed.container.model.Books;
import com.norveza.feed.container.model.LiteBookshopBookList;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.widget.BaseRecyclerAdapter;
import com.norveza.feed.container.view.widget.BaseTemplateView;
import com.norveza.feed.container.view.widget.BooksAdapter;

import java.util.List;

/**
 * 四列的书列表显示模板。
 */
public class BookListTemplateView extends BaseTemplateView<LiteBookshopBookList> {

    private BookListAdapter adapter;
    private SQRecyclerView recyclerView;

    public BookListTemplateView(Context context) {
        super(context);

        setExposeItemEnabled(true);
    }

    @Override
    protected View createView(Context context, ViewGroup container) {
        adapter = new BookListAdapter(context, 8);
        setVerticalMargin(0, DisplayUtils.dip2px(context, 20f));

        recyclerView = new SQRecyclerView(context);
        recyclerView.setColumnSize(4);
        recyclerView.setHorizontalSpacing(DisplayUtils.dip2px(context, 18f));
        recyclerView.setVerticalSpacing(DisplayUtils.dip2px(context, 16f));
        recyclerView.setAdapter(adapter);

        // This has to follow the adapter's creation, because it registers the listener on that
        // adapter.
        bindAdapterCallback();

        return recyclerView;
    }

    @Override
    public void bindData(FeedModule<LiteBookshopBookList> module, int position) {
        if (module == null || module.getData() == null || module.getData().getBooks() == null
                || module.getData().getBooks().isEmpty()) {
            hide();
            return;
        }

        setTitleBar(module.getData().getTitleBar());
        // The display style is set before the data, and both are set before the posted notify, so
        // the rebound items already see the new style.
        adapter.setDisplayType(module.getData().getDisplayStyle());
        adapter.setData(module.getData().getBooks());

        // The notify is posted to the view's message queue, so it runs after bindData returns
        // rather than during the bind.
        post(this::notifyAdapter);
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void bindAdapterCallback() {
        adapter.setItemClickListener(this::onBookItemExposed);
    }

    /**
     * This is registered as the adapter's item click listener. It opens the book at the clicked
     * position when one exists, and returns true either way.
     */
    private boolean onBookItemExposed(RecyclerView.ViewHolder viewHolder, int position) {
        Books book = (Books) adapter.getItem(position);
        if (book != null) {
            handleBookClick(book, position);
        }
        return true;
    }

    @Override
    protected ViewGroup getItemViewContainer() {
        return recyclerView;
    }

    @Override
    protected Books getBook(int position) {
        // Uses the same adapter lookup as the click handler, so a tracked position and a clicked
        // position resolve to the same book.
        return (Books) adapter.getItem(position);
    }

    private static class BookListAdapter extends BaseRecyclerAdapter {

        public BookListAdapter(Context context, int countPerRaw) {
            super(context, countPerRaw);
        }

        public void setData(List<Books> books) {
            initData(books);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // One four-column cell is inflated per call. Its holder collects the cover, the name,
            // the class-name slot and the score views.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_template_four_col_book_item, parent,
                    false);
            BooksAdapter.BookViewHolder viewHolder = new BooksAdapter.BookViewHolder();
            viewHolder.coverView = view.findViewById(R.id.tpl_imageview);
            viewHolder.bookNameView = view.findViewById(R.id.tpl_book_name);
            viewHolder.classNameView = view.findViewById(R.id.tpl_class_name);
            viewHolder.scoreView = view.findViewById(R.id.tpl_score);
            viewHolder.scoreLayout = view.findViewById(R.id.tpl_score_layout);

            // itemWidth and itemHeight come from the base adapter, and they are applied to the
            // cover only when both are positive.
            if (itemHeight > 0 && itemWidth > 0) {
                viewHolder.coverView.getLayoutParams().height = itemHeight;
                viewHolder.coverView.getLayoutParams().width = itemWidth;
            }

            // The holder is stored in the view's tag. bindItemView returns early for any view
            // whose tag is not a BookViewHolder.
            view.setTag(viewHolder);

            return view;
        }

        @Override
        public void bindItemView(View convertView, int position) {
            Object tagObject = convertView.getTag();
            if (!(tagObject instanceof BooksAdapter.BookViewHolder)) {
                return;
            }

            Books book = (Books) getItem(position);
            if (book == null) {
                return;
            }

            int displayStyle = getDisplayType();
            BooksAdapter.BookViewHolder itemHolder = (BooksAdapter.BookViewHolder) tagObject;
            if (itemHolder != null) {
                itemHolder.bookNameView.setText(book.getBookName());
                // In this grid the cover uses only the image URL; unlike the feed card, it has no
                // fallback to the cover URL.
                itemHolder.coverView.setImageUrl(book.getImgUrl());
                String displayInfo = book.getDisplayInfo();
                // Display style 1 or 3 puts the display info in the class-name slot and hides the
                // score. Style 2 hides that slot and shows the score, using "9.0" when the score
                // is empty. Any other style hides both.
                if (displayStyle == 3 || displayStyle == 1) {
                    itemHolder.classNameView.setText(displayInfo);
                    itemHolder.classNameView.setVisibility(View.VISIBLE);
                    itemHolder.scoreLayout.setVisibility(View.GONE);
                } else if (displayStyle == 2) {
                    itemHolder.classNameView.setVisibility(View.GONE);
                    itemHolder.scoreLayout.setVisibility(View.VISIBLE);
                    String score = book.getScore();
                    itemHolder.scoreView.setText(TextUtils.isEmpty(score) ? "9.0" : score);
                    itemHolder.scoreView.setTypeface(getDigitTypeface());
                } else {

                    itemHolder.classNameView.setVisibility(View.GONE);
                    itemHolder.scoreLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
