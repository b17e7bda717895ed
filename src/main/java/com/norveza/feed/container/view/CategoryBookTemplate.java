/*
 * Shows a feed module as a row of category chips above one featured book and a four-column grid of
 * further books from the selected category. bindData works out the selected category from the
 * data's default-checked flags, then calls showCategory. showCategory puts that category's first
 * book in the featured view and the remaining books in the grid. Tapping a chip goes through
 * selectCategory, which shows that category and rewrites the flags, so a later rebind of the same
 * data returns to it. Book clicks and exposures are reported together with the selected category's
 * name. The featured book counts as position 0, and grid books are shifted up by one.
 */
package com.norveza.feed.container.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.drawable.DrawableFactory;
import com.norveza.android.ui.recyclerview.BaseRecyclerAdapter;
import com.norveza.android.ui.recyclerview.SQRecyclerView;
import com.norveza.controller.main.R;
import com.norveza.feed.container.FeedLayoutUtils;
import com.norveza.feed.container.model.Books;
import com.norveza.feed.container.model.LiteCategoryBook;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.track.FeedTrackReporter;
import com.norveza.feed.container.view.widget.BaseTemplateView;
import com.norveza.feed.container.view.widget.BookCoverView;
import com.norveza.feed.container.view.widget.BooksAdapter;

import java.util.List;

public class CategoryBookTemplate extends BaseTemplateView<LiteCategoryBook> {
    private BookGridAdapter bookAdapter;
    private SQRecyclerView bookRecyclerView;
    private CategoryAdapter categoryAdapter;
    /**
     * Builds and binds the featured book's view. It is also asked for the featured book on click
     * and on exposure.
     */
    private BookFeedTemplateView.BookItemBinder featuredBookView;
    /**
     * The featured book's view, inserted into the inflated layout in createView and shown or
     * hidden by showCategory.
     */
    private View featuredView;

    public CategoryBookTemplate(Context context) {
        super(context);
        // Turns on per-item exposure. getItemViewContainer and getBook below supply the grid
        // and its books for it.
        setExposeItemEnabled(true);
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        bookAdapter = new BookGridAdapter(context, 8);
        categoryAdapter = new CategoryAdapter(context);
        featuredBookView = new BookFeedTemplateView.BookItemBinder();

        View view = LayoutInflater.from(context).inflate(R.layout.view_template_category_book, parent, false);
        bookRecyclerView = view.findViewById(R.id.tpl_category_book_gridview);
        bookRecyclerView.setHorizontalSpacing(DisplayUtils.dip2px(context, 18));
        bookRecyclerView.setVerticalSpacing(DisplayUtils.dip2px(context, 16));
        // Lays the grid out in four columns, with 18dp between columns and 16dp between rows.
        bookRecyclerView.setColumnSize(4);
        bookRecyclerView.setAdapter(bookAdapter);

        // The featured view is built without being attached, given a pressed-state background, and
        // then inserted as the second child of the inflated root. This cast requires the layout's
        // root to be a ViewGroup.
        featuredView = featuredBookView.createView(context, parent, false);
        featuredView.setBackground(FeedLayoutUtils.createPressedBackground());
        ((ViewGroup) view).addView(featuredView, 1);

        SQRecyclerView categoryRecyclerView = view.findViewById(R.id.tpl_category_list);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        categoryRecyclerView.setAdapter(categoryAdapter);

        categoryAdapter.setItemClickListener(this::onCategoryItemClick);
        bookAdapter.setItemClickListener(this::onBookItemClick);

        featuredView.setOnClickListener(this::onCoverClick);
        return view;
    }

    private boolean onCategoryItemClick(RecyclerView.ViewHolder viewHolder, int position) {
        selectCategory(position);
        return false;
    }

    private boolean onBookItemClick(RecyclerView.ViewHolder viewHolder, int position) {
        Books book = (Books) bookAdapter.getItem(position);
        if (book != null) {
            // The featured book takes position 0, so grid positions are shifted by one. Grid item
            // 0 is the category's second book and is reported as position 1.
            handleBookClick(book, position + 1);
        }
        return true;
    }

    private void onCoverClick(View view) {
        Books book = featuredBookView.getBook();
        handleBookClick(book, 0);
    }

    @Override
    public void bindData(FeedModule<LiteCategoryBook> item, int position) {
        // Missing data, or a missing or empty category list, hides the template.
        if (item == null || item.getData() == null || item.getData().getCategories() == null || item.getData().getCategories().isEmpty()) {
            hide();
            return;
        }
        setTitleBar(item.getData().getTitleBar());
        List<LiteCategoryBook.Categories> categories = item.getData().getCategories();
        // Resetting to -1 makes setData derive the selection again from the default-checked flags,
        // instead of keeping the index from an earlier binding.
        categoryAdapter.setSelectedPosition(-1);
        categoryAdapter.setData(categories);
        // Rebinding takes the selection from the default-checked flags, which mirror the last
        // choice made on this data.
        showCategory(categoryAdapter.getSelectedCategory());
    }

    private void selectCategory(int position) {
        // Tapping the chip that is already selected does nothing.
        if (categoryAdapter.getSelectedPosition() == position) {
            return;
        }
        // The index is stored before the chips are refreshed, so onBindViewHolder draws the new
        // chip as selected and showCategory reads the new category.
        categoryAdapter.setSelectedPosition(position);
        categoryAdapter.notifyDataSetChanged();
        showCategory(categoryAdapter.getSelectedCategory());

        // The flags are written back into the bound data so that bindData, which resets the
        // selection, restores this choice. For example, tapping chip 2 of three leaves the flags
        // as false, false, true.
        List<LiteCategoryBook.Categories> categories = module.getData().getCategories();
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                categories.get(i).setDefaultChecked(position == i);
            }
        }
    }

    private void showCategory(LiteCategoryBook.Categories categories) {
        if (categories == null) {
            return;
        }
        List<Books> books = categories.getBooks();
        // If the list is empty, the featured view is hidden and the grid is cleared.
        if (books.size() > 0) {
            featuredView.setVisibility(View.VISIBLE);
            // The first book is featured on its own, the rest fill the grid.
            featuredBookView.bindBook(books.get(0));
            // subList(1, size) is a view over the category's list. With five books, books[0] is
            // featured and books[1..4] fill the grid. A category with one book leaves the grid
            // empty.
            bookAdapter.setData(books.subList(1, books.size()));

            // The grid refresh is posted to the view's message queue, so it runs after this call
            // returns. Exposure is checked 500 ms later, and only when there are books.
            post(this::notifyBooksChanged);
            postDelayed(this::exposeVisibleItems, 500);
        } else {
            featuredView.setVisibility(View.GONE);
            bookAdapter.setData(books);
            post(this::notifyBooksChanged);
        }
    }

    private void notifyBooksChanged() {
        bookAdapter.notifyDataSetChanged();
    }

    @Override
    protected void exposeVisibleItems() {
        // The featured book is passed as position -1, which trackBookExpose reports as 0. The
        // grid's items are handled by the base class.
        if (isViewVisible(featuredView)) {
            trackBookExpose(featuredBookView.getBook(), -1);
        }
        super.exposeVisibleItems();
    }

    @Override
    protected ViewGroup getItemViewContainer() {
        // These two overrides let the base exposure logic walk the grid's item views and map each
        // grid position to its book.
        return bookRecyclerView;
    }

    @Override
    protected Books getBook(int position) {
        // Returns the grid's book at this position, which is books[position + 1] of the selected
        // category.
        return (Books) bookAdapter.getItem(position);
    }

    @Override
    protected void trackBookExpose(Books book, int position) {
        // The book's exposed flag is set before reporting, so each book object reports exposure at
        // most once, even across repeated checks or rebinds of the same data.
        if (book == null || book.hasExposed()) {
            return;
        }
        book.setHasExposed(true);
        LiteCategoryBook.Categories category = categoryAdapter.getSelectedCategory();
        FeedTrackReporter.trackBookExpose(module.getChannel(), module.getPageKey(),
                module.getModuleId(), module.getModuleName(),
                category != null ? category.getCategoryName() : "",
                position+1, book, null);
        Log.d("CategoryBookTemplate", "onItemExposed, position: " + position
                + ", template: " + getClass().getSimpleName() + ", bookName: " + book.getBookName());
    }

    @Override
    protected void trackBookClick(Books book, int position) {
        if (book == null) {
            return;
        }
        LiteCategoryBook.Categories category = categoryAdapter.getSelectedCategory();
        FeedTrackReporter.trackBookClick(module.getChannel(), module.getPageKey(),
                module.getModuleId(), module.getModuleName(),
                category != null ? category.getCategoryName() : "",
                position, book, null);
    }

    /**
     * Extends the widget package's BaseRecyclerAdapter, which is a different class from the
     * imported BaseRecyclerAdapter that CategoryAdapter uses. That is why the name is fully
     * qualified.
     */
    private static class BookGridAdapter extends com.norveza.feed.container.view.widget.BaseRecyclerAdapter {
        public BookGridAdapter(Context context, int limit) {
            super(context, limit);
        }

        public void setData(List<Books> books) {
            initData(books);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_template_four_col_book_item, parent, false);
            // Grid tiles hide the score view from the shared four-column item layout.
            view.findViewById(R.id.tpl_score).setVisibility(View.GONE);
            BooksAdapter.BookViewHolder holder = new BooksAdapter.BookViewHolder();
            holder.coverView = view.findViewById(R.id.tpl_imageview);
            holder.nameView = view.findViewById(R.id.tpl_book_name);
            // The cover is resized to the adapter's item size only when both dimensions are
            // positive. Otherwise it keeps the layout's size.
            if (itemHeight > 0 && itemWidth > 0) {
                holder.coverView.getLayoutParams().height = itemHeight;
                holder.coverView.getLayoutParams().width = itemWidth;
            }
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindItemView(View view, int position) {
            Object object = view.getTag();
            // Nothing is drawn for a view without a book holder or for a position without a book.
            if (!(object instanceof BooksAdapter.BookViewHolder)) {
                return;
            }
            Books book = (Books) getItem(position);
            if (book == null) {
                return;
            }
            BooksAdapter.BookViewHolder holder = (BooksAdapter.BookViewHolder) object;
            holder.coverView.setImageUrl(book.getImgUrl());
            holder.nameView.setText(book.getBookName());
        }
    }

    private static class CategoryAdapter extends BaseRecyclerAdapter<LiteCategoryBook.Categories, RecyclerView.ViewHolder> {
        /**
         * -1 means no selection has been derived yet. setData and getSelectedCategory both replace
         * it with a real index.
         */
        private int selectedPosition = -1;
        public CategoryAdapter(Context context) {
            super(context);
        }

        public void setData(List<LiteCategoryBook.Categories> data) {
            if (data == null) {
                return;
            }
            // Only while no category is selected: picks the first default-checked category, or 0
            // if none is flagged.
            if (selectedPosition < 0) {
                selectedPosition = 0;
                for (int i = 0; i < data.size(); i++) {
                    LiteCategoryBook.Categories category = data.get(i);
                    if (category.getDefaultChecked()) {
                        selectedPosition = i;
                        break;
                    }
                }
            }
            initData(data);
        }

        /**
         * This setter does not refresh the chips. selectCategory calls notifyDataSetChanged
         * itself.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public LiteCategoryBook.Categories getSelectedCategory() {
            // Clamp the selection into the current item range.
            if (selectedPosition < 0) {
                selectedPosition = 0;
            } else if (selectedPosition >= getItemCount()) {
                selectedPosition = getItemCount() - 1;
            }
            // Clamping also rewrites selectedPosition. With three items, 5 becomes 2. With no
            // items, either branch leaves an index outside the range, so null is returned.
            if (selectedPosition < 0 || selectedPosition >= getItemCount()) {
                return null;
            }
            return getItem(selectedPosition);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The chips are built in code, so every holder gets the same plain TextView setup.
            return new CategoryViewHolder(mContext);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            LiteCategoryBook.Categories categories = getItem(position);
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            // Only the chip whose position equals selectedPosition is drawn as selected.
            viewHolder.bindCategory(categories, selectedPosition == position);
        }
    }

    private static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private final TextView textView;
        private final Drawable selectedBackground;
        private final Drawable normalBackground;

        public CategoryViewHolder(Context context) {
            // The item view is a TextView created in code: 72dp wide, full height, with an 8dp
            // right margin.
            super(new TextView(context));
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(DisplayUtils.dip2px(context, 72),
                    ViewGroup.MarginLayoutParams.MATCH_PARENT);
            params.rightMargin = DisplayUtils.dip2px(context, 8);
            this.context = context;
            textView = (TextView) this.itemView;
            textView.setLayoutParams(params);
            textView.setTextSize(12);
            textView.setGravity(Gravity.CENTER);
            // Both backgrounds are built once per holder, and bindCategory only swaps between
            // them.
            selectedBackground = createRoundDrawable(0xFF23B383);
            normalBackground = createRoundDrawable(0xFFF2F2F2);
        }

        public void bindCategory(LiteCategoryBook.Categories categories, boolean selected) {
            textView.setText(categories.getCategoryName());
            textView.setTextColor(selected ? 0xFFFFFFFF : 0xFF666666);
            textView.setBackground(selected ? selectedBackground : normalBackground);
        }

        private Drawable createRoundDrawable(int color) {
            // Rounds all four corners with a 27dp radius.
            int radius = DisplayUtils.dip2px(context, 27);
            return DrawableFactory.createRoundRectDrawable(radius, radius, radius, radius, color);
        }
    }
}
