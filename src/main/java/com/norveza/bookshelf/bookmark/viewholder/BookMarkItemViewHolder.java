/*
 * Binds one book to a shelf tile, reports an exposure event on each bind, and handles taps and
 * long presses. In edit mode a tap toggles the book in the adapter's selected list and rebinds the
 * tile. Otherwise the tap opens the book through BookOpener and records click events, including
 * preset-book events keyed by the book's source record. The last bound BookMarkInfo and the
 * recentRead flag are held in fields, so bind must run before any click handler.
 */
package com.norveza.bookshelf.bookmark.viewholder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bravadex.android.utils.ClickUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.analytics.TrackerManager.CtrlEvent;
import com.norveza.analytics.TrackerManager.TrackerEvent;
import com.norveza.analytics.TrackerManager.ExposeEvent;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.bookshelf.bookmark.adapter.BookMarkAdapter;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.bookmark.ui.BookMarkHostView;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.y4.BookOpener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class BookMarkItemViewHolder extends PositionViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private BookMarkHostView hostView;
    private BookMarkAdapter adapter;
    private BookMarkInfo bookMarkInfo;
    private Context mContext;
    private boolean recentRead;

    public BookMarkItemViewHolder(Context context, BookMarkAdapter adapter) {
        super(new BookMarkHostView(context));
        this.mContext = context;
        this.adapter = adapter;
        hostView = (BookMarkHostView) itemView;
        hostView.setOnClickListener(this);
        hostView.setOnLongClickListener(this);
    }

    /**
     * The position is stored before the view binds. The checked flag is refreshed from the
     * adapter's selection, so a recycled holder does not keep a stale checkmark.
     */
    public void bind(BookMarkInfo info, int position, boolean recentRead) {
        this.recentRead = recentRead;
        setPosition(position);
        bookMarkInfo = info;
        bookMarkInfo.getBookMarkExtraInfo().setChecked(adapter.getSelectedBooks().contains(info));
        hostView.bindBookMark(info, adapter.getEditMode(), recentRead);
        hostView.setPosition(position);
        // Exposure is reported on every bind, so a book that is scrolled away and back is reported
        // again.
        reportExposure(info.getBookId());
    }

    private void reportExposure(String bookId) {
        String sourceRid = BookSourceRecord.getSource(AccountUtil.getCurrentUserId(), bookId);
        String actionId;
        // An empty source record selects the recommendation exposure id; a non-empty one selects
        // the preset id and also adds the rid parameter.
        if (TextUtils.isEmpty(sourceRid)) {
            actionId = "page_book_shelf_recom_2shelf_book_expo";
        } else {
            actionId = "page_book_shelf_preset_books_expo";
        }
        ExposeEvent exposeEvent = new ExposeEvent();
        exposeEvent.setPageId("page_book_shelf").setSpmCnt(TrackerIds.SPM_12850646).setSpm(TrackerIds.SPM_12850646 + ".book.0")
                .setActionId(actionId).setBookId(bookId);
        if (!TextUtils.isEmpty(sourceRid)) {
            exposeEvent.putParam("rid", sourceRid);
        }
        TrackerManager.getInstance().track(exposeEvent);
    }

    @Override
    public void onClick(View v) {
        if (!ClickUtils.isViewFastClick(v)) {
            return;
        }
        if (adapter.getEditMode()) {
            List<BookMarkInfo> selectedBooks = adapter.getSelectedBooks();
            boolean checked = selectedBooks.contains(bookMarkInfo);
            // Removal and addition act on the list returned by getSelectedBooks; the view's
            // checked flag is then set to the new state before rebinding.
            if (checked) {
                selectedBooks.remove(bookMarkInfo);
            } else {
                selectedBooks.add(bookMarkInfo);
            }
            bookMarkInfo.getBookMarkExtraInfo().setChecked(!checked);
            hostView.bindBookMark(bookMarkInfo, adapter.getEditMode(), recentRead);
            adapter.notifyItemClick(mPosition, bookMarkInfo);
        } else {
            // Any percent of zero or below is set to -1 before the book is opened.
            if (bookMarkInfo.getPercent() <= 0) {
                bookMarkInfo.setPercent(-1);
            }
            bookMarkInfo.setUpdateFlag(0);
            bookMarkInfo.setIsEndFlag(0);
            // The cast requires the holder's context to be an Activity; any other Context throws
            // ClassCastException here.
            BookOpener.dispatchBookOpen((Activity) mContext, bookMarkInfo);
            reportPresetClick(bookMarkInfo);
            CtrlEvent ctrlEvent = new CtrlEvent();
            // last_read is "true" only for the tile at position 0 whose update time is positive.
            ctrlEvent.setPageId("page_book_shelf").setSpmCnt(TrackerIds.SPM_12850646).setSpm(TrackerIds.SPM_12850646 + ".book.bookcover")
                    .setActionId("bookcover_clk").setBookId(bookMarkInfo.getBookId())
                    .putParam("last_read", String.valueOf(mPosition == 0 && bookMarkInfo.getUpdateTime() > 0))
                    .putParam("update_chapter_number", bookMarkInfo.getCatalogUpdateNum() + "")
                    .putParam("book_type", bookMarkInfo.getBookTypeString());
            ctrlEvent.setSpmMiddle("book").setSpmTail(buildPositionTag(bookMarkInfo)).setUpdateNextPage(true);
            TrackerManager.getInstance().track(ctrlEvent);
        }
    }

    /**
     * Builds a tag from the source record or serialize flag, the position, and an optional suffix.
     * For example, a book with no source record, serialize flag 1, position 3, recentRead false
     * and zero catalog updates yields "serial.3".
     */
    private String buildPositionTag(BookMarkInfo info) {
        String positionTag;
        String sourceRid = BookSourceRecord.getSource(AccountUtil.getCurrentUserId(), info.getBookId());
        if (!TextUtils.isEmpty(sourceRid)) {
            positionTag = "recommoned.";
        } else if (TextUtils.equals("2", String.valueOf(info.getSerializeFlag()))) {
            positionTag = "the_end.";
        } else {
            positionTag = "serial.";
        }
        positionTag += mPosition;
        // A recent-read tile never gets the update suffix, even when it has catalog updates.
        if (recentRead) {
            positionTag += ".最近阅读";
        } else {
            if (info.getCatalogUpdateNum() > 0) {
                positionTag += ".最近更新";
            }
        }
        return positionTag;
    }

    private void reportPresetClick(BookMarkInfo info) {
        String bookId = info.getBookId();
        // For online presets, details come from BookMarkInfoManager's stored record, not the bound
        // object; nothing is tracked if that record is missing.
        if (info.isOnlinePresetBook()) {
            BookMarkInfo onlinePresetBook = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, info.getReadType());
            if (onlinePresetBook != null) {
                HashMap<String, String> hashMap = new HashMap<>(16);
                String bookAuthor = onlinePresetBook.getAuthor();
                String bookName = onlinePresetBook.getBookName();
                String sourceRid = BookSourceRecord.getSource(AccountUtil.getCurrentUserId(), bookId);
                // The event is skipped entirely when the author, name or source rid is empty.
                if (TextUtils.isEmpty(bookAuthor) || TextUtils.isEmpty(bookName) || TextUtils.isEmpty(sourceRid)) {
                    return;
                }
                try {
                    bookAuthor = URLEncoder.encode(bookAuthor, "UTF-8");
                    bookName = URLEncoder.encode(bookName, "UTF-8");
                    sourceRid = URLEncoder.encode(sourceRid, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // If encoding throws, values already encoded stay encoded and the rest are
                    // sent raw.
                    e.printStackTrace();
                }
                hashMap.put("k1", bookId);
                hashMap.put("k2", bookName);
                hashMap.put("k3", bookAuthor);
                hashMap.put("k4", sourceRid);
                TrackerEvent info2ShelfEvent = new CtrlEvent();
                info2ShelfEvent.setPageId("page_book_shelf").setSpmCnt(TrackerIds.SPM_12850646).setSpm(TrackerIds.SPM_12850646 + ".book.0")
                        .setActionId("recom_2shelf_book_clk").setBookId(bookId).putAll(hashMap);
                TrackerManager.getInstance().track(info2ShelfEvent);
            }
        } else if (info.isLocalPresetBook()) {
            // Unlike the online branch, this event is sent even when the source rid is empty.
            String sourceRid = BookSourceRecord.getSource(AccountUtil.getCurrentUserId(), bookId);
            CtrlEvent presetClickEvent = new CtrlEvent();
            presetClickEvent.setPageId("page_book_shelf").setSpmCnt(TrackerIds.SPM_12850646)
                    .setActionId("preset_book_clk").putParam("rid", sourceRid).setBookId(bookId);
            TrackerManager.getInstance().track(presetClickEvent);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        CtrlEvent ctrlEvent = new CtrlEvent();
        ctrlEvent.setPageId("page_book_shelf").setSpmCnt(TrackerIds.SPM_12850646).setSpm(TrackerIds.SPM_12850646 + ".book.long_press")
                .setActionId("long_press_clk").setBookId(bookMarkInfo.getBookId())
                .putParam("book_type", String.valueOf(bookMarkInfo.getBookType()));
        TrackerManager.getInstance().track(ctrlEvent);
        // The adapter's return value tells Android whether the long press was consumed; returning
        // true stops the normal click from also firing.
        return adapter.notifyItemLongPress(mPosition, bookMarkInfo);
    }
}
