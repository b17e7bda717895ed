/*
 * Holds a list of Books for a ListView-style adapter and exposes at most maxCount of them, leaving
 * view creation to subclasses. setData swaps the list and notifies observers, and getBook returns
 * null for any out-of-range position. A digit typeface is loaded once per adapter. BookViewHolder
 * is a plain bag of optional view references for the book layouts that subclasses inflate.
 */
package com.norveza.feed.container.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.feed.container.model.Books;

import java.util.List;

public abstract class BooksAdapter extends BaseAdapter {

    protected int itemWidth;
    protected int itemHeight;
    private List<Books> books;
    private final Context context;
    private Typeface digitTypeface;
    /**
     * The default 3 is always replaced by the constructor argument.
     */
    private int maxCount = 3;

    public BooksAdapter(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }
    public Context getContext() {
        return context;
    }

    public void setData(List<Books> data) {
        // Compared by reference, so passing the same list again after changing its contents does
        // not notify.
        if (books != data) {
            this.books = data;
            notifyDataSetChanged();
        }
    }

    public Books getBook(int position) {
        // Bounds-checked, unlike getItem, so callers can ask for any position.
        if (books != null && position >= 0 && position <= books.size() - 1) {
            return books.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Capped at maxCount: 5 books with maxCount 3 give a count of 3, and a null list counts as
        // 0.
        return books != null ? Math.min(maxCount,books.size()) : 0;
    }

    @Override
    public Object getItem(int position) {
        return books != null ? books.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    protected Typeface getDigitTypeface() {
        if (digitTypeface == null) {
            // Loaded lazily with a Typeface.DEFAULT fallback on any failure, and cached per
            // adapter instance.
            try {
                digitTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/AlibabaSans102-Bd.otf");
            } catch (Throwable ignored) {
                digitTypeface = Typeface.DEFAULT;
            }
        }
        return digitTypeface;
    }

    /**
     * Each field stays null unless a subclass's layout contains the matching view.
     */
    public static class BookViewHolder {
        public BookCoverView cover;
        public TextView title;
        public TextView subtitle;
        public TextView category;
        public TextView wordCount;
        public TextView author;
        public TextView status;
        public TextView rank;
        public LinearLayout tagLayout;
        public TextView tagView;
        public TextView tagView2;
        public TextView tagView3;
        public LinearLayout bottomLayout;
        public TextView price;
        public TextView discount;
        public ImageView badge;
        public BookCoverView coverView;
        public TextView bookNameView;
        public TextView nameView;
        public TextView nameText;
        public TextView aliasView;
        public TextView authorView;
        public TextView classNameView;
        public TextView classText;
        public TextView descView;
        public TextView hotNameView;
        public TextView displayInfoView;
        public TextView stateInfoView;
        public View scoreLayout;
        public TextView scoreView;
        public TextView scoreUnitView;
        public TextView rankView;
        public TextView rankTextView;
        public TextView rankIndexView;
        public TextView rankNumText;
        public ImageView rankIconView;
        public TextView addBookshelfView;
        public View readBookView;
    }
}
