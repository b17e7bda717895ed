/*
 * Detail variant (type 3) of a recommended book that adds a two-line description and up to three
 * tags, and opens the book when the item is tapped. It reuses the base bind and layout, then
 * places its own widgets relative to the cover and title.
 */
package com.norveza.reader.recommend.view;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.skin.observer.ISkinView;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.account2.AccountUtil;
import com.norveza.operation.beans.ChapterRecommendInfo;
import com.norveza.y4.BookOpener;

public class RecommendBookDetailItem extends RecommendBookBaseItem implements ColorBlock.ClickListener, ISkinView {

    private TextWidget descView;
    private TextWidget tagView;
    private int itemWidth;

    public RecommendBookDetailItem(Context context, Reader reader) {
        super(context, 3, reader);
        descView = new TextWidget(context);
        descView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        descView.setTextSize(13.5f);
        descView.setLetterSpacing(0.125f);
        descView.setLineSpacing(0f, 1.1f);
        descView.setAlpha(80);
        descView.setTextColor(context.getResources().getColor(R.color.read_c10));
        tagView = new TextWidget(context);
        tagView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        tagView.setTextSize(11.5f);
        tagView.setTextColor(context.getResources().getColor(R.color.read_c10));
        // The whole item is its own click listener; the shelf button from the base class keeps its
        // own separate listener.
        setClickListener(this);
    }

    @Override
    public void bindBook(MarkInfo markInfo, ChapterRecommendInfo.ChapterRecommendBookInfo bookInfo, int position) {
        super.bindBook(markInfo, bookInfo, position);
        if (bookInfo == null) return;
        descView.setMaxLines(2);
        descView.setSingleLine(false);
        descView.setText(bookInfo.getDesc());
        String tag = "";
        // Joins at most three tags with "·". Tags A, B, C, D give "A·B·C", and null or empty tags
        // give "".
        if (bookInfo.getTag() != null && !bookInfo.getTag().isEmpty()) {
            int size = Math.min(bookInfo.getTag().size(), 3);
            for (int i = 0; i < size; i++) {
                tag += bookInfo.getTag().get(i);
                if (i < size - 1) {
                    tag += "·";
                }
            }
        }
        tagView.setText(tag);
        addWidget(descView);
        addWidget(tagView);
    }

    @Override
    public void layoutItem(int left, int top, int right, int bottom, int itemWidth) {
        // This class's itemWidth hides the base field, so it is stored here before the base call,
        // which sets its own copy and sends the exposure.
        this.itemWidth = itemWidth;
        super.layoutItem(left, top, right, bottom, itemWidth);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The description starts 13dp right of the cover and 10dp under the title.
        int textLeft = coverView.getRight() + dp2px(13);
        int textRight = itemWidth - textLeft;
        descView.setBounds(textLeft, titleView.getBottom() + dp2px(10), textRight
                , descView.getMeasuredHeight());
        descView.setBounds(textLeft, titleView.getBottom() + dp2px(10), textRight
                , descView.getMeasuredHeight());

        int tagLeft = coverView.getRight() + dp2px(13);
        // The tag line sits at the bottom of the cover and stops 3dp short of the shelf button.
        int tagRight = itemWidth - tagLeft - dp2px(3) - markView.getContentWidth();
        tagView.setBounds(tagLeft, getCoverSize()[1] - tagView.getMeasuredHeight(), tagRight
                , tagView.getMeasuredHeight());
    }

    public static int getItemWidthForLayout(Context context, ChapterRecommendInfo recommendInfo) {
        return getItemWidth(context, recommendInfo);
    }

    /**
     * Overrides the base update with nothing, so theme changes neither recolour the cover nor
     * cancel cover loads for this item.
     */
    @Override
    public void onThemeUpdate() {
    }

    @Override
    public void onClick(ColorBlock colorBlock, MarkInfo markInfo) {
        try {
            String curBookId = bookId;
            String newBookId = bookInfo.getBookId();
            // Tapping the book already being read only shows a tip and sends no click report.
            if (TextUtils.equals(curBookId, newBookId)) {
                ToastHelper.showLongToast(getContext().getResources().getString(R.string.read_current_bok_tip));
                return;
            }
            String userId = AccountUtil.getCurrentUserId();
            String openFrom = bookInfo.getTopClass();
            // The click context is cast to an Activity. Any failure is caught and printed, and the
            // click is still reported afterwards.
            BookOpener.openBookOrCoverPage((Activity) colorBlock.getContext(), userId, newBookId, openFrom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        reportClick("readingrecom_book_click");
    }
}
