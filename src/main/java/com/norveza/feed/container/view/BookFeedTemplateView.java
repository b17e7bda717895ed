/*
 * Shows one book as a tappable card in the feed. createView builds a BookItemBinder, which
 * inflates the row and keeps its view holder, so createView has to run before bindData or
 * onTemplateExposed touch the binder. bindData chooses one book from the module, hands it to the
 * binder, and sets a click listener for that book. Exposure tracking later reads the last bound
 * book back from the binder, so clicks and exposures always refer to the same book.
 */
package com.norveza.feed.container.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.readsdk.util.DeviceUtils;
import com.norveza.controller.main.R;
import com.norveza.feed.container.FeedLayoutUtils;
import com.norveza.feed.container.model.Books;
import com.norveza.feed.container.model.LiteBookshopFeed;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.widget.BaseTemplateView;
import com.norveza.feed.container.view.widget.BooksAdapter;
import com.norveza.support.global.app.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class BookFeedTemplateView extends BaseTemplateView<LiteBookshopFeed> {

    private BookItemBinder itemBinder;
    private View contentView;

    public BookFeedTemplateView(Context context) {
        super(context);

        // The card has only the book row, so the base class's title bar and placeholder are turned
        // off when the view is constructed.
        setTitleBarVisible(false);
        setPlaceHolderVisible(false);
    }

    @Override
    protected View createView(Context context, ViewGroup container) {
        setTemplateBackgroundDrawable(FeedLayoutUtils.createPressedBackground());

        // itemBinder is assigned only here, so bindData and onTemplateExposed depend on createView
        // having run first. Passing attachToRoot as false returns the bare row, which the base
        // class then places itself.
        itemBinder = new BookItemBinder();
        contentView = itemBinder.createView(context, container, false);

        return contentView;
    }

    @Override
    public void bindData(FeedModule<LiteBookshopFeed> module, int position) {
        if (module == null || module.getData() == null) {
            hide();
            return;
        }
        // The module's single book takes priority. When it is null, the first entry of the book
        // list is used instead, so a null book with the list [A, B] binds A. When both are
        // missing, the template hides.
        Books book = module.getData().getBook();
        if (book == null) {
            List<Books> bookList = module.getData().getBooks();
            if (bookList != null && !bookList.isEmpty()) {
                book = bookList.get(0);
            }
        }

        if (book == null) {
            hide();
            return;
        }

        itemBinder.bindBook(book);

        // The lambda needs an effectively final copy of book. Each bind replaces the listener, so
        // a click always opens the book that was bound last.
        Books finalBook = book;
        setOnClickListener(v -> onBookClicked(finalBook, v));
    }

    private void onBookClicked(Books book, View v) {
        if (book != null) {
            // The card holds a single book, so the click is reported at position 0.
            handleBookClick(book, 0);
        }
    }

    @Override
    public void onTemplateExposed(int position) {
        super.onTemplateExposed(position);

        if (module != null && itemBinder != null) {
            // This reports the binder's last bound book at position 0. It is null when no bind has
            // reached bindBook yet.
            trackBookExpose(itemBinder.getBook(), 0);
        }
    }

    /**
     * Owns the row's view holder and the last bound book. createView must come before bindBook,
     * because bindBook writes to itemViews without a null check.
     */
    public static class BookItemBinder {

        private BooksAdapter.BookViewHolder itemViews;

        private Books book;
        private Typeface digitTypeface;

        private int imageWidth, imageHeight;

        public BookItemBinder() {
            // The cover size is computed once per binder, from the medium cell width and its
            // aspect height.
            imageWidth = FeedLayoutUtils.getMediumCellWidth();
            imageHeight = FeedLayoutUtils.getAspectHeight(imageWidth);
        }

        public View createView(Context context, ViewGroup parent, boolean attachToRoot) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_template_feed_book_item, parent,
                    attachToRoot);
            itemViews = new BooksAdapter.BookViewHolder();
            itemViews.coverView = view.findViewById(R.id.tpl_imageview);
            itemViews.bookNameView = view.findViewById(R.id.tpl_book_name);
            itemViews.scoreView = view.findViewById(R.id.tpl_score);
            itemViews.scoreUnitView = view.findViewById(R.id.tpl_score_unit);
            itemViews.scoreLayout = view.findViewById(R.id.tpl_score_layout);
            itemViews.descView = view.findViewById(R.id.tpl_book_desc);
            itemViews.stateInfoView = view.findViewById(R.id.tpl_book_state_info);
            itemViews.tagLayout = view.findViewById(R.id.tpl_book_tag_layout);
            itemViews.rankView = view.findViewById(R.id.tpl_rank_text);

            // The cover is resized only when both sizes are positive; otherwise the layout's own
            // dimensions stay.
            if (imageHeight > 0 && imageWidth > 0) {
                itemViews.coverView.getLayoutParams().height = imageHeight;
                itemViews.coverView.getLayoutParams().width = imageWidth;
            }

            return view;
        }

        public void bindBook(Books book) {
            // A null book returns before anything changes, so the previous book and the view
            // contents remain.
            if (book == null) {
                return;
            }

            this.book = book;
            // The image URL is used when it is non-empty; otherwise the cover URL is used.
            itemViews.coverView.setImageUrl(!TextUtils.isEmpty(book.getImgUrl()) ? book.getImgUrl() : book.getCoverUrl());
            itemViews.bookNameView.setText(book.getBookName());
            // A right label type of "1" shows the score, "2" shows the rank, "0" hides the score
            // area, and any other value leaves those views as the previous bind left them. With no
            // label type, the else branch applies the same score rules as "1".
            if (!TextUtils.isEmpty(book.getRightLabelType())) {
                switch (book.getRightLabelType()) {
                    case "1":
                        if (TextUtils.isEmpty(book.getScore())) {
                            itemViews.scoreLayout.setVisibility(View.GONE);
                        } else {
                            itemViews.scoreLayout.setVisibility(View.VISIBLE);
                            itemViews.scoreView.setVisibility(View.VISIBLE);
                            itemViews.scoreUnitView.setVisibility(View.VISIBLE);
                            itemViews.rankView.setVisibility(View.GONE);
                            itemViews.scoreView.setText(book.getScore());
                            itemViews.scoreView.setTypeface(getDigitTypeface());
                        }
                        break;
                    case "2":
                        if (!TextUtils.isEmpty(book.getRank())) {
                            // Ranks are compared as strings. "1", "2" and "3" get the first color
                            // and every other value gets the second, so "01" or "4" take the
                            // second color.
                            if (TextUtils.equals("1", book.getRank()) || TextUtils.equals("2", book.getRank()) || TextUtils.equals("3", book.getRank())) {
                                itemViews.rankView.setTextColor(Color.parseColor("#FFFF5C33"));
                            } else {
                                itemViews.rankView.setTextColor(Color.parseColor("#FF666666"));
                            }
                            itemViews.rankView.setVisibility(View.VISIBLE);
                            itemViews.rankView.setText(book.getRank());
                            // The rank case hides the score text and its unit but does not set
                            // scoreLayout's visibility. That visibility therefore stays as a
                            // previous bind left it.
                            itemViews.scoreView.setVisibility(View.GONE);
                            itemViews.scoreUnitView.setVisibility(View.GONE);
                        }
                        break;
                    case "0":
                        itemViews.scoreLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            } else {
                if (TextUtils.isEmpty(book.getScore())) {
                    itemViews.scoreLayout.setVisibility(View.GONE);
                } else {
                    itemViews.scoreLayout.setVisibility(View.VISIBLE);
                    itemViews.scoreView.setVisibility(View.VISIBLE);
                    itemViews.scoreUnitView.setVisibility(View.VISIBLE);
                    itemViews.rankView.setVisibility(View.GONE);
                    itemViews.scoreView.setText(book.getScore());
                    itemViews.scoreView.setTypeface(getDigitTypeface());
                }
            }
            itemViews.descView.setText(book.getDesc());
            itemViews.stateInfoView.setText(book.getDisplayInfo());
            // Old tags are removed before each bind, so rebinding the same row never adds more
            // tags.
            itemViews.tagLayout.removeAllViews();
            // When isShowTag is "1", at most the first two tags are shown, so [a, b, c] shows a
            // and b. When it is "0", the class name becomes the only tag. Any other value shows no
            // tags.
            if (TextUtils.equals("1", book.getIsShowTag())) {
                List<String> tags = book.getTags();
                if (tags != null && tags.size() > 0) {
                    addTagViews(tags.size() > 2 ? tags.subList(0, 2) : tags);
                }
            } else if (TextUtils.equals("0", book.getIsShowTag())) {
                String className = book.getClassName();
                if (!TextUtils.isEmpty(className)) {
                    List<String> tags = new ArrayList<>();
                    tags.add(className);
                    addTagViews(tags);
                }
            }
        }

        /**
         * Builds one new single-line TextView per string, using the application context. Each has
         * 5 dp of horizontal padding, 2 px of vertical padding, a text size of 10, and an 8 dp
         * left margin, and is appended to tagLayout in list order.
         */
        private void addTagViews(List<String> tagStrList) {
            for (int i = 0; i < tagStrList.size(); i++) {
                String title = tagStrList.get(i);
                TextView tvTag = new TextView(AppContextHolder.getApplication());
                tvTag.setLines(1);
                tvTag.setText(title);
                tvTag.setPadding(DeviceUtils.dip2px(AppContextHolder.getApplication(), 5.0f), 2, DeviceUtils.dip2px(AppContextHolder.getApplication(), 5.0f), 2);
                tvTag.setBackgroundResource(R.drawable.common_rec_frame_shape);
                tvTag.setGravity(Gravity.CENTER);
                tvTag.setTextSize(10.0f);
                tvTag.setTextColor(Color.parseColor("#FF999999"));
                LinearLayout.LayoutParams lilp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lilp.setMargins(DeviceUtils.dip2px(AppContextHolder.getApplication(), 8.0f), 0, 0, 0);
                tvTag.setLayoutParams(lilp);
                itemViews.tagLayout.addView(tvTag);
            }
        }

        public Books getBook() {
            return book;
        }

        /**
         * The font is loaded from assets on first use and then cached per binder. If loading
         * throws, Typeface.DEFAULT is cached instead, so a failed load is not retried.
         */
        protected Typeface getDigitTypeface() {
            if (digitTypeface == null) {
                try {
                    digitTypeface = Typeface.createFromAsset(
                            AppContextHolder.getApplication().getAssets(),
                            "fonts/AlibabaSans102-Bd.otf");
                } catch (Throwable throwable) {
                    digitTypeface = Typeface.DEFAULT;
                }
            }
            return digitTypeface;
        }
    }


}
