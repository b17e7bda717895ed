/*
 * Lists the current user's books that have auto-buy turned on and lets the user switch it off for
 * several at once. loadBooks fetches the list from BookInfoProvider and clears the selection. The
 * adapter holds the same selectedBooks map as the activity, so item taps and the back key only
 * change the map and redraw. Pressing the delete view writes a zeroed auto-buy state for every
 * selected book id and then reloads the list, which also resets the button label and disables it.
 */
package com.norveza.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.account2.AccountUtil;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.statistics.PageUtConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 自动购买/取消订阅
 */
public class CancleBuyActivity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView bookListView;
    private CancelBuyAdapter adapter;
    private LinearLayout emptyLayout;
    private TextView deleteView;
    private List<BookInfoBean> bookList;
    /**
     * Keyed by book id, so tapping the same book twice removes it instead of adding a duplicate.
     * The adapter is given this same instance, so any change here appears after
     * notifyDataSetChanged without copying.
     */
    private Map<String,BookInfoBean> selectedBooks;
    /**
     * Base label for the delete view. While books are selected, the count is appended in
     * parentheses.
     */
    private String deleteText ="";

    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_canclebuy);
        setActionBarTitle(getString(R.string.cancel_auto_buy_text_title));
        initViews();
    }

    public void initViews() {
        deleteText = getResources().getString(R.string.cancel_auto_buy_text);
        selectedBooks = new HashMap<String, BookInfoBean>();
        adapter = new CancelBuyAdapter(this);
        bookListView = (ListView) findViewById(R.id.listview);
        emptyLayout = (LinearLayout) findViewById(R.id.none_layout);
        deleteView = (TextView) findViewById(R.id.del_view);
        // Stays disabled until at least one book is selected. updateDeleteButton re-enables it.
        deleteView.setEnabled(false);

        bookListView.setAdapter(adapter);
        bookListView.setOnItemClickListener(this);
        deleteView.setOnClickListener(this);

        // Set before loadBooks because the provider query is scoped to this user id.
        uid = AccountUtil.getCurrentUserId();
        loadBooks();
    }

    /**
     * 加载书籍列表
     */
    public void loadBooks() {
        bookList = BookInfoProvider.getInstance().getAllAutoBuyBook(uid,false);
        // The selection is dropped on every reload, since ids picked from the previous list may no
        // longer be shown.
        selectedBooks.clear();
        // Both branches leave the delete view disabled with the plain label, matching the
        // selection that was just cleared.
        if (bookList == null || bookList.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            bookListView.setVisibility(View.GONE);
            deleteView.setEnabled(false);
            deleteView.setText(deleteText);
        } else {
            emptyLayout.setVisibility(View.GONE);
            bookListView.setVisibility(View.VISIBLE);
            adapter.setData(bookList);
            // Hands over the shared map so getView can mark selected rows.
            adapter.setSelectedBooks(selectedBooks);
            adapter.notifyDataSetChanged();
            deleteView.setEnabled(false);
            deleteView.setText(deleteText);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.del_view) {
            if (selectedBooks != null) {
                Set<String> bookids = selectedBooks.keySet();
                for (String bookid : bookids) {
                    // Writes null and two zeros as the auto-buy state for each selected id. The
                    // loop only reads the key set; the map is cleared afterwards by loadBooks.
                    BookInfoProvider.getInstance().updateAutoBuyBookAllState(bookid,null,uid,0,0);
                }
                loadBooks();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes bookList directly because the adapter shows this same list in the
        // same order.
        BookInfoBean bookInfo = bookList.get(position);
        if (bookInfo != null) {
            if (selectedBooks.containsKey(bookInfo.getBookId())) {
                selectedBooks.remove(bookInfo.getBookId());
            } else {
                selectedBooks.put(bookInfo.getBookId(), bookInfo);
            }
            updateDeleteButton();
        }
    }

    private void updateDeleteButton () {
        // Example: with three books selected, the label becomes deleteText + "(3)" and the view is
        // enabled; with none, it shows the plain label and is disabled.
        int size = selectedBooks == null ? 0 : selectedBooks.size();
        if (size == 0) {
            deleteView.setText(deleteText);
            deleteView.setEnabled(false);
        } else {
            deleteView.setEnabled(true);
            deleteView.setText(deleteText + "(" + size + ")");
        }

        // Redraws the rows so each buy tag's selected state matches the map.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first clears a non-empty selection and stays on the screen; only a back press with
        // nothing selected leaves.
        if (selectedBooks != null && selectedBooks.size() > 0) {
            selectedBooks.clear();
            updateDeleteButton();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Row adapter over the book list. Its selection state comes from the map the activity passes
     * in, which it reads but never changes.
     */
    private static class CancelBuyAdapter extends BaseAdapter {

        List<BookInfoBean> list;

        LayoutInflater inflater;

        private Context mContext;

        private Map<String,BookInfoBean> selectedBooks;

        public CancelBuyAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        public void setData(List<BookInfoBean> list) {
            this.list = list;
        }

        public void setSelectedBooks(Map<String, BookInfoBean> selectedBooks) {
            this.selectedBooks = selectedBooks;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return getBook(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView != null) {
                // Recycled rows already carry their ViewHolder in the tag, so no lookups are
                // repeated.
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.item_canclebuy_list, parent, false);
                // The tag is read even on a freshly inflated row, and a holder is built only if
                // the layout did not already supply one.
                holder = (ViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ViewHolder();
                    holder.buyTagView = (ImageView) convertView.findViewById(R.id.buy_tag);
                    holder.bookNameView = (TextView) convertView.findViewById(R.id.book_name);
                    convertView.setTag(holder);
                }
            }
            BookInfoBean book = list.get(position);
            if (book != null) {
                String bookName = book.getBookName();
                // 听书加后缀
                String prêtFixedBookName = bookName;
                // Only a book class equal to the string "777" gets the suffix from resources.
                if (TextUtils.equals(book.getBookClass(), "777")){
                    prêtFixedBookName = bookName + mContext.getResources().getString(R.string.audio_book_name_suffix);
                }
                holder.bookNameView.setText(prêtFixedBookName);
                // The row's selected state is taken from whether the book id is present in the
                // shared map.
                if (selectedBooks != null && selectedBooks.containsKey(book.getBookId())) {
                    holder.buyTagView.setSelected(true);
                } else {
                    holder.buyTagView.setSelected(false);
                }
            }

            return convertView;
        }

        public BookInfoBean getBook(int position) {
            // No bounds or null check is done here, so an out-of-range position or an unset list
            // throws.
            return list.get(position);
        }

        static class ViewHolder {
            private ImageView buyTagView;
            private TextView bookNameView;
        }

    }

    @Override
    public Pair<String, String> getPageUTParams() {
        // Page name and SPM constant used for this screen's page statistics.
        return new Pair<String, String>("page_personal_setting_purchase", PageUtConstants.PAGE_UT_SPM);
    }
}
