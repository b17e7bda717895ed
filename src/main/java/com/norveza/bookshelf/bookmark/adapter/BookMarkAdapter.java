/*
 * Turns a list of BookMarkInfo into adapter rows of view type 1 for each book, followed by a type
 * 3 row at the end, or a single type 6 row when the list is empty. onCreateViewHolder picks a
 * holder by that type, and onBindViewHolder binds books with a highlight flag. Holders call back
 * through notifyItemClick and notifyItemLongPress to the listener, passing the current edit mode.
 * Selection is kept in selectedList. setBookList also measures titles and sends per-row flags to
 * BookMarkHostView.
 */
package com.norveza.bookshelf.bookmark.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.recyclerview.BaseRecyclerAdapter;
import com.norveza.bookshelf.bookmark.BookMarkListItem;
import com.norveza.bookshelf.bookmark.ui.BookMarkHostView;
import com.norveza.bookshelf.bookmark.viewholder.AddBookViewHolder;
import com.norveza.bookshelf.bookmark.viewholder.BaseBookMarkViewHolder;
import com.norveza.bookshelf.bookmark.viewholder.BookMarkItemViewHolder;
import com.norveza.bookshelf.bookmark.viewholder.EmptyViewHolder;
import com.norveza.bookshelf.bookmark.viewholder.PositionViewHolder;
import com.norveza.bookshelf.container.GridItemDecoration;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.skin.intent.SkinChangeUtil;

import java.util.ArrayList;
import java.util.List;

public class BookMarkAdapter extends BaseRecyclerAdapter<BookMarkListItem, RecyclerView.ViewHolder> implements ISkinView {
    private int bookCount = 0;
    private boolean editMode = false;
    private GridItemDecoration containerConfig;
    /**
     * Measures book titles at 14dp so their width can be compared in updateCoverLines.
     */
    private Paint textPaint = new Paint();
    private List<BookMarkInfo> selectedList = new ArrayList<>();
    private BookMarkInfo highlightBook;
    private BookMarkActionListener listener;

    public BookMarkAdapter(Context context) {
        super(context);
        SkinChangeUtil.registerSkinListener(this);
        textPaint.setTextSize(DisplayUtils.dip2px(context, 14.0F));
    }

    public void setBookList(List<BookMarkInfo> bookList) {
        // Counts null entries as well, although addBookItems leaves them out of the rows.
        bookCount = (bookList == null) ? 0 : bookList.size();
        highlightBook = null;
        List<BookMarkListItem> lists = new ArrayList<>();

        if (bookList == null || bookList.isEmpty()) {
            //添加空view
            BookMarkListItem emptyItem = new BookMarkListItem(6);
            lists.add(emptyItem);
        } else {
            //添加书籍
            addBookItems(bookList, lists);

            //添加末尾的添加项view
            BookMarkListItem addItem = new BookMarkListItem(3);
            lists.add(addItem);

            //计算每行书名是否超出宽度
            updateCoverLines(bookList);

            //取第一本有阅读进度的书高亮
            for(BookMarkInfo mark :bookList){
                // The negated comparison also skips a NaN percent, besides negatives and books
                // with no chapters. For example, a percent of -1 is passed over.
                if(mark == null || mark.getTotalChapter() <= 0 || !(mark.getPercent() >= 0.f)){
                    continue;
                }
                highlightBook = mark;
                break;
            }
        }

        super.initData(lists);
    }

    private void addBookItems(List<BookMarkInfo> bookList, List<BookMarkListItem> lists) {
        for (BookMarkInfo info : bookList) {
            if (info != null) {
                BookMarkListItem bookItem = new BookMarkListItem(1);
                bookItem.setData(info);
                lists.add(bookItem);
            }
        }
    }

    public int getBookCount() {
        return bookCount;
    }

    public boolean getEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Searches only book rows, in order, and returns the first one whose id matches.
     */
    public BookMarkInfo findBookMarkByBookId(String bookId) {
        List<BookMarkListItem> lists = getLists();
        if (lists != null && !lists.isEmpty()) {
            for (BookMarkListItem listItem : lists) {
                if (listItem.getType() == 1) {
                    BookMarkInfo book = (BookMarkInfo) listItem.getData();
                    if (TextUtils.equals(book.getBookId(), bookId)) {
                        return book;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new BookMarkItemViewHolder(mContext, this);
            case 3:
                return new AddBookViewHolder(mContext, this);
            case 6:
                return new EmptyViewHolder(mContext);
            default:
                // Any other view type gets a bare View with nothing bound to it.
                return new PositionViewHolder(new View(mContext));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookMarkListItem item = getItem(position);
        int type = item.getType();
        if (type == 1) {
            BookMarkInfo bookInfo = (BookMarkInfo) item.getData();
            BookMarkItemViewHolder noteHolder = (BookMarkItemViewHolder) holder;
            // The highlight test compares references, so it matches only the object chosen in
            // setBookList.
            boolean highlight = bookInfo == highlightBook;

            noteHolder.bind(bookInfo, position, highlight);
        } else if (holder instanceof BaseBookMarkViewHolder) {
            BaseBookMarkViewHolder baseHolder = (BaseBookMarkViewHolder) holder;
            baseHolder.bindPlaceholder();
            baseHolder.setPosition(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        BookMarkListItem item = getItem(position);
        return item.getType();
    }

    /**
     * Finds the first row whose data equals the book, swaps in the new object and refreshes just
     * that position. A null book changes nothing.
     */
    public void updateBookMark(BookMarkInfo book) {
        int i = 0;
        for (BookMarkListItem item : mLists) {
            if (book != null && book.equals(item.getData())) {
                item.setData(book);
                notifyItemChanged(i);
                break;
            }
            i++;
        }
    }

    @Override
    public void onThemeUpdate() {

    }

    /**
     * Does not check for duplicates and rebinds every row.
     */
    public void addSelected(BookMarkInfo book) {
        selectedList.add(book);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made by the caller affect the adapter's selection.
     */
    public List<BookMarkInfo> getSelectedBooks() {
        return selectedList;
    }

    /**
     * Clears first, so passing false deselects everything.
     */
    public void selectAll(boolean selectAll) {
        selectedList.clear();
        if (selectAll) {
            List<BookMarkListItem> lists = getLists();
            for (BookMarkListItem listItem : lists) {
                if (listItem.getType() == 1) {
                    BookMarkInfo info = (BookMarkInfo) listItem.getData();
                    selectedList.add(info);
                }
            }
        }

        notifyDataSetChanged();
    }

    public void notifyItemClick(int index, BookMarkInfo bookMarkInfo) {
        if (listener != null) {
            listener.onItemClick(index, bookMarkInfo, editMode);
        }
    }

    /**
     * The return value says whether a listener took the press.
     */
    public boolean notifyItemLongPress(int index, BookMarkInfo bookMarkInfo) {
        if (listener != null) {
            listener.onItemLongPress(index, bookMarkInfo);
            return true;
        } else {
            return false;
        }
    }

    private void updateCoverLines(List<BookMarkInfo> bookList) {
        // Three books share a row, since a book's row is i / 3. Seven books give (7+3)/3 = 3
        // slots, for rows 0 to 2.
        int rowCount = ((bookList.size() + 3) / 3);
        int[] coverLines = new int[rowCount];
        for (int i = 0; i < bookList.size(); i++) {
            int row = i / 3;
            // Once any title in a row is marked as too wide, the rest of that row is skipped.
            if (coverLines[row] == 1) {
                continue;
            }
            BookMarkInfo book = bookList.get(i);
            if (book != null && !TextUtils.isEmpty(book.getBookName())) {
                float width = textPaint.measureText(book.getBookName());
                // When containerConfig is null, no row gets marked.
                if (containerConfig != null && width > containerConfig.getSpacing()) {
                    coverLines[row] = 1;
                }
            }
        }
        BookMarkHostView.setsCoverLineHeight(coverLines);
    }

    /**
     * Supplied by the host to receive taps and long presses on book rows.
     */
    public interface BookMarkActionListener {
        public void onItemClick(int index, BookMarkInfo bookMarkInfo, boolean isEditMode);

        public void onItemLongPress(int index, BookMarkInfo bookMarkInfo);
    }
}
