/*
 * Grid cell that wraps one BookmarkItemView2 in a LiteHostView and sizes itself from its width.
 * Each constructor creates the item view. bindBookMark swaps in a BookMarkInfo while invalidation
 * is suspended, then resumes it. The height comes from the cell's position, assuming three cells
 * per row, and from a static table of per-row flags. setsCoverLineHeight must fill that table
 * before the first measure.
 */
package com.norveza.bookshelf.bookmark.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.liteview.LiteHostView;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;

public class BookMarkHostView extends LiteHostView{

	private BookMarkInfo bookMarkInfo;
	private BookmarkItemView2 itemView;
	private int position;
	/**
	 * Shared by every instance and indexed by row number; a value of 1 marks a taller row.
	 */
	private static int[] coverLineHeights;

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

	public BookMarkHostView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		suspendInvalidate();
		itemView = new BookmarkItemView2(context);
		setContent(itemView);
	}

	public void bindBookMark(final BookMarkInfo bookMarkInfo, boolean showEdit, boolean editable) {
		setId(R.id.bookshelf_bookmark_item_view_book);
		suspendInvalidate();
		setContentDescription(bookMarkInfo.getBookName());
		this.bookMarkInfo = bookMarkInfo;
		itemView.bind(bookMarkInfo, showEdit, editable);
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
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With three cells per row, position 7 falls in row 2.
		int lineNum = position / 3;
		//封面的宽高比为78.4%
		int height = (int) (width / 0.784f);
		// 该行标记为1时，在原来的基础上加高15dp,即50 --> 65dp
		if (coverLineHeights[lineNum] == 1) {
			height += DisplayUtils.dip2px(getContext(),65);
		} else {
			height += DisplayUtils.dip2px(getContext(),50);
		}
		// Example: a width of 392 px gives a cover height of 500 px, and 50 or 65 dp is added to
		// it. Both dimensions are passed down as EXACTLY.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
