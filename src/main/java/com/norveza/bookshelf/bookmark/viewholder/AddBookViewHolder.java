/*
 * Holds the shelf's "+" tile. A tap outside selection mode switches MainActivity to the bookstore
 * tab and records a tracking event; in selection mode the tap is ignored. The base class wires the
 * click listener and builds the placeholder, using getInfoType() as its decoration type.
 */
package com.norveza.bookshelf.bookmark.viewholder;

import android.content.Context;

import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.analytics.TrackerManager.CtrlEvent;
import com.norveza.bookshelf.bookmark.adapter.BookMarkAdapter;
import com.norveza.bookshelf.bookmark.ui.BookMarkHostView;
import com.norveza.home.MainActivity;

/**
 * 书架“+”按钮
 */
public class AddBookViewHolder extends BaseBookMarkViewHolder {

    private BookMarkHostView hostView;

    public AddBookViewHolder(Context context, BookMarkAdapter adapter) {
        super(context, adapter);
        hostView = (BookMarkHostView) itemView;
    }

    @Override
    protected int getInfoType() {
        // This value is read by the base constructor before this class's constructor body runs, so
        // it must not depend on fields of this class.
        return 0;
    }

    @Override
    protected void onItemClick() {
        if (isSelectionMode()) {
            return;
        }
        MainActivity.startWithTab(mContext, "tag_bookstore");
        CtrlEvent ctrlEvent = new CtrlEvent();
        ctrlEvent.setPageId("page_book_shelf").setSpmCnt(TrackerIds.SPM_12850646).setActionId("more");
        ctrlEvent.setSpmMiddle("plus_button").setUpdateNextPage(true);
        TrackerManager.getInstance().track(ctrlEvent);
    }

    @Override
    public void setPosition(int position) {
        super.setPosition(position);
        // Forwards the position to the host view as well, matching what
        // BookMarkItemViewHolder.bind does for book tiles.
        hostView.setPosition(position);
    }
}
