/*
 * Shelf cell that hosts one lightweight book item drawn inside it. bind pushes a bookmark with its
 * edit and selection state into the item. onMeasure sizes the cell from its width, adding a
 * row-dependent extra height read from a static table shared by all cells and set through
 * setsCoverLineHeight.
 */
package com.norveza.activity.bookshelf.ui.bookmark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.activity.bookshelf.BookShelfConstant;
import com.norveza.android.ui.liteview.LiteHostView;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;

/**
 * 书架书籍UI View
 */
public class BookMarkHostView extends LiteHostView {


    public static final int TYPE_COVER = 1;

    private BookMarkInfo bookMarkInfo;

    /**
     * One entry per row of three books; a value of 1 selects the taller text area. It must hold at
     * least position / 3 + 1 entries before any cell measures.
     */
    private static int[] coverLineHeights;

    private BookMarkItemView bookMarkItemView;

    private int position;

    public static void setsCoverLineHeight(int[] coverLineHeights) {
        BookMarkHostView.coverLineHeights = coverLineHeights;
    }

    public BookMarkHostView(Context context) {
        super(context);
        init(context);
    }

    public BookMarkHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookMarkHostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        // Invalidation stays paused after construction until the first bind resumes it.
        pauseInvalidate();
        bookMarkItemView = new BookMarkItemView(context);
        addLiteView(bookMarkItemView);
    }

    public void bind(BookMarkInfo bookMarkInfo, boolean edit, boolean selected) {
        setId(R.id.bookshelf_bookmark_item_view_book);
        // Pausing around the update lets the item change without a redraw per change; bookMarkInfo
        // must be non-null since its name is read first.
        pauseInvalidate();
        this.setContentDescription(bookMarkInfo.getBookName());
        this.bookMarkInfo = bookMarkInfo;
        bookMarkItemView.setData(bookMarkInfo, edit, selected);
        resumeInvalidate();
    }


    public BookMarkInfo getBookMarkInfo() {
        return bookMarkInfo;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int specHeightSize = View.MeasureSpec.getSize(widthMeasureSpec);
        // 每行3本书，按所在行取该行的封面行高类型
        final int lineCover = position / 3;
        // specHeightSize holds the width. Example: width 300 at position 7 gives row 2 and a
        // height of 300 / 0.784 = 382 plus 50dp, or 65dp when row 2 is marked 1.
        int heightSize = (int) (specHeightSize / BookShelfConstant.COVER_RATIO) + (coverLineHeights[lineCover] == 1 ? DisplayUtils.dip2px(getContext(), 65) : DisplayUtils.dip2px(getContext(), 50));
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(specHeightSize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY));
    }
}
