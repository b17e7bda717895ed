/*
 * Shows one book's paged chapter purchase history under a header that sums up how much was bought.
 * requestRecords fetches the page at pageIndex on a pool thread and reports back through
 * SplashHandler: message 100 carries a PurchaseHistoryInfo in its data bundle, and any other code
 * means failure. showRecords appends each non-empty page to records, which the adapter shares,
 * then advances pageIndex and tells the list whether more pages remain. Whether records is still
 * null decides if a failure replaces the whole screen or only shows a message.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.pullrefresh.PullToRefreshListView;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.SplashHandler;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.model.bean.BuyRecord;
import com.norveza.model.bean.BuyRecordsInfo;
import com.norveza.model.bean.gson.PurchaseHistoryInfo;
import com.norveza.model.request.ChapterPurchaseRequest;

import java.util.List;

public class PurchaseChapterHistoryActivity extends ActionBarActivity implements SplashHandler.HandlerCallback {

    private static final String EXTRA_BOOK_ID = "bookId";
    private static final String EXTRA_BOOK_NAME = "bookName";
    private static final String EXTRA_CHAPTER_TOTAL = "chapterTotal";
    private static final String EXTRA_BOOK_TYPE = "bookType";

    private SplashHandler uiHandler;

    private PullToRefreshListView listView;

    private TextView chapterTotalView;

    private String mBookId;
    private String mBookName;

    private String chapterTotal;
    private String bookType;

    private LinearLayout chapterTotalLayout;

    private PurchaseHistoryAdapter adapter;

    /**
     * Number of the next page to request. It starts at 1 and advances only after a non-empty page
     * is shown.
     */
    private int pageIndex = 1;
    /**
     * Page count reported by the last response that had a non-empty list.
     */
    private int totalPages;

    /**
     * Stays null until the first non-empty page arrives. After that it is the same list object the
     * adapter shows, and later pages are added to it in place.
     */
    private List<BuyRecord> records;

    private BuyRecordsInfo buyRecordsInfo;

    public static void start(Activity activity,
                             String bookIdParam,
                             String bookNameParam,
                             String chapterTotalParam,
                             String bookTypeParam) {
        Intent intent = new Intent(activity, PurchaseChapterHistoryActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookIdParam);
        intent.putExtra(EXTRA_CHAPTER_TOTAL, chapterTotalParam);
        intent.putExtra(EXTRA_BOOK_NAME, bookNameParam);
        intent.putExtra(EXTRA_BOOK_TYPE, bookTypeParam);
        ActivityLauncher.startActivity(activity, intent);
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 100 carries the loaded info under "data". Every other code, including the -100 that
        // requestRecords sends on failure, goes to default.
        switch (msg.what) {
            case 100:
                finishRefreshing();
                final Bundle bd = msg.getData();
                if (bd.containsKey("data")) {
                    PurchaseHistoryInfo purchaseHistoryInfo = (PurchaseHistoryInfo) bd.getSerializable("data");
                    onInfoLoaded(purchaseHistoryInfo);
                }
                break;

            default:
                // If no page is shown yet, the whole screen switches to the error view, whose
                // retry reloads. If pages are already listed, they stay visible and only a network
                // error message appears.
                if (records == null) {
                    showLoadError();
                } else {
                    dismissLoadingView();
                    showMsg(getString(R.string.net_error_text));
                }
                finishRefreshing();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_paychapterhistory);
        setActionBarTitle(getString(R.string.purchase_detail));
        uiHandler = new SplashHandler(this);
        mBookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        chapterTotal = getIntent().getStringExtra(EXTRA_CHAPTER_TOTAL);
        mBookName = getIntent().getStringExtra(EXTRA_BOOK_NAME);
        bookType = getIntent().getStringExtra(EXTRA_BOOK_TYPE);
        initView();
        requestRecords();
        showLoadingView();
    }

    private void onInfoLoaded(PurchaseHistoryInfo purchaseHistoryInfo) {
        // A state other than 200 hides the header and shows the error view with the response's
        // message, even when earlier pages are already listed.
        if (200 == purchaseHistoryInfo.getState()) {
            //处理数据
            buyRecordsInfo = purchaseHistoryInfo.getBuyRecordsInfo();
            showRecords();
        } else {
            //当前请求数据失败
            dismissLoadingView();
            chapterTotalLayout.setVisibility(View.GONE);
            showNetErrorView();
            showMsg(purchaseHistoryInfo.getMessage());
        }
    }


    /**
     * Reached only from a failure before any page has loaded. The list and header are hidden
     * behind the error view.
     */
    private void showLoadError() {
        dismissLoadingView();
        chapterTotalLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        showNetErrorView();
    }

    private void initView() {
        listView = findViewById(R.id.act_purchase_chapter_history_pull_to_refresh_list);
        // Pull-to-refresh and pull-to-load are off and scroll loading is on. The listener's b
        // callback requests the next page, and a does nothing.
        listView.setPullRefreshEnabled(false);
        listView.setPullLoadEnabled(false);
        listView.setScrollLoadEnabled(true);
        listView.setOnRefreshListener(new PullToRefreshBase.d<ListView>() {

            @Override
            public void b(PullToRefreshBase<ListView> refreshView) {
                onRefresh();
            }

            @Override
            public void a(PullToRefreshBase<ListView> refreshView) {
            }
        });
        adapter = new PurchaseHistoryAdapter(PurchaseChapterHistoryActivity.this);
        ListView listViewTemp = listView.getRefreshableView();
        // Transparent cache hint and selector, no overscroll effect and no divider, so each row
        // looks only as its item layout draws it.
        listViewTemp.setCacheColorHint(0x00000000);
        listViewTemp.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listViewTemp.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listViewTemp.setDivider(null);
        listViewTemp.setAdapter(adapter);
        chapterTotalView = findViewById(R.id.act_chapterTotal);
        chapterTotalLayout = findViewById(R.id.ll_act_chapterTotal);
    }

    /**
     * Not a reload: this fetches page pageIndex, which is the page after the last one shown.
     */
    private void onRefresh() {
        requestRecords();
    }

    private void finishRefreshing() {
        if (listView != null) {
            listView.aDK();
        }
    }

    /**
     * More pages remain while totalPages is at least the next page number. With totalPages 3,
     * after page 1 pageIndex is 2 and 3 >= 2 is true; after page 3 it is 4 and the result is
     * false.
     */
    private boolean hasNext() {
        return records != null && !records.isEmpty() && totalPages >= pageIndex;
    }


    /**
     * Book type "666" counts its units as 话 instead of 章.
     */
    private boolean isTicketBook() {
        return TextUtils.equals("666", bookType);
    }

    private void showRecords() {
        dismissLoadingView();
        dismissNetErrorView();

        listView.setVisibility(View.VISIBLE);
        chapterTotalLayout.setVisibility(View.VISIBLE);
        String unit;
        if (isTicketBook()) {
            unit = "话";
        } else {
            unit = "章";
        }
        // The header text is set up to three times, each later source overriding the earlier one:
        // chapterTotal from the intent, then the response's total chapter count when it is not
        // empty, then 全本 when the first record's type is "1".
        chapterTotalView.setText(Html.fromHtml("《" + mBookName + "》 已购入: <font color=#2ec68f>" + chapterTotal + unit + "</font>"));

        if (buyRecordsInfo != null && !TextUtils.isEmpty(buyRecordsInfo.getTotalChapter())) {
            chapterTotalView.setText(Html.fromHtml("《" + mBookName + "》 已购入: <font color=#2ec68f>" + buyRecordsInfo.getTotalChapter() + unit + "</font>"));
        }

        // An empty or missing list leaves totalPages, records, pageIndex and the more-data flag
        // unchanged.
        if (buyRecordsInfo != null && buyRecordsInfo.getList() != null && !buyRecordsInfo.getList().isEmpty()) {
            BuyRecord buyRecord = buyRecordsInfo.getList().get(0);
            if (buyRecord != null && "1".equals(buyRecord.getType())) {
                chapterTotalView.setText(Html.fromHtml("《" + mBookName + "》 已购入: <font color=#2ec68f>" + "全本" + "</font>"));
            }
            totalPages = Integer.parseInt(buyRecordsInfo.getTotalPage());

            List<BuyRecord> tempList = buyRecordsInfo.getList();
            // The first page's list object itself becomes records and later pages are appended to
            // it. Because the adapter holds the same reference, notifyDataSetChanged is enough to
            // show them.
            if (records == null) {
                records = tempList;
            } else {
                records.addAll(tempList);
            }
            adapter.setRecords(records);
            adapter.notifyDataSetChanged();

            pageIndex++;

            listView.setHasMoreData(hasNext());
        }
    }

    @Override
    protected void onRetryClicked(View v) {
        super.onRetryClicked(v);

        // Only a failure before any page has loaded is retried here. With pageIndex above 1, the
        // click reaches only the base class.
        if (pageIndex == 1) {
            requestRecords();
            showLoadingView();
        }
    }

    private void requestRecords() {
        // Runs on a pool thread and reads pageIndex and mBookId as they are at that moment. Only
        // code 200 with non-null info goes to notifyResult; anything else sends -100.
        MyTask.executeInPool(new Runnable() {
            @Override
            public void run() {
                ChapterPurchaseRequest request = new ChapterPurchaseRequest();
                request.setPageIndex(pageIndex);
                request.setBookId(mBookId);
                Result<PurchaseHistoryInfo> result = request.requestHistory();
                boolean ret = false;
                if (result.getCode() == 200) {
                    PurchaseHistoryInfo info = result.getResult();
                    if (info != null) {
                        ret = true;
                        request.notifyResult(uiHandler, info);
                    }
                }
                if (!ret) {
                    uiHandler.sendEmptyMessage(-100);
                }
            }
        });
    }

    /**
     * Holds the activity's records list by reference, so pages added to that list appear after
     * notifyDataSetChanged.
     */
    private static class PurchaseHistoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<BuyRecord> list;

        private Context mContext;

        public PurchaseHistoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            mContext = context;
        }

        public void setRecords(List<BuyRecord> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            if (list != null) {
                return list.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int paramInt) {
            if (list != null && list.get(paramInt) != null) {
                return list.get(paramInt);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            if (view == null) {
                view = inflater.inflate(R.layout.item_paychapterhistory, viewGroup, false);
            }

            ViewHolder viewHolder = (ViewHolder) view.getTag();

            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.titleView = view.findViewById(R.id.item_paychapterhistory_paychapter);
                viewHolder.timeView = view.findViewById(R.id.item_paychapterhistory_time);
                viewHolder.priceView = view.findViewById(R.id.item_paychapterhistory_dou);
            }

            BuyRecord record = list.get(position);

            // Type "1" marks a whole-book purchase, which shows a fixed string instead of the
            // record's info text.
            String purchaseTitle = TextUtils.equals("1", record.getType()) ?
                    mContext.getResources().getString(R.string.purchase_history_download_item_whole_buy) : record.getInfo();
            viewHolder.titleView.setText(purchaseTitle);

            //购买时间
            if (!TextUtils.isEmpty(list.get(position).getTime())) {
                // Visibility is set in both branches because rows are recycled. An empty time
                // hides the view rather than leaving the previous row's text in it.
                viewHolder.timeView.setVisibility(View.VISIBLE);
                viewHolder.timeView.setText(record.getTime());
            } else {
                viewHolder.timeView.setVisibility(View.GONE);
            }

            //购买价格
            if (!TextUtils.isEmpty(list.get(position).getPrice())) {
                viewHolder.priceView.setVisibility(View.VISIBLE);
                // Pay type "6" is priced in 元. Otherwise the amount is in 书豆 and worded by
                // isBeanTicket: "1" shows the whole price as ticket deduction, and "3" adds the
                // ticket part in brackets. For example, price 30 with ticket 10 gives
                // "-30书豆(豆券抵扣10书豆)", and any other value gives "-30书豆".
                if ("6".equals(record.getPayType())) {
                    viewHolder.priceView.setText("-" + record.getPrice() + "元");
                } else {
                    if ("1".equals(record.getIsBeanTicket())) {
                        viewHolder.priceView.setText("豆券抵扣" + record.getPrice() + "书豆");
                    } else if ("3".equals(record.getIsBeanTicket())) {
                        viewHolder.priceView.setText("-" + record.getPrice() + "书豆(豆券抵扣" + record.getTicketNum() + "书豆)");
                    } else {
                        viewHolder.priceView.setText("-" + record.getPrice() + "书豆");
                    }
                }
            } else {
                viewHolder.priceView.setVisibility(View.GONE);
            }
            return view;
        }

        private static class ViewHolder {

            private TextView titleView;

            private TextView timeView;

            private TextView priceView;
        }
    }
}
