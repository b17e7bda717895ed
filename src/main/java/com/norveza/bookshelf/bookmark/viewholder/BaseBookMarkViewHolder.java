/*
 * Base class for non-book shelf tiles. Each holder wraps a new BookMarkHostView and binds it to
 * one placeholder BookMarkInfo, whose decoration type comes from the subclass's getInfoType().
 * Clicks pass a ClickUtils gate before reaching the subclass's onItemClick, and selection mode is
 * read live from the adapter.
 */
package com.norveza.bookshelf.bookmark.viewholder;

import android.content.Context;
import android.view.View;

import com.bravadex.android.utils.ClickUtils;
import com.norveza.bookshelf.bookmark.adapter.BookMarkAdapter;
import com.norveza.bookshelf.bookmark.ui.BookMarkHostView;
import com.norveza.database.model.BookMarkInfo;

/**
 * 书架 操作item viewholder基类.
 */
public abstract class BaseBookMarkViewHolder extends PositionViewHolder implements View.OnClickListener {
    private BookMarkAdapter adapter;
    private BookMarkHostView hostView;
    /**
     * Created once per holder and rebound on each bindPlaceholder call, so its decoration type is
     * fixed at construction.
     */
    private final BookMarkInfo placeholderInfo;
    protected Context mContext;

    public BaseBookMarkViewHolder(Context context, BookMarkAdapter adapter) {
        super(new BookMarkHostView(context));
        this.adapter = adapter;
        this.mContext = context;
        hostView = (BookMarkHostView) itemView;
        placeholderInfo = new BookMarkInfo();
        // getInfoType() is virtual and called during construction, before subclass fields are
        // assigned.
        placeholderInfo.getBookMarkExtraInfo().setDecorationType(getInfoType());
        hostView.setOnClickListener(this);
    }

    public void bindPlaceholder() {
        // Always binds with the third flag false, so placeholders never take the recent-read
        // appearance.
        hostView.bindBookMark(placeholderInfo, isSelectionMode(), false);
    }

    @Override
    public void onClick(View v) {
        // The click is handled only when isViewFastClick returns true; otherwise it is dropped.
        if (!ClickUtils.isViewFastClick(v)) {
            return;
        }
        onItemClick();
    }

    protected boolean isSelectionMode() {
        return adapter.getEditMode();
    }

    protected abstract int getInfoType();

    protected abstract void onItemClick();
}
