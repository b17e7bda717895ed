/*
 * Shows one recommended book in the list-style recommendation and adds the book's tag labels below
 * its title. bindBook creates one label widget per tag. onLayout places at most two of them in a
 * row and stops before a label would reach 15 dp left of markView. A click opens the book unless
 * it is the book currently being read.
 */
package com.norveza.reader.recommend.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.skin.observer.ISkinView;
import com.norveza.account2.AccountUtil;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.operation.beans.ChapterRecommendInfo;
import com.norveza.y4.BookOpener;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐book
 */
public class RecommendTagBookView extends RecommendBookBaseItem implements ColorBlock.ClickListener, ISkinView {

    /**
     * Label widgets created by bindBook, in tag order; onLayout reads only the first two.
     */
    private List<CategoryTextView> tagViews = new ArrayList<>();

    /**
     * Passes type 2 to the base item and registers the item as its own click listener.
     */
    public RecommendTagBookView(Context context, Reader reader) {
        super(context, 2, reader);
        setClickListener(this);
    }

    @Override
    public void bindBook(MarkInfo markInfo,
                         ChapterRecommendInfo.ChapterRecommendBookInfo book, int position) {
        // The base binding runs first; if the book has no tags, no label widgets are added.
        super.bindBook(markInfo, book, position);
        if (book == null || book.getTag() == null || book.getTag().isEmpty()) {
            return;
        }
        tagViews.clear();
        for (int index = 0; index < book.getTag().size(); index++) {
            CategoryTextView categoryTextView = new CategoryTextView(getContext());
            categoryTextView.setText(book.getTag().get(index));
            addWidget(categoryTextView);
            tagViews.add(categoryTextView);
        }
    }

    @Override
    public void layoutItem(int left, int top, int width, int height, int viewWidth) {

        super.layoutItem(left, top, width, height, viewWidth);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Tags sit 7.5 dp below the title. The first aligns with the title's left edge, and each
        // later tag starts 8 dp after the previous one.
        int tagTop = titleView.getBottom() + dp2px(7.5f);

        // At most two tags are laid out. A tag whose right edge would pass maxRight, 15 dp left of
        // markView, ends the loop, so later tags stay unplaced.
        int size = tagViews.size() > 2 ? 2 : tagViews.size();

        //是否超出范围
        int maxRight = markView.getLeft() - dp2px(15);

        CategoryTextView categoryTextView;
        ColorBlock lastView = titleView;
        for (int index = 0; index < size; index++) {
            categoryTextView = tagViews.get(index);
            if (categoryTextView != null) {
                int tagLeft = 0;
                if (index == 0) {
                    tagLeft = lastView.getLeft();
                } else {
                    tagLeft = lastView.getRight() + dp2px(8);
                }
                // For example, markView at 300 gives maxRight 285, so a 60 px tag starting at 240
                // would end at 300 and is dropped along with the rest.
                if (tagLeft + categoryTextView.getTotalWidth() > maxRight) {
                    break;
                }
                categoryTextView.setBounds(tagLeft, tagTop, categoryTextView.getTotalWidth(), categoryTextView.getTotalHeight());
                lastView = categoryTextView;
            }
        }
    }


    /**
     * Returns the base class's getItemWidth value for this info, which RecommendBookListView adds
     * once per list book.
     */
    public static int measureTagBookHeight(Context context, ChapterRecommendInfo info) {
        return getItemWidth(context, info);
    }

    @Override
    public void onClick(ColorBlock view, MarkInfo markInfo) {
        // Tapping the book already being read shows a toast instead of reopening it. Otherwise it
        // opens the book or its cover page for the current user, with the top class as the pay
        // type. The view's context is cast to Activity; any exception is printed, and the click is
        // still reported.
        try {
            String curBid = bookInfo.getBookId();
            if (TextUtils.equals(bookId, curBid)) {
                ToastHelper.showLongToast(getContext().getResources().getString(R.string.read_current_bok_tip));
                return;
            }
            String userId = AccountUtil.getCurrentUserId();
            String payType = bookInfo.getTopClass();
            BookOpener.openBookOrCoverPage((Activity) view.getContext(), userId, curBid, payType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        reportClick("readingrecom_book_click");
    }

    @Override
    public void onThemeUpdate() {
    }
}
