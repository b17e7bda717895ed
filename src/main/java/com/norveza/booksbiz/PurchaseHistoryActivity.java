/*
 * Shows the signed-in user's purchase records as a paged list in a single tab, with spending
 * totals above the list, and lets the user open a book, see its chapter purchases or start a
 * whole-book download. requestPage fetches a page on a background task and posts the outcome to a
 * SafeHandler. handleMessage passes it to handleHistoryInfo, which checks stored download status
 * off the main thread and then calls showBuyInfo to append the page to dataList, advance pageIndex
 * and refresh the adapter. Progress from both download managers reaches updateDownState, which
 * finds the record by download key and redraws only its row through the adapter's item-to-view
 * cache. The listeners are registered in initViews and removed in onDestroy.
 */
package com.norveza.booksbiz;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.share.model.ShareParams;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.ui.BaseListAdapter;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.android.ui.menu.OverflowMenu;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.pullrefresh.PullToRefreshListView;
import com.norveza.android.utils.PermissionRequester;
import com.norveza.app.AbsBaseTabState;
import com.norveza.app.ViewPagerBaseActivity;
import com.norveza.app.ViewPagerBaseState;
import com.norveza.base.toast.ToastHelper;
import com.norveza.common.FeatureSwitches;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.download.batch.BookDownExpandableAdapter;
import com.norveza.download.batch.DownloadDialogs;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.download.file.DownloadStateListener;
import com.norveza.download.util.DownloadUtil;
import com.norveza.home.MainActivity;
import com.norveza.model.bean.BuyRecordInfo;
import com.norveza.model.bean.BuyRecordsInfo;
import com.norveza.model.book.PurchaseHistoryPageTask;
import com.norveza.model.bean.gson.PurchaseHistoryBuyRecord;
import com.norveza.model.bean.gson.PurchaseHistoryInfo;
import com.norveza.model.download.BookDownloadManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.MyTask;
import com.norveza.support.global.app.SafeHandler;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.ui.viewport.PurchaseBookView;
import com.norveza.y4.d.db.ChapterDownloadInfo;
import com.norveza.y4.d.download.ReaderDownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买书籍历史记录
 */
public class PurchaseHistoryActivity extends ViewPagerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class runs its
        // own onCreate.
        setHasNeedLogin(true);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.account_buy_record));
    }

    /**
     * Builds the pager's only tab, so the activity shows one page titled for the bean records,
     * backed by a new PurchaseHistoryPage.
     */
    @Override
    public List<ViewPagerBaseState.ViewPagerInfo> getViewPagerInfos() {
        List<ViewPagerBaseState.ViewPagerInfo> views = new ArrayList<ViewPagerBaseState.ViewPagerInfo>();
        ViewPagerBaseState.ViewPagerInfo shudou = new ViewPagerBaseState.ViewPagerInfo(
                "书豆记录"
                , new PurchaseHistoryPage());
        views.add(shudou);
        return views;
    }

    /**
     * Static nested, so it holds no implicit reference to the activity; it reaches the UI through
     * mContext and its own views. It serves as list click handler, listener for both download
     * managers and receiver of mHandler's messages.
     */
    private static class PurchaseHistoryPage extends AbsBaseTabState implements AdapterView.OnItemClickListener,
            DownloadStateListener, SafeHandler.MessageListener,
            com.norveza.y4.d.download.DownloadStateListener {

        /**
         * Row adapter over the same list object the page keeps in dataList. It also remembers
         * which row view last showed each record, so a download update can redraw one row without
         * rebinding the whole list.
         */
        private class PurchaseHistoryAdapter extends BaseListAdapter<BuyRecordInfo> {

            private final Context mContext;

            /**
             * Maps each record to the PurchaseBookView that last bound it. getView fills it and
             * refreshDownloadState reads it, so only rows that have been displayed can be redrawn
             * there.
             */
            private BookDownExpandableAdapter.ItemViewCache<BuyRecordInfo, PurchaseBookView> batchManager;

            public PurchaseHistoryAdapter(Context context) {

                this.mContext = context;
                this.batchManager = new BookDownExpandableAdapter.ItemViewCache<>();
            }

            /**
             * A new PurchaseBookView gets the menu listener once, when it is created; a recycled
             * view keeps the one it already has. Every call rebinds the record at position and
             * records the pairing in batchManager.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = new PurchaseBookView(mContext);
                    ((PurchaseBookView) convertView).setOnMenuClickListener(menuClickListener);
                }
                BuyRecordInfo notice = mLists.get(position);
                ((PurchaseBookView) convertView).setData(notice);
                batchManager.put(notice, ((PurchaseBookView) convertView));
                return convertView;
            }

            /**
             * A record matches when its download key equals downloadKey. Super VIP records use
             * DownloadUtil.buildKey(bookId, bookId) and all others use the plain book id. This must stay
             * in step with the key set in startDownload. An empty key matches nothing. The method
             * always returns false.
             */
            public boolean refreshDownloadState(String downloadKey) {
                final List<BuyRecordInfo> items = mLists;
                for (BuyRecordInfo item : items) {
                    if (!TextUtils.isEmpty(downloadKey)) {
                        boolean equalsDownLoadType = TextUtils.equals(downloadKey, item.isSuperVip() ? DownloadUtil.buildKey(item.getBookId(), item.getBookId()) : item.getBookId());
                        if (equalsDownLoadType) {
                            PurchaseBookView view = batchManager.get(item);
                            if (view != null) {
                                view.setData(item);
                            }
                        }
                    }
                }
                return false;
            }

            /**
             * Called from the page's onDestroy to drop the record-to-view pairs, so the cache does
             * not keep row views after the page is gone.
             */
            public void clear() {
                if (batchManager != null) {
                    batchManager.clear();
                }
            }
        }

        /**
         * 购买历史列表
         */
        private PullToRefreshListView pullListView;

        /**
         * 书豆消费总额
         */
        private TextView totalDouText;

        /**
         * Shows the bean total; showBuyInfo hides it when that value is empty.
         */
        private TextView douquanText;
        private View totalDouLayout;

        /**
         * 无数据时的视图
         */
        private EmptyView mEmptyView;

        /**
         * 下一页位置
         */
        private int pageIndex = 1;
        /**
         * 数据集合
         */
        private List<BuyRecordInfo> dataList = null;

        /**
         * 总页数
         */
        private int totalPage;

        private PurchaseHistoryAdapter historyAdapter;
        /**
         * Created on the first menu tap and reused afterwards; showBookMenu re-anchors it and
         * clears its items each time.
         */
        private OverflowMenu popupMenu;
        /**
         * Reused like popupMenu; its enabled state is set again for the record on every menu
         * opening.
         */
        private MenuItem downloadMenuItem;

        /**
         * 根视图
         */
        private View mRootView;

        private Context mContext;

        /**
         * Receives both success and failure messages from requestPage. It is created in
         * onCreateView before initViews triggers the first load, because the background task posts
         * to it.
         */
        private SafeHandler mHandler;

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            mContext = getContext();
            // Must exist before initViews runs, since initViews ends with loadData, whose
            // background task sends to this handler.
            mHandler = new SafeHandler(this);
            mRootView = LayoutInflater.from(mContext).inflate(R.layout.act_purchasehistory,
                    container, false);
            initViews();
            return mRootView;
        }

        /**
         * 初始化控件
         */
        private void initViews() {
            totalDouText = ((TextView) mRootView.findViewById(R.id.act_purchasehistory_totaldou));
            douquanText = ((TextView) mRootView.findViewById(R.id.act_purchase_douquan));
            totalDouLayout = mRootView.findViewById(R.id.act_purchasehistory_totaldou_layout);

            // 无数据的控件
            mEmptyView = ((EmptyView) mRootView.findViewById(R.id.act_pruchasehistory_emptyview));
            mEmptyView.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBookstore(mContext);
                }
            });
            mEmptyView.setIconImage(R.drawable.purchasehistory_null);
            mEmptyView.setEmptyText("您尚未购买书籍");
            mEmptyView.setButtonText("去书城看看");

            // 可以刷新的ListView
            pullListView = (PullToRefreshListView) mRootView.findViewById(
                    R.id.act_purchasehistory_pull_to_refresh_list);
            // Pull-down and pull-up gestures are off; only reaching the end of the list by
            // scrolling fires onPullUpToRefresh, which loads the next page.
            pullListView.setPullRefreshEnabled(false);
            pullListView.setPullLoadEnabled(false);
            pullListView.setScrollLoadEnabled(true);
            pullListView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Requests page pageIndex. Because showBuyInfo increments pageIndex after each
                    // displayed page, this fetches the next unread page, not page one.
                    reloadFirstPage();
                }
            });
            ListView listView = pullListView.getListView();
            listView.setCacheColorHint(Color.TRANSPARENT);
            listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
            listView.setOnItemClickListener(this);
            listView.setDivider(null);
            historyAdapter = new PurchaseHistoryAdapter(mContext);
            listView.setAdapter(historyAdapter);

            // Registered here and removed in onDestroy; both managers then deliver progress into
            // updateDownState, directly or through onDownloadStateChanged.
            BookDownloadManager.getInstance().addDownloadListener(this);
            ReaderDownloadManager.getInstance().addListener(this);
            showLoadingView();
            loadData();
        }

        /**
         * Passes straight to loadData, so it uses the current pageIndex: 1 before any page has
         * been shown, 3 after two pages have been shown.
         */
        private void reloadFirstPage() {
            loadData();
        }

        @Override
        protected void onRetryClicked(View v) {
            super.onRetryClicked(v);
            // pageIndex is still 1 only while no page has been shown, so Retry refetches the first
            // page; once data is on screen, this override adds nothing beyond the base handling.
            if (pageIndex == 1) {
                requestPage(pageIndex);
                showLoadingView();
            }
        }

        /**
         * 加载数据
         */
        private void loadData() {
            // Uses the field, not a parameter, so every caller asks for whatever page showBuyInfo
            // has advanced pageIndex to.
            requestPage(pageIndex);
        }

        /**
         * Runs the page request through MyTask. Success requires HTTP code 200 and a non-null
         * result. In that case sendSerializable reports to mHandler. Any other outcome sends what
         * -100, which the default branch of handleMessage treats as a failure.
         */
        private void requestPage(final int page) {
            MyTask.executeTask(new Runnable() {
                @Override
                public void run() {
                    boolean success = false;
                    PurchaseHistoryPageTask pageTask = new PurchaseHistoryPageTask();
                    pageTask.setPageIndex(page);
                    Result<PurchaseHistoryInfo> postTask = pageTask.getNetData();
                    PurchaseHistoryInfo objData;
                    if ((postTask.getCode().intValue() == 200) && (objData = postTask.getResult()) != null) {// 接口返回正确
                        pageTask.sendSerializable(mHandler, objData);
                        success = true;
                    }
                    if (!success) {
                        mHandler.sendEmptyMessage(-100);
                    }
                }
            }, true);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Continues only when ClickUtils.isFastClick() returns true; otherwise the tap is
            // ignored.
            if (!ClickUtils.isFastClick()) {
                return;
            }

            // The position is checked against dataList's size so a tap on a position past the
            // loaded records does nothing.
            if (dataList != null && dataList.size() > position) {
                final BuyRecordInfo info = dataList.get(position);
                // Only records of data type one open the reader; taps on other types fall through
                // with no action. The reader is opened from a MyTask background task.
                if (info.isDataTypeOne()) {
                    MyTask.executeTask(new Runnable() {
                        @Override
                        public void run() {
                            PurchaseBookView.openBookMarkReader(mContext, info);
                        }
                    }, false);

                }

            }
        }

        /**
         * Matches on downLoadKey alone; userId, bookId, downLoadType and serialEnd are only logged
         * or ignored. A super VIP record's key is DownloadUtil.buildKey(id, id), and any other
         * record's key is its plain book id.
         */
        @Override
        public void updateDownState(String userId, String bookId, int downLoadType,
                String downLoadKey, int state, float percent, boolean serialEnd) {
            // Negative progress values are dropped before any record is touched.
            if (percent < 0) {
                return;
            }

            if (AppConfig.DEBUG) {
                AppLog.d("PurchaseHistoryActivity", "购买历史-下载回调:" + "bid=" + bookId +
                        ",downLoadType=" + downLoadType + ";downLoadKey=" + downLoadKey + ";state=" + state +
                        ";percent=" + percent);
            }

            // Progress that arrives before the first page has loaded, or after an empty result,
            // has nothing to update and is discarded.
            if (dataList == null || dataList.isEmpty()) {
                return;
            }
            final int size = dataList.size();
            for (int i = 0; i < size; i++) {
                final BuyRecordInfo info = dataList.get(i);
                if (!TextUtils.isEmpty(downLoadKey)) {

                    boolean equalsDownLoadType = TextUtils.equals(downLoadKey, info.isSuperVip() ? DownloadUtil.buildKey(info.getBookId(), info.getBookId()) : info.getBookId());
                    if (equalsDownLoadType) {

                        info.setStatus(state);
                        info.setDiscountRate(percent);
                        // States 0, 1 and 5 count as downloaded, the same set handleHistoryInfo
                        // uses for stored records, so the menu's download item is disabled for
                        // them.
                        info.setHasDownloaded(state == 1 || state == 5 || state == 0);

                        // The record was already changed in place, so the adapter only has to
                        // rebind the cached view. The loop stops at the first match, so a second
                        // record with the same key is not updated.
                        historyAdapter.refreshDownloadState(downLoadKey);
                        return;
                    }
                }
            }
        }

        /**
         * Field shared by every row view that getView creates, so a menu tap on any row goes to
         * showBookMenu with that row's record.
         */
        private PurchaseBookView.OnMenuClickListener menuClickListener = new PurchaseBookView.OnMenuClickListener() {

            @Override
            public void onMenuClick(View v, BuyRecordInfo info) {
                showBookMenu(v, info);
            }
        };

        private void showBookMenu(View v, final BuyRecordInfo info) {
            // The first tap creates the menu on this anchor; later taps move it to the new anchor
            // and empty it, so items from the previous record do not pile up.
            if (popupMenu == null) {
                popupMenu = new OverflowMenu(v);
            } else {
                popupMenu.setAnchorView(v);
                popupMenu.clearItems();
            }

            popupMenu.addItem(0, getString(R.string.purchase_history_menu_item_chapter));

            if (downloadMenuItem == null) {
                downloadMenuItem = new MenuItem(mContext, 1, getString(R.string.purchase_history_menu_item_download_chapter));
            } else {
                downloadMenuItem.setTitle(getString(R.string.purchase_history_menu_item_download_chapter));
            }

            // The download item is offered only when the record is not yet marked downloaded and
            // its top class is not "777"; otherwise it is shown disabled.
            if (!info.isHasDownloaded() && !TextUtils.equals(info.getTopClass(), "777")) {
                downloadMenuItem.setEnabled(true);
            } else {
                downloadMenuItem.setEnabled(false);
            }

            popupMenu.addMenuItem(downloadMenuItem);

            popupMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public void onClick(MenuItem item) {
                    // Item id 0 opens the chapter purchase history and id 1 starts a download,
                    // matching the ids given to addItem and to downloadMenuItem above.
                    if (item.getItemId() == 0) {
                        openChapterHistory(info);
                    } else if (item.getItemId() == 1) {
                        // The download goes ahead only through PermissionRequester's callback, so
                        // downloadWithConfirm never runs before that runnable is invoked.
                        PermissionRequester.requestPermissions(mContext, new Runnable() {
                            @Override
                            public void run() {
                                downloadWithConfirm(info);
                            }
                        }, false);
                    }
                }
            });

            popupMenu.show();

            // Positioning happens after show(), when the menu view is available to measure; if
            // there is none, the menu stays where show() placed it.
            View menuView = popupMenu.getOverflowMenuView();
            if (menuView != null) {
                int[] menuPosition = computeMenuPosition(v, menuView);
                popupMenu.setPosition(Gravity.TOP | Gravity.RIGHT, menuPosition[0], menuPosition[1]);
            }

        }

        /**
         * 是否有下一页数据
         */
        private boolean hasNext() {

            if (dataList == null || dataList.isEmpty()) {
                return false;
            }

            // pageIndex was already advanced past the last shown page, so this checks whether
            // pages remain. Example: with totalPage 3, after page 1 pageIndex is 2 and 3 >= 2 is
            // true; after page 3 it is 4 and the result is false.
            return totalPage >= pageIndex;
        }

        /**
         * 显示网络错误页
         */
        private void showNetErrorState() {
            // Used only when no page has ever loaded, so the whole list is hidden in favour of the
            // error view.
            showNetErrorView();
            dismissLoadingView();
            pullListView.setVisibility(View.GONE);
        }

        private void openChapterHistory(BuyRecordInfo record) {
            // Launching needs an Activity; if the page's context is not one, the menu item does
            // nothing.
            if (mContext instanceof Activity) {
                PurchaseChapterHistoryActivity.launch((Activity) mContext, record.getBookId(), record.getBookName(),
                        record.getChapterTotal(), record.getTopClass());
            }
        }

        /**
         * Returns {x, y} for the menu: it opens below the anchor when there is room and above it
         * otherwise, with x fixed at 5dp in both cases.
         */
        private int[] computeMenuPosition(View anchor, View m) {
            int[] position = new int[2];

            int anchorY = 0;
            int menuX = 0;
            int menuY = 0;

            int[] screenLocation = new int[2];
            anchor.getLocationOnScreen(screenLocation);
            anchorY = screenLocation[1];

            Rect rect = new Rect();
            anchor.getWindowVisibleDisplayFrame(rect);
            // A spec of size 0 and mode 0 is UNSPECIFIED, so the menu reports its natural height
            // for the fit test below.
            m.measure(View.MeasureSpec.makeMeasureSpec(0, 0),
                    View.MeasureSpec.makeMeasureSpec(0, 0));

            int measuredHeight = m.getMeasuredHeight();

            // Requires the menu plus a 100px margin to fit under the anchor. Example: anchor top
            // 1500, anchor height 120, menu height 300: 1500 + 120 + 300 + 100 = 2020, so the menu
            // opens downward when the visible frame's bottom is at least 2020.
            boolean s = anchorY + anchor.getMeasuredHeight() + measuredHeight + 100 <= rect.bottom;
            if (s) {// 向下弹出
                int downSpan = CommonUtils.dip2px(mContext, 5);
                menuY = screenLocation[1] + anchor.getMeasuredHeight();
                menuX = downSpan;
            } else {// 向上弹出
                int upSpan = CommonUtils.dip2px(mContext, 5);
                // Upward placement moves up by the anchor's and the menu's heights, then back down
                // 5dp. With the figures above and 5dp at 15px: 1500 - 120 - 300 + 15 = 1095.
                menuY = screenLocation[1] - anchor.getMeasuredHeight() - measuredHeight +
                        CommonUtils.dip2px(mContext, 5);
                menuX = upSpan;
            }
            position[0] = menuX;
            position[1] = menuY;
            return position;
        }

        private void downloadWithConfirm(final BuyRecordInfo info) {
            // While feature slot 7 is enabled, the not-Wi-Fi dialog comes before the download.
            // Confirming disables the slot, so later downloads start without the dialog.
            if (FeatureSwitches.getInstance().isSlotEnabled(7)) {
                DownloadDialogs.showNotWifiDialog(mContext, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FeatureSwitches.getInstance().disableSlot(7);
                        downloadChapter(info);
                    }
                });
            } else {
                downloadChapter(info);
            }
        }

        /**
         * A null record is ignored. A record already marked downloaded gets a toast instead of a
         * new download.
         */
        private void downloadChapter(BuyRecordInfo info) {
            if (info != null) {
                if (info.isHasDownloaded()) {
                    ToastHelper.showShortToast(getString(R.string.purchase_history_menu_item_downloaded_chapter));
                } else {
                    // Set before the download starts, so a second tap shows the "already
                    // downloaded" toast instead of queuing the book again. A refusal from
                    // prepareDownload clears it.
                    info.setHasDownloaded(true);
                    startDownload(info);
                }
            }
        }

        private void startDownload(BuyRecordInfo record) {
            final GeneralDownloadObject downloadObject = new GeneralDownloadObject();
            downloadObject.setUserId(AccountUtil.getCurrentUserId());
            downloadObject.setBookId(record.getBookId());
            downloadObject.setBookName(record.getBookName());
            downloadObject.setBookStatus("0");
            downloadObject.setFormat(record.getFormat());

            // Super VIP records use download type 3, key DownloadUtil.buildKey(bookId, bookId) and
            // request type "3". All others use type 0, the book id as key, and "2". These pairs
            // must match the key matching in updateDownState and the lookups in handleHistoryInfo.
            String type = "2";
            if (record.isSuperVip()) {
                //超级VIP下载
                downloadObject.setDownLoadType(3);
                downloadObject.setBookDetails(getResources().getString(R.string.purchase_history_download_item_detail));
                downloadObject.setDownloadKey(DownloadUtil.buildKey(record.getBookId(), record.getBookId()));
                type = "3";
            } else {
                downloadObject.setDownLoadType(0);
                downloadObject.setBookDetails(getResources().getString(R.string.batch_downloading_whole));
                downloadObject.setDownloadKey(record.getBookId());
            }
            downloadObject.setFirstChapterId(record.getFirstCid());
            downloadObject.setBookPayMode(record.getType());
            downloadObject.setBookCoverImgUrl(record.getImgUrl());

            final String fType = type;
            MyTask.executeTask(new Runnable() {
                @Override
                public void run() {
                    // 下载
                    BookDownloadManager.getInstance().prepareDownload(fType, downloadObject,
                            new BookDownloadManager.DownloadCallback() {

                                @Override
                                public void onDownloadResult(boolean canDownload, String msg) {
                                    // A refusal undoes the flag downloadChapter set, so the menu
                                    // offers the download again, and shows the manager's message.
                                    // An accepted download leaves the flag set.
                                    if (!canDownload) {
                                        record.setHasDownloaded(false);
                                        ToastHelper.showShortToast(msg);
                                    }
                                }
                            });
                }
            }, false);
        }

        @Override
        public void onDownloadStateChanged(final ChapterDownloadInfo chapterInfo) {
            // Reader chapter events are handed to the main thread and go through
            // updateDownState. The value passed as state is read from getRetryCount. Download type
            // "2" is keyed by the plain book id, and any other type by the cq key.
            TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    String downLoadKey = DownloadUtil.buildKey(chapterInfo.getBookId(), chapterInfo.getBookId());
                    int status = chapterInfo.getRetryCount();
                    float progress = chapterInfo.getProgressRate();
                    String downLoadType = TextUtils.equals(chapterInfo.getDownloadType(), "2")  ? chapterInfo.getBookId() : downLoadKey;
                    updateDownState(chapterInfo.getUserId(), chapterInfo.getBookId(),
                            0, downLoadType, status, progress, false);
                }
            });
        }

        /**
         * Colours only the middle part. Example: a prefix of length 3 and highlight "120" give a
         * span from index 3 to 6, leaving prefix and suffix in the default colour.
         */
        protected static Spanned buildColoredSpan(String prefix, String highlight, String suffix) {
            SpannableStringBuilder builder = new SpannableStringBuilder(prefix + highlight + suffix);
            builder.setSpan(
                    new ForegroundColorSpan(SkinResourceUtils.getColor(com.norveza.skin.R.color.c9_1)),
                    prefix.length(),
                    prefix.length() + highlight.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }

        /**
         * 展示书豆情况
         */
        private void showBuyInfo(BuyRecordsInfo buyRecordsInfo) {
            // Clears the loading and error views first, so the list or the empty view is what
            // remains visible.
            dismissLoadingView();
            dismissNetErrorView();
            // 处理“书豆情况”
            if (buyRecordsInfo == null || TextUtils.isEmpty(buyRecordsInfo.getTotalDiscount())) {
                totalDouLayout.setVisibility(View.GONE);
            } else {
                totalDouLayout.setVisibility(View.VISIBLE);
                totalDouText.setText(buildColoredSpan(getContext().getString(R.string.purchase_spend),
                        buyRecordsInfo.getTotalDiscount(), getContext().getString(R.string.writer_shudou)));
                // When the bean total is empty the text is cleared and the view hidden, so a value
                // from an earlier page is not left showing.
                douquanText.setText(TextUtils.isEmpty(buyRecordsInfo.getBeanTotalPrice()) ? "" : buildColoredSpan(getContext().getString(R.string.purchase_spend_dou),
                        buyRecordsInfo.getBeanTotalPrice(), getContext().getString(R.string.writer_shudou)));
                if (TextUtils.isEmpty(buyRecordsInfo.getBeanTotalPrice())) {
                    douquanText.setVisibility(View.GONE);
                } else {
                    douquanText.setVisibility(View.VISIBLE);
                }
            }

            if (buyRecordsInfo != null && buyRecordsInfo.getList() != null
                    && buyRecordsInfo.getList().size() > 0) {// 有数据
                pullListView.setVisibility(View.VISIBLE);
                mEmptyView.dismiss();

                // getTotalPage must hold a decimal integer, or parseInt throws
                // NumberFormatException.
                totalPage = Integer.parseInt(buyRecordsInfo.getTotalPage());

                // Filtering happens in place on the received list before it is kept or appended,
                // so unwanted records never reach dataList or the adapter.
                filterRecords(buyRecordsInfo.getList());

                // The first page's list object becomes dataList itself, and later pages are
                // appended to it; the adapter is handed that same growing list each time.
                if (dataList == null) {
                    dataList = buyRecordsInfo.getList();
                } else {
                    dataList.addAll(buyRecordsInfo.getList());
                }

                historyAdapter.initData(dataList);
                // Advanced only after a page with records is shown, so a failed or empty response
                // leaves the next request on the same page.
                pageIndex++;

                // Tells the list whether scrolling to the end should fire another load; see
                // hasNext for how the remaining pages are judged.
                pullListView.setHasMoreData(hasNext());
            } else {// 无数据
                // Any response without records lands here, including a later page, and it hides
                // the list and shows the empty view.
                pullListView.setVisibility(View.GONE);
                mEmptyView.show();
            }
        }

        /**
         * 过滤掉不需要展示的购买记录
         */
        private void filterRecords(List<BuyRecordInfo> list) {
            // Walks backwards so that removing index i leaves every index not yet visited
            // unchanged. Only data types one, two, three and five are kept.
            for (int i = list.size() - 1; i >= 0; i--) {
                BuyRecordInfo item = list.get(i);
                if (!item.isDataTypeFive()
                        && !item.isDataTypeThree()
                        && !item.isDataTypeTwo()
                        && !item.isDataTypeOne()) {
                    list.remove(i);
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Clears the view cache and unregisters from both managers that initViews registered
            // with, so no progress callback reaches this page after it is destroyed.
            historyAdapter.clear();
            BookDownloadManager.getInstance().removeDownloadListener(this);
            ReaderDownloadManager.getInstance().removeListener(this);
        }

        /**
         * State 200 shows the data, 10004 starts a login and finishes the activity, and any other
         * state shows the error view with the server's message. A null info changes nothing on
         * screen.
         */
        private void handleHistoryInfo(final PurchaseHistoryInfo historyInfo) {
            if (historyInfo != null) {
                AppLog.d("PurchaseHistoryActivity", "data = " + historyInfo.getState());

                //统一接口对下载按钮状态赋值
                if (historyInfo.getState() == 200) {
                    // Two tasks added in order: a worker-thread task that reads the download
                    // database, then a UI-thread task that draws the page.
                    TaskManager taskManager = new TaskManager("updateUI")
                            .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                                @Override
                                public TaskResult onExecute(TaskResult result) {
                                    List<PurchaseHistoryBuyRecord> buyRecords = historyInfo.getData().getBuyRecord();
                                    if (buyRecords != null && !buyRecords.isEmpty()) {
                                        for (PurchaseHistoryBuyRecord buyRecord : buyRecords) {
                                            DownloadInfo downloadInfo = null;

                                            String userId = AccountUtil.getCurrentUserId();

                                            // A record of type "2" is looked up as download type 3
                                            // under DownloadUtil.buildKey(id, id); any other
                                            // record with a book id is looked up as type 0 under
                                            // the plain id, the same pairing startDownload uses. A
                                            // record with neither has no lookup and stays not
                                            // downloaded.
                                            if (TextUtils.equals(buyRecord.getType(), String.valueOf(2))) {
                                                downloadInfo = DownloadInfoDao.getInstance().getDownloadInfo(userId, buyRecord.getBookId(), 3, DownloadUtil.buildKey(buyRecord.getBookId(), buyRecord.getBookId()));
                                            } else if (!TextUtils.isEmpty(buyRecord.getBookId())) {
                                                downloadInfo = DownloadInfoDao.getInstance().getDownloadInfo(userId, buyRecord.getBookId(), 0, buyRecord.getBookId());
                                            }
                                            boolean hasDownloaded = false;
                                            if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getBookName())) {
                                                // A stored row counts only when it has a book name,
                                                // and then only for status 0, 1 or 5, the same set
                                                // updateDownState uses.
                                                hasDownloaded = (downloadInfo.getDownloadStatus() == 5)
                                                        || (downloadInfo.getDownloadStatus() == 1)
                                                        || (downloadInfo.getDownloadStatus() == 0);
                                            }
                                            buyRecord.setHasDownloaded(hasDownloaded);
                                        }
                                    }
                                    return null;
                                }
                            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                                @Override
                                public TaskResult onExecute(TaskResult result) {
                                    // Runs on the UI thread because it changes views and the
                                    // adapter.
                                    showBuyInfo(historyInfo.getBuyRecordsInfo());
                                    return null;
                                }
                            });
                    taskManager.execute();

                } else if (historyInfo.getState() == 10004) {//用户未登录
                    // The login needs an Activity. The page's activity is finished right after
                    // login is started, so this list is not shown again.
                    if (mContext instanceof Activity) {
                        Activity mActivity = (Activity) mContext;
                        ShareParams shareParams = new ShareParams.Builder().setPlatform(200).setSilent(true).build();
                        AccountManagerProvider.getInstance().login(mActivity, shareParams, null, -1);
                        mActivity.finish();
                    }
                } else {
                    // 网络请求出错
                    showNetErrorView();
                    // Unlike the default branch of handleMessage, this always switches to the
                    // error view, even when earlier pages are on screen.
                    dismissLoadingView();
                    pullListView.setVisibility(View.GONE);
                    ToastHelper.showShortToast(historyInfo.getMessage());
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Every path first calls stopRefreshing to end the list's loading state. Any code
            // other than 100, including requestPage's -100, is handled as a failed request.
            switch (msg.what) {
                case 100:
                    stopRefreshing(pullListView);
                    Bundle data = msg.getData();
                    // A message without a "data" entry ends the loading footer and does nothing
                    // else.
                    if (data.containsKey("data")) {
                        final PurchaseHistoryInfo historyInfo = (PurchaseHistoryInfo) data.getSerializable("data");
                        handleHistoryInfo(historyInfo);
                    }
                    break;
                default:
                    stopRefreshing(pullListView);
                    // A null dataList means no page has been shown yet, so the full error state
                    // with Retry appears; otherwise the loaded records stay on screen and only a
                    // network toast is shown.
                    if (dataList == null) {
                        // 第一次请求就出错，显示重新加载
                        showNetErrorState();
                    } else {
                        dismissLoadingView();
                        ToastHelper.showNetError();
                    }
                    break;
            }
        }
    }

    /**
     * Used by the empty view's button; it opens the main screen on the bookstore tab.
     */
    private static void openBookstore(Context context) {
        MainActivity.startWithTab(context, "tag_bookstore");
    }

    /**
     * A null list is allowed, and then nothing happens; otherwise the list's loading state is
     * reset.
     */
    private static void stopRefreshing(PullToRefreshListView listView) {
        if (listView != null) {
            listView.reset();
        }
    }
}
