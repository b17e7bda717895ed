/*
 * Shows a paged list of purchase records for one book. launch packs the book id, name, chapter
 * total and type into the intent, and onCreate reads them back, builds the views and starts the
 * first fetch. Each fetch runs PurchaseHistoryTask on a MyTask worker for the current pageIndex
 * and posts to the SafeHandler either the result or -100. handleMessage binds a good page by
 * appending its records and advancing pageIndex, and the scroll-load listener reuses that index
 * for the next fetch. Failures show a full error view before any page is bound, and only a message
 * after one is.
 */
package com.norveza.booksbiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.pullrefresh.PullToRefreshListView;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.model.book.PurchaseHistoryTask;
import com.norveza.model.bean.BuyRecordInfo;
import com.norveza.model.bean.BuyRecordsInfo;
import com.norveza.model.bean.gson.PurchaseHistoryInfo;
import com.norveza.support.global.app.MyTask;
import com.norveza.support.global.app.SafeHandler;

import java.util.List;

public class PurchaseChapterHistoryActivity extends ActionBarActivity implements SafeHandler.MessageListener {
    private static final String EXTRA_BOOK_ID = "bookId";
    private static final String EXTRA_BOOK_NAME = "bookName";
    private static final String EXTRA_CHAPTER_TOTAL = "chapterTotal";
    private static final String EXTRA_BOOK_TYPE = "bookType";
    private PullToRefreshListView pullListView;
    private LinearLayout chapterTotalLayout;
    private TextView chapterTotalView;
    private PurchaseHistoryAdapter adapter;

    private SafeHandler mHandler;
    private BuyRecordsInfo purchaseRecords;
    /**
     * 1-based page to request next; it advances only after a non-empty page is bound, so a failed
     * fetch requests the same page again.
     */
    private int pageIndex = 1;
    /**
     * Parsed from each bound page and 0 until the first one arrives.
     */
    private int totalPage;
    private String mBookId;
    private String mBookName;
    private String bookType;
    private String chapterTotal;
    /**
     * Null until the first non-empty page is bound; handleMessage uses null to mean nothing is
     * shown yet.
     */
    private List<BuyRecordInfo> purchaseList;

    /**
     * All four values travel as string extras under the EXTRA_ keys and are read back in onCreate.
     */
    public static void launch(Activity activity, String bookID, String bookName, String chapterTotal, String bookType) {
        Intent intent = new Intent(activity, PurchaseChapterHistoryActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookID);
        intent.putExtra(EXTRA_CHAPTER_TOTAL, chapterTotal);
        intent.putExtra(EXTRA_BOOK_NAME, bookName);
        intent.putExtra(EXTRA_BOOK_TYPE, bookType);
        ActivityLauncher.startActivity(activity, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_paychapterhistory);
        setActionBarTitle(getString(R.string.purchase_detail));
        // The handler must exist before fetchPurchaseHistory runs, because the worker posts its
        // result to it.
        mHandler = new SafeHandler(this);
        mBookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        chapterTotal = getIntent().getStringExtra(EXTRA_CHAPTER_TOTAL);
        mBookName = getIntent().getStringExtra(EXTRA_BOOK_NAME);
        bookType = getIntent().getStringExtra(EXTRA_BOOK_TYPE);

        // Views are built before the fetch because handleMessage and bindPurchaseRecords touch
        // pullListView, chapterTotalLayout and chapterTotalView.
        initView();
        fetchPurchaseHistory();
        showLoadingView();
    }

    @Override
    public void handleMessage(Message msg) {
        // Only 100 carries a result; every other code, including the -100 sent on failure, goes to
        // default.
        switch (msg.what) {
            case 100:
                stopRefreshing();
                // When the data key is absent, the message only resets the refresh state.
                if (msg.getData().containsKey("data")) {
                    PurchaseHistoryInfo historyInfo = (PurchaseHistoryInfo) msg.getData().getSerializable("data");
                    onPurchaseInfoLoaded(historyInfo);
                }
                break;
            default:
                // With no page bound yet, the list and header are hidden behind the error view;
                // otherwise the loaded rows stay and only a network message is shown.
                if (purchaseList == null) {
                    showLoadError();
                } else {
                    dismissLoadingView();
                    showMsg(getString(R.string.net_error_text));
                }
                stopRefreshing();
                break;
        }
    }

    private void onPurchaseInfoLoaded(PurchaseHistoryInfo info) {
        // This state inside the payload is checked separately from the result code tested in
        // fetchPurchaseHistory. Any other state hides the header, shows the error view and shows
        // the server's message.
        if (200 == info.getState()) {
            purchaseRecords = info.getBuyRecordsInfo();
            bindPurchaseRecords();
        } else {
            dismissLoadingView();
            chapterTotalLayout.setVisibility(View.GONE);
            showNetErrorView();
            showMsg(info.getMessage());
        }
    }

    private void showLoadError() {
        dismissLoadingView();
        chapterTotalLayout.setVisibility(View.GONE);
        pullListView.setVisibility(View.GONE);
        showNetErrorView();
    }

    private void initView() {
        pullListView = (PullToRefreshListView) findViewById(R.id.act_purchase_chapter_history_pull_to_refresh_list);
        // Pull gestures are turned off and only scroll loading is on; the listener ignores
        // pull-down and routes pull-up to onLoadMore.
        pullListView.setPullRefreshEnabled(false);
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);
        pullListView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                onLoadMore();
            }
        });

        adapter = new PurchaseHistoryAdapter(this);
        ListView listView = pullListView.getListView();
        // A transparent cache hint and a transparent selector remove the default row background
        // and press highlight.
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 消除默认的分割线
        listView.setDivider(null);
        listView.setAdapter(adapter);
        chapterTotalView = (TextView) findViewById(R.id.act_chapterTotal);
        chapterTotalLayout = (LinearLayout) findViewById(R.id.ll_act_chapterTotal);
    }

    /**
     * Requests the page at the current pageIndex, which moves only when bindPurchaseRecords
     * accepts a page.
     */
    private void onLoadMore() {
        fetchPurchaseHistory();
    }

    private void stopRefreshing() {
        if (pullListView != null) {
            pullListView.reset();
        }
    }

    private boolean hasNext() {
        // Called after pageIndex is incremented. For example, with totalPage 3, binding page 3
        // sets pageIndex to 4, so this returns false and loading stops.
        return ((purchaseList != null) && (!purchaseList.isEmpty())) && (totalPage >= pageIndex);
    }

    private void bindPurchaseRecords() {
        dismissLoadingView();
        dismissNetErrorView();
        pullListView.setVisibility(View.VISIBLE);
        chapterTotalLayout.setVisibility(View.VISIBLE);
        // The header is written up to three times: first with the intent's chapterTotal, then with
        // the server total when that is non-empty, then with the whole-book label when the first
        // record has type "1".
        chapterTotalView.setText(Html.fromHtml("《" + mBookName + "》 已购入: <font color=#2ec68f>"
                + chapterTotal + "章</font>"));
        if (purchaseRecords != null && !TextUtils.isEmpty(purchaseRecords.getTotalChapter())) {
            chapterTotalView.setText(Html.fromHtml("《" + mBookName + "》 已购入: <font color=#2ec68f>"
                    + purchaseRecords.getTotalChapter() + "章</font>"));
        }
        // A null or empty list leaves totalPage, pageIndex, the adapter and the has-more flag
        // unchanged.
        if ((purchaseRecords != null) && (purchaseRecords.getList() != null)
                && (!purchaseRecords.getList().isEmpty())) {
            BuyRecordInfo recordInfo = purchaseRecords.getList().get(0);
            if (recordInfo != null) {
                if ("1".equals(recordInfo.getType())) {
                    chapterTotalView.setText(Html.fromHtml("《" + mBookName + "》 已购入: <font color=#2ec68f>"
                            + "全本" + "</font>"));
                }
            }
            // Integer.parseInt throws NumberFormatException if the total page value is null or not
            // numeric.
            totalPage = Integer.parseInt(purchaseRecords.getTotalPage());
            List<BuyRecordInfo> list = purchaseRecords.getList();
            // The first page's list object is adopted as is, so later addAll calls change the list
            // held by that BuyRecordsInfo.
            if (purchaseList == null) {
                purchaseList = list;
            } else {
                purchaseList.addAll(list);
            }

            // The adapter holds the same list reference, so appended rows appear once
            // notifyDataSetChanged runs.
            adapter.setList(purchaseList);
            adapter.notifyDataSetChanged();

            // The increment must come before hasNext, which compares totalPage against the next
            // page to request.
            pageIndex++;
            pullListView.setHasMoreData(hasNext());
        }

    }


    @Override
    protected void onRetryClicked(View retryView) {
        super.onRetryClicked(retryView);
        // Retry fetches again only while no page has been bound (pageIndex still 1); after that,
        // later pages load through scrolling.
        if (pageIndex == 1) {
            fetchPurchaseHistory();
            showLoadingView();
        }
    }

    private void fetchPurchaseHistory() {
        // pageIndex and mBookId are read when run executes on the worker, not when the task is
        // queued.
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                PurchaseHistoryTask task = new PurchaseHistoryTask();
                task.setPageIndex(pageIndex);
                task.setBookId(mBookId);

                boolean isNetSuc = false;
                Result<PurchaseHistoryInfo> result = task.getNetData();
                // Success needs code 200 and a non-null payload; any other outcome sends -100,
                // which handleMessage treats as a network failure.
                if (result.getCode() == 200) {
                    PurchaseHistoryInfo info = result.getResult();
                    if (info != null) {
                        isNetSuc = true;
                        task.sendSerializable(mHandler, info);
                    }
                }

                if (!isNetSuc) {
                    mHandler.sendEmptyMessage(-100);
                }
            }
        });
    }

    /**
     * Renders BuyRecordInfo rows from a list shared with the activity, so every change needs
     * notifyDataSetChanged to be shown.
     */
    private static class PurchaseHistoryAdapter extends BaseAdapter {
        private Context mContext;
        private List<BuyRecordInfo> list;
        private LayoutInflater inflater;

        public PurchaseHistoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            mContext = context;
        }

        public void setList(List<BuyRecordInfo> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // When list is non-null, list.get(i) is evaluated, so an index out of range throws
            // instead of returning null.
            if (((list == null) || (list.get(i) == null))) {
                return null;
            } else {
                return list.get(i);
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_paychapterhistory, viewGroup, false);
            }
            // A new ViewHolder is built whenever the row view carries no tag, and its three
            // TextViews are looked up again.
            holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();

                holder.payChapterText = (TextView) view.findViewById(R.id.item_paychapterhistory_paychapter);
                holder.timeText = (TextView) view.findViewById(R.id.item_paychapterhistory_time);
                holder.douText = (TextView) view.findViewById(R.id.item_paychapterhistory_dou);
            }

            // Assumes list is non-null and that the row's record is non-null, as both are
            // dereferenced directly.
            final BuyRecordInfo recordInfo = list.get(i);

            // Type "1" rows show the whole-book string resource instead of the record's info text.
            holder.payChapterText.setText(TextUtils.equals("1", recordInfo.getType())
                    ? mContext.getResources().getString(R.string
                    .purchase_history_download_item_whole_buy)
                    : recordInfo.getInfo());
            // The time line is hidden when the record has no time.
            if (!TextUtils.isEmpty(list.get(i).getTime())) {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(recordInfo.getTime());
            } else {
                holder.timeText.setVisibility(View.GONE);
            }
            // The amount format is chosen in order: extInfo "6" first, then isBeanTicket "1" for a
            // full ticket deduction, then "3" for a bean charge with the ticket part in
            // parentheses, and otherwise a plain bean charge. For example, discount 30,
            // isBeanTicket "3" and ticketNum 10 give -30书豆(豆券抵扣10书豆).
            if (!TextUtils.isEmpty(list.get(i).getDiscountInfo())) {
                holder.douText.setVisibility(View.VISIBLE);
                //extInfo 为 6 时价格以“元”为单位显示
                if ("6".equals(recordInfo.getExtInfo())) {
                    holder.douText.setText("-" + recordInfo.getDiscountInfo() + "元");
                } else if ("1".equals(recordInfo.getIsBeanTicket())) {
                    holder.douText.setText("豆券抵扣" + recordInfo.getDiscountInfo() + "书豆");
                } else if ("3".equals(recordInfo.getIsBeanTicket())) {
                    holder.douText.setText("-" + recordInfo.getDiscountInfo() + "书豆(豆券抵扣"
                            + recordInfo.getTicketNum() + "书豆)");
                } else {
                    holder.douText.setText("-" + recordInfo.getDiscountInfo() + "书豆");
                }
            } else {
                holder.douText.setVisibility(View.GONE);
            }
            return view;
        }

        private static class ViewHolder {
            private TextView payChapterText;
            private TextView timeText;
            private TextView douText;
        }
    }
}
