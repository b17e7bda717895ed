/*
 * Composes one bookmark cell from a cover view, a title line and a second text line stacked under
 * it. The cover is sized from the cell width, and the title and the second line are positioned
 * from the cover's edges. bind hands the bookmark to the cover, fills in the texts and reapplies
 * the colors. Layout must run in cover, title, second-line order, because each step reads the
 * bottom edge that the step before it set.
 */
package com.norveza.bookshelf.bookmark.ui;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.liteview.LiteTextView;
import com.norveza.android.ui.liteview.LiteViewGroup;
import com.norveza.bookshelf.BookshelfConstant;
import com.norveza.bookshelf.util2.BookShelfResources;
import com.norveza.bookshelf.util2.BookShelfUtils;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.developer.DeveloperConfig;
import com.norveza.support.global.app.AppConfig;

/*
 * 书签封面布局逻辑：
 * 0、整体宽度是总宽度 - 左右边距
 * 1、图片宽高比是 0.784 : 1
 */
public class BookmarkItemView2 extends LiteViewGroup {

    /**
     * 封面
     */
    private final BookmarkItemView coverView;

    /**
     * 书名
     */
    private final LiteTextView titleView;

    /**
     * Second text line under the title; bindInfo fills it with BookShelfUtils.getProgressText, not
     * with an author name.
     */
    private final LiteTextView authorView;

    /**
     * Title wraps to at most two lines, and the second line stays single-sized. The children are
     * added in drawing order.
     */
    BookmarkItemView2(Context context) {
        super(context);
        coverView = new BookmarkItemView(context);
        titleView = new LiteTextView(context);
        authorView = new LiteTextView(context);

        titleView.setTextSize(14);
        titleView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        titleView.setMaxLines(2);
        titleView.setSingleLine(false);

        authorView.setTextSize(12);
        authorView.setAlignment(Layout.Alignment.ALIGN_NORMAL);

        coverView.setDescription("书签封面布局");
        applyTextColors();

        addChild(coverView);
        addChild(titleView);
        addChild(authorView);
    }

    /**
     * Colors are reapplied on every bind, so the title color is read from BookShelfResources again
     * each time and not only at construction.
     */
    void bind(BookMarkInfo bookMarkInfo, boolean shouldCalculateBody, boolean incremental) {
        coverView.bindBookMark(bookMarkInfo, shouldCalculateBody, incremental);
        bindInfo(bookMarkInfo);
        applyTextColors();
        updateBorder();
    }

    private void updateBorder() {
        // The border shows only when both the debug build flag and the developer switch are on.
        // Otherwise it is set to off explicitly, so a reused view does not keep an earlier state.
        if (AppConfig.DEBUG && DeveloperConfig.getBoolean("id_debug_bookshelf_border", false)) {
            titleView.setDebugBorderEnabled(true);
        } else {
            titleView.setDebugBorderEnabled(false);
        }
    }

    private void bindInfo(BookMarkInfo bookMarkInfo) {

        // Decoration bookmarks show the cover alone, and no text layout is done for them.
        if (bookMarkInfo.getBookMarkExtraInfo().isDecorationType()) {
            titleView.setVisible(false);
            authorView.setVisible(false);
            return;
        }

        // Read before the new text is set. On a first bind with an empty title, the relayout below
        // is skipped and onLayout positions the texts instead.
        boolean isEmpty = TextUtils.isEmpty(titleView.getText());
        // 文本赋值
        titleView.setText(bookMarkInfo.getBookName());
        titleView.setVisible(true);
        authorView.setText(BookShelfUtils.getProgressText(bookMarkInfo));
        authorView.setVisible(true);

        if (!isEmpty) {
            // On a rebind, the title and second line are repositioned in the current bounds, so a
            // title that now needs a different number of lines moves the second line.
            layoutTitle(getLeft(), getTop(), getRight(), getBottom());
            layoutAuthor(getLeft(), getTop(), getRight(), getBottom());
        }
    }


    private void applyTextColors() {
        titleView.setTextColor(BookShelfResources.getNormalTextColor());
        authorView.setTextColor(0xFF999999);
    }


    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {

        // Positions are recomputed only when the bounds changed. A rebind with the same bounds
        // relies on the relayout in bindInfo.
        if (!isChanged) {
            return;
        }

        // Order matters: layoutTitle reads coverView.getBottom and layoutAuthor reads
        // titleView.getBottom.
        layoutCover(left, top, right, bottom);
        layoutTitle(left, top, right, bottom);
        layoutAuthor(left, top, right, bottom);
    }

    private void layoutCover(int left, int top, int right, int bottom) {

        int width = right - left - mPaddingLeft - mPaddingRight;
        int coverLeft = left + mPaddingLeft;
        // Height comes from the width divided by 0.784, plus a fixed pad, and the cast truncates.
        // For example, a width of 100 gives 127.55, which becomes 127, then PADDING_LARGE_PX is
        // added.
        int coverHeight = (int) (width / 0.784f) + BookshelfConstant.PADDING_LARGE_PX;
        coverView.setBoundsSize(coverLeft, top, width, coverHeight);
    }

    private void layoutTitle(int left, int top, int right, int bottom) {
        int titleTop = coverView.getBottom() + dp2px(0f);
        // The horizontal span is taken from the cover's own left and right edges, not from this
        // view's padding.
        int titleLeft = coverView.getCoverLeft();
        int titleRight = coverView.getCoverRight();
        // 为了测量文字高度，随意设置一个高度
        int titleBottom = titleTop + 10;
        titleView.layout(titleLeft, titleTop, titleRight, titleBottom);

        // 获取实际文字高度
        int contentHeight = titleView.getMeasuredHeight();

        // Second pass: the bottom becomes the top plus the measured text height, so a two-line
        // title is taller and pushes the second line down.
        titleBottom = titleTop + contentHeight;
        titleView.layout(titleLeft, titleTop, titleRight, titleBottom);
    }

    private void layoutAuthor(int left, int top, int right, int bottom) {
        int titleTop = titleView.getBottom() + dp2px(0f);
        int titleLeft = coverView.getCoverLeft();
        int titleRight = coverView.getCoverRight();
        // The second line gets a fixed 20dp height below the title.
        int titleBottom = titleTop + dp2px(20f);
        authorView.layout(titleLeft, titleTop, titleRight, titleBottom);
    }

    /**
     * Converts density-independent pixels to pixels for the current display.
     */
    private int dp2px(float value) {
        return DisplayUtils.dip2px(getContext(), value);
    }

}
