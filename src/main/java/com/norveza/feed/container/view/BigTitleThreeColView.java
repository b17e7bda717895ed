/*
 * Renders a three-column book grid under a big title bar with a left icon and two side lines, on
 * the head_green background. It reuses ThreeColBookListView's ThreeColBookAdapter with white
 * titles and class names turned off. bindData hides the view when there are no books, fills or
 * clears the title bar, hands the books to the adapter and posts the refresh onto the view's
 * message queue. Item clicks and getBook both read books from that one adapter, and
 * getItemViewContainer returns the grid, for the per-item exposure turned on in the constructor.
 */
package com.norveza.feed.container.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.NorvezaNetImageView;
import com.norveza.android.ui.recyclerview.SQRecyclerView;
import com.norveza.controller.main.R;
import com.norveza.feed.container.model.Books;
import com.norveza.feed.container.model.LiteBigTitleThreeColBookList;
import com.norveza.feed.container.model.TitleBar;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.widget.BaseTemplateView;

/**
 * 带标题的三列布局
 *
 */
public class BigTitleThreeColView extends BaseTemplateView<LiteBigTitleThreeColBookList> {

    private TextView titleText;
    private NorvezaNetImageView leftIconView;

    private View leftLine;
    private View rightLine;
    private SQRecyclerView bookGrid;
    private ThreeColBookListView.ThreeColBookAdapter bookAdapter;

    public BigTitleThreeColView(Context context) {
        super(context);
        // Turns on per-item exposure, for which this class supplies getItemViewContainer and
        // getBook.
        setExposeItemEnabled(true);
        setTitleBarVisible(false);
        setPlaceHolderVisible(false);
        setBackgroundResource(R.color.head_green);
    }

    @Override
    protected View createView(final Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_template_bigtitle_three_col_book, parent, false);
        bookGrid = view.findViewById(R.id.tpl_three_col_gridview);
        //设置间隔
        bookGrid.setHorizontalSpacing(DisplayUtils.dip2px(context, 28f));
        bookGrid.setColumnSize(3);


        titleText= view.findViewById(R.id.tpl_bigtitle_text);
        leftIconView = view.findViewById(R.id.tpl_bigtitle_lefticon);
        leftLine = view.findViewById(R.id.tpl_bigtitle_left_line);
        rightLine = view.findViewById(R.id.tpl_bigtitle_right_line);

        // The second argument is 3, the same count given to setColumnSize above; keep the two
        // equal when changing the column count.
        bookAdapter = new ThreeColBookListView.ThreeColBookAdapter(context, 3);
        bookAdapter.setTitleColor(Color.WHITE);
        bookAdapter.setShowClassName(false);
        bookGrid.setAdapter(bookAdapter);

        setupItemClick();

        return view;
    }

    @Override
    public void bindData(FeedModule<LiteBigTitleThreeColBookList> moduleHolder, int position) {
        if (moduleHolder == null
                || moduleHolder.getData() == null
                || moduleHolder.getData().getBooks() == null
                || moduleHolder.getData().getBooks().isEmpty()) {
            hide();
            return;
        }

        TitleBar titleBar = moduleHolder.getData().getTitleBar();

        // A title bar shows the icon and both side lines. Without one, all three are hidden, so
        // the visibility follows the data on every bind.
        if (titleBar != null) {
            titleText.setText(titleBar.getTitle());
            leftIconView.setVisibility(View.VISIBLE);
            leftLine.setVisibility(View.VISIBLE);
            rightLine.setVisibility(View.VISIBLE);

            leftIconView.setDefaultImage(R.drawable.icon_tpl_free_title_icon);
            leftIconView.setImageUrl(titleBar.getLeftIcon());
            try {
                // The colour changes only when a theme string is present. If it is absent, the
                // colour from an earlier bind stays on the reused view.
                if (!TextUtils.isEmpty(titleBar.getTitleTheme())) {
                    titleText.setTextColor(Color.parseColor(titleBar.getTitleTheme()));
                }
            } catch (IllegalArgumentException e) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                // The exception is caught so the bind goes on with the previous text colour.
                e.printStackTrace();
            }
        } else {
            // Clears the text without touching its colour, so a themed colour from an earlier bind
            // remains.
            titleText.setText("");
            leftIconView.setVisibility(View.GONE);
            leftLine.setVisibility(View.GONE);
            rightLine.setVisibility(View.GONE);
        }
        bookAdapter.setData(moduleHolder.getData().getBooks());
        // The data is set at once, but notifyDataSetChanged runs later from the view's message
        // queue rather than inside bindData.
        post(this::refreshBooks);
    }

    private void refreshBooks() {
        bookAdapter.notifyDataSetChanged();
    }

    private void setupItemClick() {
        bookAdapter.setItemClickListener(this::onBookItemClick);
    }

    /**
     * Returns true whether or not a book was found, so the click counts as handled even for an
     * empty position.
     */
    private boolean onBookItemClick(RecyclerView.ViewHolder vh, int position) {
        Books book = (Books) bookAdapter.getItem(position);
        if (book != null) {
            handleBookClick(book, position);
        }
        return true;
    }

    @Override
    protected ViewGroup getItemViewContainer() {
        return bookGrid;
    }

    @Override
    protected Books getBook(int position) {
        // Reads from the same adapter as the click handler, so exposure and clicks see the same
        // book at each position.
        return (Books) bookAdapter.getItem(position);
    }
}
