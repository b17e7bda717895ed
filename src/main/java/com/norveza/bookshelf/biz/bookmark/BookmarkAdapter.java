/*
 * Shows the shelf's bookmark rows and binds each one: book name, cover, a listen icon, a progress
 * line and either an "updated" badge or a selection checkbox. BookShelfLayout.isEditing() picks
 * the behaviour of every row. Outside edit mode a tap opens the book; in edit mode a tap, a
 * checkbox click or selectAll changes selectedBookmarks. A long press outside edit mode starts a
 * selection holding just that row and hands it to the layout. setBookShelfLayout must be called
 * before the first bind, because binding and clicks use the layout without a null check.
 */
package com.norveza.bookshelf.biz.bookmark;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.utils.ClickUtils;
import com.norveza.bookshelf.container.BookShelfLayout;
import com.norveza.bookshelf.container.ShelfVLayoutAdapter;
import com.norveza.bookshelf.container.ShelfViewHolder;
import com.norveza.bookshelf.util2.BookShelfStatistics;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.feed.container.view.widget.BookCoverView;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.BookOpener;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签区域Adapter
 *
 */
public class BookmarkAdapter extends ShelfVLayoutAdapter {

    /**
     * The caller's list is stored as is, not copied, so changes the caller makes to it later show
     * up here.
     */
    private List<BookMarkInfo> bookmarks = new ArrayList<>();
    /**
     * Owner that supplies the editing state and receives the check and select events.
     */
    private BookShelfLayout mBookShelfLayout;
    /**
     * Bookmarks picked in edit mode. Membership tests use List.contains, so two entries match when
     * BookMarkInfo.equals says they do.
     */
    private List<BookMarkInfo> selectedBookmarks = new ArrayList<>();
    /**
     * These four views belong to whichever row was bound last and are overwritten on every bind;
     * they do not track any particular row.
     */
    private TextView descView;
    private TextView continueReadView;
    private ImageView listenIcon;
    private BookCoverView coverView;

    @Override
    public void onBindViewHolder(ShelfViewHolder holder, int position) {
        bindItem((ShelfViewHolder) holder, position);
    }

    @Override
    public ShelfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BookmarkAdapter(Context context, com.alibaba.android.vlayout.d layoutHelper, int count) {
        super(context, layoutHelper, count);
    }

    /**
     * A null list is ignored and the previous data is kept. Nothing is refreshed here, so the
     * caller must notify the adapter itself.
     */
    public void setData(List<BookMarkInfo> list) {
        if (list == null) {
            return;
        }
        this.bookmarks = list;
    }

    public List<BookMarkInfo> getData() {
        return bookmarks;
    }

    /**
     * 更新指定位置的ItemView
     */
    @Override
    public void bindItem(ShelfViewHolder itemViewHolder, int position) {
        super.bindItem(itemViewHolder, position);
        // One-based position for the bounds check. For example, position 3 with 3 bookmarks gives
        // 4 > 3, so the row is left unbound.
        final int itemPosition = position + 1;
        // An exception while binding is printed and stops the binding. Any views not yet updated
        // keep whatever the recycled row showed before.
        try {
            if (itemPosition > bookmarks.size()) {
                return;
            }
            BookMarkInfo bookmark = bookmarks.get(position);
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click goes on to handleItemClick only when ClickUtils.isViewFastClick
                    // returns true for this view.
                    if (!ClickUtils.isViewFastClick(view)) {
                        return;
                    }
                    handleItemClick(itemViewHolder, position, bookmark);
                }
            });
            itemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Outside edit mode the long press starts a selection and consumes the event.
                    // In edit mode it returns false, so the press is not consumed.
                    if (!mBookShelfLayout.isEditing()) {
                        return selectOnLongPress(itemViewHolder, position, bookmark);
                    }
                    return false;
                }
            });
            bindBookName(itemViewHolder, bookmark);
            bindCover(itemViewHolder, bookmark);
            // bindDescription and bindSelectState both read the editing state, so rebinding after
            // a mode change updates the continue button and the checkbox together.
            bindDescription(itemViewHolder, position, bookmark);
            bindSelectState(itemViewHolder, position, bookmark);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 子类实现函数，构造ViewHolder实例，如果非必要，可以不再从写
     */
    @Override
    public ShelfViewHolder createItemViewHolder(ViewGroup parent, int index) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ShelfViewHolder(LayoutInflater.from(mContext).inflate(R.layout.bookshelf_bookmark_list_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // The row count follows the bookmark list, not the count passed to the constructor.
        return bookmarks.size();
    }

    public void setBookShelfLayout(BookShelfLayout bookShelfLayout) {
        this.mBookShelfLayout = bookShelfLayout;
    }

    private void bindBookName(ShelfViewHolder shelfViewHolder, BookMarkInfo bookmark) {
        View goalView = shelfViewHolder.itemView.findViewById(R.id.bookshelf_bookmark_item_book_name);
        TextView nameView = (TextView) goalView;
        nameView.setText(bookmark.getBookName());
    }

    private void bindCover(ShelfViewHolder shelfViewHolder, BookMarkInfo bookmark) {
        View goalView = shelfViewHolder.itemView.findViewById(R.id.bookshelf_bookmark_item_cover_image);
        coverView = (BookCoverView) goalView;
        String url = bookmark.getBookCoverImgUrl();
        coverView.setRoundStyle(true, DeviceUtils.dip2px(AppContextHolder.getApplication(), 4.0f));
        coverView.setImageUrl(url);
        listenIcon = shelfViewHolder.itemView.findViewById(R.id.read_history_item_listen_img);
        // The listen icon shows only when readType is exactly 1.
        if (bookmark.getReadType() == 1) {
            listenIcon.setVisibility(View.VISIBLE);
        } else {
            listenIcon.setVisibility(View.GONE);
        }
    }

    private void bindDescription(ShelfViewHolder shelfViewHolder, int position, BookMarkInfo bookmark) {
        View goalView = shelfViewHolder.itemView.findViewById(R.id.bookshelf_bookmark_item_desc_tv);
        descView = (TextView) goalView;
        View continueRead = shelfViewHolder.itemView.findViewById(R.id.bookshelf_bookmark_item_continue_read_tv);
        continueReadView = (TextView) continueRead;
        // The views are looked up before this check, so a null bookmark leaves both texts as they
        // were.
        if (bookmark == null) {
            return;
        }
        // With no chapter name, the line shows the author and the continue button is hidden.
        if (!hasChapterName(bookmark)) {
            descView.setText(bookmark.getAuthor());
            continueReadView.setVisibility(View.GONE);
        } else {
            String textDesc;
            // readType 0 gets the "读到" prefix and the continue-reading label. Any other value gets
            // the "听到" prefix and the continue-listening label.
            if (bookmark.getReadType() == 0) {
                textDesc = "读到:" + bookmark.getChapterName();
                continueReadView.setText(mContext.getText(R.string.bookshelf_continue_read_tips));
            } else {
                continueReadView.setText(mContext.getText(R.string.bookshelf_continue_listen_tips));
                textDesc = "听到:" + bookmark.getChapterName();
            }
            descView.setText(textDesc);
            // Only the row chosen by isLatestReadItem shows the continue button.
            continueReadView.setVisibility(isLatestReadItem(bookmark) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 是 最近的书签
     */
    private boolean isLatestReadItem(BookMarkInfo bookmark) {
        // The first element of the list is taken as the most recent bookmark. The list is not
        // empty here, because bindItem only gets this far with a valid position.
        BookMarkInfo info = getData().get(0);
        // True only when this row has the first item's uniqueId, the shelf is not in edit mode,
        // and the first item is not on its final chapter.
        return info != null && info.getUniqueId().equals(bookmark.getUniqueId())
                && !mBookShelfLayout.isEditing()&&!isLastChapter(info);
    }

    private boolean isLastChapter(BookMarkInfo info) {
        // For example, totalChapter 20 with chapterIndex 19 counts as the last chapter, which
        // hides the continue button.
        return info != null&&info.getChapterIndex()==info.getTotalChapter()-1;
    }

    private void bindSelectState(ShelfViewHolder shelfViewHolder, final int position, final BookMarkInfo bookmark) {
        final View goalView = shelfViewHolder.itemView.findViewById(R.id.bookshelf_bookmark_item_status);
        final TextView status = (TextView) goalView;
        final View checkBox = shelfViewHolder.itemView.findViewById(R.id.bookshelf_bookmark_item_edit_checkbox);
        final CheckBox checkBoxView = (CheckBox) checkBox;
        // In edit mode the updated badge is hidden and the checkbox shows whether the bookmark is
        // in selectedBookmarks.
        if (mBookShelfLayout.isEditing()) {
            status.setVisibility(View.GONE);
            checkBoxView.setVisibility(View.VISIBLE);
            if (selectedBookmarks.contains(bookmark)) {
                checkBoxView.setChecked(true);
            } else {
                checkBoxView.setChecked(false);
            }
            checkBoxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CheckBox toggles its own state before onClick runs, so isChecked() already
                    // holds the new value. The contains check keeps the selection free of
                    // duplicates.
                    if (checkBoxView.isChecked()) {
                        if (!selectedBookmarks.contains(bookmark)) {
                            selectedBookmarks.add(bookmark);
                        }
                    } else {
                        selectedBookmarks.remove(bookmark);
                    }
                    // The position reported is the one captured when the row was bound.
                    mBookShelfLayout.onBookmarkChecked(position, bookmark);
                }
            });
        } else {
            // Outside edit mode the badge shows only when updateFlag equals 1.
            if (isUpdated(bookmark)) {
                status.setVisibility(View.VISIBLE);
            } else {
                status.setVisibility(View.GONE);
            }
            checkBoxView.setVisibility(View.GONE);
        }
    }

    private void handleItemClick(ShelfViewHolder shelfViewHolder, int position, final BookMarkInfo item) {
        // In edit mode a row tap flips the selection and copies the new state to the checkbox and
        // to the extra info's checked flag. getBookMarkExtraInfo() must not be null.
        if (mBookShelfLayout.isEditing()) {
            View goalView = shelfViewHolder.itemView.findViewById(R.id.bookshelf_bookmark_item_edit_checkbox);
            CheckBox checkBox = (CheckBox) goalView;
            boolean hasChecked = selectedBookmarks.contains(item);
            if (hasChecked) {
                selectedBookmarks.remove(item);
                checkBox.setChecked(false);
            } else {
                selectedBookmarks.add(item);
                checkBox.setChecked(true);
            }
            item.getBookMarkExtraInfo().setChecked(!hasChecked);
            mBookShelfLayout.onBookmarkChecked(position, item);
        } else {
            // A percent of zero or below is set to -1 before the book opens. Clearing updateFlag
            // and isEndFlag hides the updated badge the next time the row binds.
            if (item.getPercent() <= 0) {
                item.setPercent(-1f);
            }
            item.setUpdateFlag(0);
            item.setIsEndFlag(0);
            // mContext is cast to Activity, so this adapter must be built with an Activity
            // context.
            BookOpener.dispatchBookOpen((Activity) mContext, item);
            BookShelfStatistics.getInstance().reportBookCoverClick(item);
        }
    }

    private boolean selectOnLongPress(ShelfViewHolder shelfViewHolder, int position, BookMarkInfo item) {
        // Any earlier selection is replaced by this single item. notifyDataSetChanged then rebinds
        // every row, and the layout is told through onBookmarkSelected.
        selectedBookmarks.clear();
        selectedBookmarks.add(item);
        CheckBox checkBox = (CheckBox) shelfViewHolder.itemView.findViewById(R.id.bookshelf_bookmark_item_edit_checkbox);
        checkBox.setChecked(true);
        notifyDataSetChanged();
        mBookShelfLayout.onBookmarkSelected(position, item);
        return true;
    }

    /**
     * Returns the live list, so changes the caller makes also change the adapter's selection.
     */
    public List<BookMarkInfo> getSelectedItems() {
        return selectedBookmarks;
    }

    /**
     * 全选操作
     *
     */
    public void selectAll(boolean checked) {
        // true selects every bookmark in order and false empties the selection. Either way all
        // rows rebind.
        selectedBookmarks.clear();
        if (checked) {
            for (BookMarkInfo book : bookmarks) {
                selectedBookmarks.add(book);
            }
        }
        notifyDataSetChanged();
    }

    private boolean isUpdated(BookMarkInfo data) {
        if (data == null){
            return false;
        }
        // Only a flag value of 1 counts as updated; null data counts as not updated.
        return data.getUpdateFlag() == 1;
    }

    private boolean hasChapterName(BookMarkInfo data) {
        // A null or empty chapter name counts as having none.
        return !TextUtils.isEmpty(data.getChapterName());
    }
}
