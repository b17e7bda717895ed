/*
 * Shows the signed-in user's purchase history as a list that loads page by page, with spending
 * totals above it. It also lets the user open a bought book, view its chapter purchases, or start
 * downloading it. Each page is fetched on a background task and sent back through a SplashHandler
 * to handleMessage. The PurchaseHistoryInfo overload of handleHistoryInfo then checks local
 * download status on a worker thread and hands the records to the BuyRecordsInfo overload on the
 * UI thread, which fills the summary and list. Download progress from two managers reaches
 * updateDownState, which keys records by book id or batch key and redraws only the matching bound
 * row.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravadex.android.gaea.core.Gaea;
import com.bravadex.android.skin.util.SkinUtils;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskContext;
import com.bravadex.android.utils.task.TaskManager;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.model.LoginParams;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.activity.viewport.PurchaseBookView;
import com.norveza.android.AppConfig;
import com.norveza.android.app.TaskContextHolder;
import com.norveza.android.ui.BaseListAdapter;
import com.norveza.android.ui.menu.ActionBarMenuItem;
import com.norveza.android.ui.menu.ActionMenu;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.pullrefresh.PullToRefreshListView;
import com.norveza.android.utils.PermissionUtils;
import com.norveza.android.utils.StringUtils;
import com.norveza.app.PageInfoProvider;
import com.norveza.app.ViewPagerBaseActivity;
import com.norveza.app.ViewPagerPage;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.SplashHandler;
import com.norveza.base.common.util.ToastUtils;
import com.norveza.base.support.log.Logger;
import com.norveza.common.MonthlyPayConfig;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.service.bookstore.BookstoreService;
import com.norveza.download.batch.BatchDownloadHelper;
import com.norveza.download.batch.BatchDownloadViews;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.download.listener.DownloadStateListener;
import com.norveza.download.util.DownloadKeys;
import com.norveza.model.bean.BuyRecord;
import com.norveza.model.bean.BuyRecordsInfo;
import com.norveza.model.bean.gson.PurchaseHistoryBuyRecord;
import com.norveza.model.bean.gson.PurchaseHistoryInfo;
import com.norveza.model.download.DownloadManager;
import com.norveza.model.request.PurchaseHistoryRequest;
import com.norveza.y4.common.ReadDownloadHelper;
import com.norveza.y4.download.bean.DownloadStateInfo;
import com.norveza.y4.download.manager.ReadDownloadListener;
import com.norveza.y4.download.manager.ReadDownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买历史界面
 */
public class PurchaseHistoryActivity extends ViewPagerBaseActivity {
    /**
     * Tag for the Logger calls in this page.
     */
    private static final String TAG = "PurchaseHistoryActivity";

    /**
     * Static, so it is shared by every page instance. handleHistoryInfo sets it when a page
     * reports a live daoju total other than "0", onDestroy resets it, and both summary click
     * listeners open the daoju record screen only while it is true.
     */
    private static boolean hasDaojuSpend = false;//默认没有购买道具

    /**
     * One pager page. It acts as list click listener, handler callback and listener for both
     * download managers, so all results and progress for the screen arrive here.
     */
    private static class PurchaseHistoryPage extends ViewPagerPage implements
            AdapterView.OnItemClickListener, SplashHandler.HandlerCallback, DownloadStateListener, ReadDownloadListener {
        /**
         * Book status given to every GeneralDownloadObject that startDownload builds.
         */
        private static final String DEFAULT_BOOK_STATUS = "0"; // 下载书籍默认状态

        // 第一次请求
        private int pageIndex = 1;// 请求页码

        /**
         * Page count from the most recent response. hasNext compares it with pageIndex to decide
         * whether scroll loading continues.
         */
        private int totalPage;

        private Context mContext;

        /**
         * Carries the background request's outcome to handleMessage. It is created with this page
         * as its callback before initViews starts the first load, so no result can arrive before
         * it exists.
         */
        private SplashHandler handler;
        private View mRootView;
        private EmptyView mEmptyView;
        private PullToRefreshListView listView;
        private TextView totalDouView;
        private TextView douquanView;
        private TextView daojuView;
        private ImageView detailArrow;

        private View totalLayout;
        private TextView daojuDetailView;

        private static final int MENU_ID_CHAPTER = 0;//查看章节
        private static final int MENU_ID_DOWNLOAD = 1;//下载章节
        private ActionMenu chapterMenu;
        private ActionBarMenuItem downloadMenuItem;

        // 书籍购买列表
        private PurchaseBookAdapter adapter;
        /**
         * Stays null until the first page with records arrives. handleMessage uses that null to
         * tell a failed first load from a failed later page. Once set, the same list instance is
         * handed to the adapter and then appended to.
         */
        private List<BuyRecord> purchaseList = null;

        /**
         * Given to every row view, so a row's menu button shows the popup anchored to that button
         * for that row's record.
         */
        private PurchaseBookView.OnMenuClickListener menuClickListener = new PurchaseBookView.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v, BuyRecord BuyRecord) {
                showChapterMenu(v, BuyRecord);
            }

        };

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
            mContext = getContext();
            handler = new SplashHandler(this);

            LayoutInflater mInflater = LayoutInflater.from(mContext);
            // The root is not attached here. onCreateView returns it, and the pager places it in
            // its container.
            mRootView = mInflater.inflate(R.layout.act_purchasehistory, container, false);

            initViews();
            return mRootView;
        }

        /**
         * 初始化成界面
         */
        private void initViews() {
            // All the summary views are looked up before any listener is set, because the click
            // listeners and handleHistoryInfo use these fields.
            totalDouView = (TextView) mRootView.findViewById(R.id.act_purchasehistory_totaldou);
            douquanView = (TextView) mRootView.findViewById(R.id.act_purchase_douquan);
            daojuView = (TextView) mRootView.findViewById(R.id.act_purchase_daoju);
            daojuDetailView = (TextView) mRootView.findViewById(R.id.act_purchase_daoju_detail);
            detailArrow = (ImageView) mRootView.findViewById(R.id.detail_go);

            totalLayout = mRootView.findViewById(R.id.act_purchasehistory_totaldou_layout);

            // The whole summary block and the detail text do the same thing. Each opens the daoju
            // record screen only when hasDaojuSpend is set, and does nothing otherwise.
            totalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasDaojuSpend) {
                        BookstoreService bookstoreService = Gaea.get(BookstoreService.class);
                        bookstoreService.openDaojuRecord(mContext);
                    }
                }
            });
            daojuDetailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasDaojuSpend) {
                        BookstoreService bookstoreService = Gaea.get(BookstoreService.class);
                        bookstoreService.openDaojuRecord(mContext);
                    }
                }
            });
            // 空界面
            mEmptyView = (EmptyView) mRootView.findViewById(R.id.act_pruchasehistory_emptyview);
            // The empty state offers a button that jumps to the bookstore tab through
            // openBookstore.
            mEmptyView.setButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 点击按钮，跳转到书城
                    PurchaseHistoryActivity.openBookstore(mContext);
                }
            });
            mEmptyView.setIconImage(R.drawable.purchasehistory_null);
            mEmptyView.setEmptyText("\u60a8\u5c1a\u672a\u8d2d\u4e70\u4e66\u7c4d");
            mEmptyView.setButtonText("\u53bb\u4e66\u57ce\u770b\u770b");

            // initView
            listView = (PullToRefreshListView) mRootView
                    .findViewById(R.id.act_purchasehistory_pull_to_refresh_list);

            // Pull gestures are turned off and only loading on scroll to the end is left on. The
            // next page is therefore requested through onPullUpToRefresh, which leads to
            // onRefresh.
            listView.setPullRefreshEnabled(false);
            listView.setPullLoadEnabled(false);
            listView.setScrollLoadEnabled(true);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // 上拉刷新
                    onRefresh();
                }

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // 下拉，不作处理

                }
            });

            // A transparent cache hint and selector remove the default row highlight and
            // background. Setting the divider to null leaves row separation to PurchaseBookView.
            ListView lv = listView.getRefreshableView();
            lv.setCacheColorHint(0);
            lv.setSelector(new ColorDrawable(0));
            lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lv.setOnItemClickListener(this);
            lv.setDivider(null);

            // 初始化Adapter
            this.adapter = new PurchaseBookAdapter(mContext);
            // The adapter is in place before either download listener is registered, because
            // updateDownState calls adapter.refreshItemByKey as soon as progress arrives. Both
            // listeners are unregistered in onDestroy.
            lv.setAdapter(adapter);

            // 下载管理器注册
            DownloadManager.getInstance().registerListener(this);

            // Y4章节下载状态回调
            ReadDownloadManager.getInstance().registerListener(this);

            // 初始化过程中界面不可用
            showLoadingView();

            // 开始加载书籍列表数据
            loadData();
        }

        /**
         * 刷新数据
         */
        private void onRefresh() {
            // Asks for pageIndex, which handleHistoryInfo has already moved past the last loaded
            // page. Scrolling to the end therefore fetches the next page.
            loadData();
        }

        @Override
        protected void onRetryClicked(View v) {
            super.onRetryClicked(v);
            // A retry is only acted on while nothing has loaded yet. Failures on later pages leave
            // the list visible and only show a toast from handleMessage.
            if (pageIndex == 1) {
                loadPage(pageIndex);
                showLoadingView();
            }
        }

        /**
         * 请求数据
         */
        private void loadData() {
            // Loads whatever page pageIndex points at. Only handleHistoryInfo advances it, and
            // only after a page with records.
            loadPage(pageIndex);
        }

        /**
         * 加载指定页数据
         *
         * @param page
         */
        private void loadPage(final int page) {
            // The network request runs on MyTask's background path, with true passed as the second
            // argument. A good result is handed to sendResult with the handler, and every other
            // outcome sends what -100, which handleMessage handles in its default branch.
            MyTask.dispatch(new Runnable() {
                @Override
                public void run() {
                    PurchaseHistoryRequest purchaseHistoryRequest = new PurchaseHistoryRequest();
                    purchaseHistoryRequest.setPageIndex(page);

                    Result<PurchaseHistoryInfo> result = purchaseHistoryRequest
                            .requestData();

                    boolean isSucceed = false;
                    // Success needs both result code 200 and a non-null body. A 200 with no body
                    // is treated like a network failure.
                    if (result.getCode().intValue() == 200) {
                        final PurchaseHistoryInfo info = result.getResult();

                        if (info != null) {
                            isSucceed = true;
                            purchaseHistoryRequest.sendResult(handler, info);
                        }
                    }
                    if (!isSucceed) {
                        handler.sendEmptyMessage(-100);
                    }
                }
            }, true);
        }

        /**
         * Opens the tapped record if it is a book. Fast repeat taps, positions past the loaded
         * records and non-book records are all ignored.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 限制快速点击
            if (!ClickUtils.isClickAllowed()) {
                return;
            }

            // The position is checked against the list size, so a row index with no loaded record
            // does not reach get.
            if (purchaseList == null || purchaseList.size() <= position) {
                return;
            }

            final BuyRecord BuyRecord = purchaseList.get(position);
            if (!BuyRecord.isBook()) {// 当前不是书籍，不可点击
                return;
            }

            // The open call is dispatched through MyTask with false, not run directly in the click
            // callback.
            MyTask.dispatch(new Runnable() {

                @Override
                public void run() {
                    PurchaseBookView.openBook(mContext, BuyRecord);
                }
            }, false);
        }

        /**
         * Receives progress from DownloadManager directly and from ReadDownloadManager through
         * DownloadStateRunnable. It updates the first record whose download key matches and then
         * redraws that row. downLoadType is only logged.
         */
        @Override
        public void updateDownState(String mUserId, String mBookId, int downLoadType,
                                    String downLoadKey, int dState, float percent,
                                    boolean shouldShowCancelDialog) {
            // A negative percent is dropped before any logging or lookup.
            if (percent < 0) {
                return;
            }

            if (AppConfig.DEBUG) {
                Logger.d(TAG, "\u8d2d\u4e70\u5386\u53f2-\u4e0b\u8f7d\u56de\u8c03:" + "bid=" + mBookId + ",downLoadType="
                        + downLoadType + ";downLoadKey=" + downLoadKey
                        + ";state=" + dState + ";percent=" + percent);
            }

            if (purchaseList == null || purchaseList.isEmpty()) {
                return;
            }
            final int size = purchaseList.size();
            BuyRecord localBook = null;
            BuyRecord tempLocalBook = null;

            for (int i = 0; i < size; i++) {
                tempLocalBook = purchaseList.get(i);
                // With an empty downLoadKey every record is skipped, localBook stays null, and the
                // method returns without changes.
                if (TextUtils.isEmpty(downLoadKey)) {
                    continue;
                }

                String key;
                // The key must be built exactly as startDownload built it. A batch record uses
                // DownloadKeys.getBatchKey(bookId, bookId), and a whole-book record uses the plain
                // book id.
                if (tempLocalBook.isBatchDownload()) { // 批量下载
                    key = DownloadKeys.getBatchKey(tempLocalBook.getBookId(),
                            tempLocalBook.getBookId());
                } else { // 整本下载
                    key = tempLocalBook.getBookId();
                }

                if (downLoadKey.equals(key)) {
                    localBook = tempLocalBook;
                    break;
                }
            }
            if (localBook == null) {
                return;
            }

            localBook.setDownloadState(dState);
            localBook.setDownloadPercent(percent);
            boolean hasDownloaded;
            // States 0, 1 and 5 count as downloaded, and every other state clears the flag.
            // showChapterMenu reads this flag to enable or disable its download item.
            hasDownloaded = (dState == 1)
                    || (dState == 5)
                    || (dState == 0);
            localBook.setHasDownloaded(hasDownloaded);

            // Only the row bound to this key is redrawn, not the whole list.
            adapter.refreshItemByKey(downLoadKey);
        }


        /**
         * 显示更多操作的菜单
         *
         * @param view
         */
        private void showChapterMenu(View view, final BuyRecord buyRecord) {
            // The popup and its download item are created once and reused. On later taps the menu
            // is re-anchored and its items cleared before they are added again, so entries do not
            // pile up.
            if (chapterMenu == null) {
                chapterMenu = new ActionMenu(view);
            } else {
                chapterMenu.setAnchorView(view);
                chapterMenu.clearItems();
            }
            // 初始化
            chapterMenu.addItem(MENU_ID_CHAPTER,
                    getString(R.string.purchase_history_menu_item_chapter));
            // The reused item's title is set per record. A topClass of "666" selects the _comic
            // variant of the download string.
            if (downloadMenuItem == null) {
                downloadMenuItem = new ActionBarMenuItem(mContext,
                        MENU_ID_DOWNLOAD, getString(TextUtils.equals("666", buyRecord.getTopClass()) ?
                        R.string.purchase_history_menu_item_download_chapter_comic : R.string.purchase_history_menu_item_download_chapter));
            } else {
                downloadMenuItem.setTitle(getString(TextUtils.equals("666", buyRecord.getTopClass()) ?
                        R.string.purchase_history_menu_item_download_chapter_comic : R.string.purchase_history_menu_item_download_chapter));
            }

            if (buyRecord.isHasDownloaded() || TextUtils.equals(buyRecord.getTopClass(),
                    "777")) {// 已下载/音频 不可下载
                downloadMenuItem.setEnabled(false);
            } else {
                downloadMenuItem.setEnabled(true);
            }
            chapterMenu.addMenuItem(downloadMenuItem);

            // The listener is replaced on each show, so it acts on the record of the row just
            // tapped and not an earlier one.
            chapterMenu.setOnMenuItemClickListener(new ActionBarMenuItem.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(ActionBarMenuItem actionBarMenuItem) {
                    if (actionBarMenuItem.getItemId() == MENU_ID_CHAPTER) {
                        // 章节购买记录
                        openChapterHistory(buyRecord);
                    } else if (actionBarMenuItem.getItemId() == MENU_ID_DOWNLOAD) {
                        // 下载当前章及之后的章节
                        PermissionUtils.runWithPermission(mContext, new
                                Runnable() {
                                    @Override
                                    public void run() {
                                        downloadChapterWithConfirm(buyRecord);
                                    }
                                }, false);
                    }
                }
            });

            // The position is fixed after show, using the menu's content view. If getContentView
            // returns null, the menu keeps the placement ActionMenu gave it.
            chapterMenu.show();
            // 计算菜单位置
            View menuView = chapterMenu.getContentView();
            if (menuView != null) {
                int[] pos = computeMenuPosition(view, menuView);
                chapterMenu.updatePosition(Gravity.RIGHT | Gravity.TOP,
                        pos[0], pos[1]);
            }
        }

        // 判断是否有下一页数据
        private boolean hasNext() {
            // Example: totalPage 3. After page 1 loads, pageIndex is 2 and 3 >= 2, so there is
            // more. After page 3 it is 4, so loading stops. An empty or null list always reports
            // no more.
            return (purchaseList != null && !purchaseList.isEmpty() && totalPage >= pageIndex);
        }

        /**
         * 显示网络错误界面
         */
        private void showErrorState() {
            // This is the full-screen error used when no page has loaded. The list is hidden so
            // only the error view shows.
            showNetErrorView();
            dismissLoadingView();
            listView.setVisibility(View.GONE);
        }

        /**
         * 打开章节购买记录
         *
         * @param BuyRecord
         */
        private void openChapterHistory(BuyRecord BuyRecord) {
            // Launching needs an Activity context. With any other context the tap does nothing.
            if (mContext instanceof Activity) {
                PurchaseChapterHistoryActivity.start((Activity) mContext, BuyRecord.getBookId(),
                        BuyRecord.getBookName(),
                        BuyRecord.getChapterTotal(),
                        BuyRecord.getTopClass());
            }
        }

        /**
         * 计算菜单显示位置
         *
         * @param anchor
         * @return
         */
        private int[] computeMenuPosition(View anchor, View menuView) {
            // Returns {x, y} for updatePosition with right and top gravity. The menu opens below
            // the anchor unless that would run within 100 px of the visible frame's bottom, in
            // which case it opens above.
            int[] position = new int[2];
            int[] anchorPos = new int[2];
            anchor.getLocationOnScreen(anchorPos);

            int menuOffY = 5;
            int baseLimitY = 100;
            // Despite its name, this holds the anchor's top edge on screen, not a screen height.
            int screenHeight = anchorPos[1];
            Rect outRect = new Rect();
            anchor.getWindowVisibleDisplayFrame(outRect);

            // The menu is measured with unspecified specs, so menuHeight is its natural height
            // before placement.
            menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int menuHeight = menuView.getMeasuredHeight();
            boolean displayBottom = true;

            // Example: anchor top 1500, anchor height 60, menu height 300, frame bottom 1920. 1500
            // + 300 + 60 + 100 = 1960 > 1920, so the menu goes above at y = 1500 - 60 - 300 + 5dp
            // in pixels.
            if (screenHeight + menuHeight + anchor.getMeasuredHeight()
                    + baseLimitY > outRect.bottom) {
                displayBottom = false;
            }

            // x is always a fixed 5dp inset, measured from the right edge because of
            // Gravity.RIGHT.
            int x = StringUtils.dip2px(mContext, menuOffY);
            int y = 0;
            if (displayBottom) {// 菜单可以显示在屏幕下显示
                y = anchorPos[1] + anchor.getMeasuredHeight();
            } else {// 菜单显示在屏幕上方显示
                y = anchorPos[1]
                        - anchor.getMeasuredHeight()
                        - menuHeight
                        + StringUtils.dip2px(mContext, menuOffY);
            }
            position[0] = x;
            position[1] = y;
            return position;
        }

        /**
         * Tip id 7 decides whether a confirmation dialog comes before the download. When the tip
         * is not due, the download starts at once.
         */
        private void downloadChapterWithConfirm(final BuyRecord buyRecord) {
            // 按需弹出提示对话框，确认后再下载
            if (MonthlyPayConfig.getInstance().shouldShowTip(7)) {
                // The download only starts from the dialog's click callback, and the tip is marked
                // shown first. Later downloads then skip the dialog.
                BatchDownloadHelper.showDownloadTipDialog(mContext,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                MonthlyPayConfig.getInstance().markTipShown(7);

                                downloadChapter(buyRecord);
                            }
                        });
            } else {
                downloadChapter(buyRecord);
            }
        }

        /**
         * 下载购买的书籍
         *
         * @param buyRecord
         */
        private void downloadChapter(BuyRecord buyRecord) {
            // A null record is ignored, and an already downloaded one only gets a toast. The flag
            // is set before the download starts, so reopening the menu while the request is
            // pending shows download disabled. The failure callback clears it again.
            if (buyRecord != null) {
                if (buyRecord.isHasDownloaded()) {
                    ToastUtils.showToast(getString(R.string.purchase_history_menu_item_downloaded_chapter));
                    return;
                }
                buyRecord.setHasDownloaded(true);
                startDownload(buyRecord);
            }
        }

        /**
         * 开始下载
         *
         * @param buyRecord
         */
        private void startDownload(BuyRecord buyRecord) {
            // Builds the request for the current user. The key and type chosen here must match
            // what updateDownState, refreshItemByKey and DownloadStateRunnable expect.
            GeneralDownloadObject downloadObject = new GeneralDownloadObject();
            downloadObject.setUserId(AccountUtils.getUserId());

            downloadObject.setBookId(buyRecord.getBookId());
            downloadObject.setBookName(buyRecord.getBookName());
            downloadObject.setBookStatus(DEFAULT_BOOK_STATUS);
            downloadObject.setFormat(buyRecord.getFormat());

            String downloadType;
            // A batch record is sent as type string "3" with DownLoadType 3 and the batch key. Any
            // other record is sent as "2" with DownLoadType 0 and the plain book id as key.
            if (buyRecord.isBatchDownload()) {// 批量下载
                downloadType = "3";
                downloadObject.setDownLoadType(3);
                downloadObject.setBookDetails(getResources().getString(R.string.purchase_history_download_item_detail));
                downloadObject.setDownloadKey(DownloadKeys.getBatchKey(buyRecord.getBookId(),
                        buyRecord.getBookId()));
            } else {// 整本下载
                downloadType = "2";
                downloadObject.setDownLoadType(0);
                downloadObject.setBookDetails(getResources().getString(R.string.batch_downloading_whole));
                downloadObject.setDownloadKey(buyRecord.getBookId());
            }
            downloadObject.setFirstChapterId(buyRecord.getFirstCid());
            downloadObject.setBookPayMode(buyRecord.getType());
            downloadObject.setBookCoverImgUrl(buyRecord.getImgUrl());

            // downloadType is assigned in two branches, so it is not effectively final. A final
            // copy is needed before the anonymous Runnable can capture it.
            final String typeF = downloadType;
            MyTask.dispatch(new Runnable() {
                @Override
                public void run() {
                    DownloadManager.getInstance().startDownload(typeF, downloadObject,
                            new DownloadManager.DownloadCallback() {
                                @Override
                                public void onResult(boolean success, String msg) {
                                    // On failure the downloaded flag is cleared so the menu offers
                                    // download again, and the manager's message is shown. On
                                    // success the flag stays set.
                                    if (!success) {
                                        buyRecord.setHasDownloaded(false);
                                        ToastUtils.showToast(msg);
                                    }
                                }
                            });
                }
            }, false);
        }

        @Override
        public void onDownloadStateChanged(DownloadStateInfo downloadStateInfo) {
            // State changes are posted to the main thread instead of being handled on the
            // calling thread.
            new Handler(Looper.getMainLooper())
                    .post(new DownloadStateRunnable(downloadStateInfo));
        }

        /**
         * Turns a DownloadStateInfo into the arguments updateDownState takes and runs that on the
         * main thread. downLoadType is always passed as 0 and shouldShowCancelDialog as false.
         */
        private class DownloadStateRunnable implements Runnable {

            private DownloadStateInfo stateInfo;

            private DownloadStateRunnable(final DownloadStateInfo stateInfo) {
                this.stateInfo = stateInfo;
            }

            @Override
            public void run() {
                String bookId = stateInfo.getBookId();
                // The batch key is the default. Only download type "2" switches to the plain id,
                // so book id "b1" with type "2" gives key "b1", and any other type gives
                // getBatchKey("b1", "b1").
                String key = DownloadKeys.getBatchKey(bookId, bookId);

                // 整本下载以书籍id为下载key
                if (TextUtils.equals(stateInfo.getDownloadType(), "2")) {
                    key = bookId;
                }

                int state = stateInfo.getDownloadState();
                float percent = stateInfo.getDownloadPercent();
                updateDownState(stateInfo.getUserId(),
                        stateInfo.getBookId(), 0, key, state, percent, false);
            }

        }

        /**
         * Only coloredPart is colored. For example, "A" + "12" + "B" spans indices 1 to 3.
         */
        protected static Spanned buildColoredText(String prefix, String coloredPart, String suffix) {
            String finalString = prefix + coloredPart + suffix;
            SpannableStringBuilder ssb = new SpannableStringBuilder(finalString);

            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge uncolored. An
            // empty coloredPart gives a zero-length span.
            ssb.setSpan(
                    new ForegroundColorSpan(SkinUtils.getColor(com.norveza.skin.R.color.c9_1)),
                    prefix.length(),
                    prefix.length() + coloredPart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return ssb;
        }

        /**
         * Runs on the UI thread after the worker step. It fills the summary and appends the page's
         * records. The summary block is shown only when totalPrice is non-empty, and the list only
         * when the page has records.
         */
        private void handleHistoryInfo(BuyRecordsInfo historyInfo) {
            dismissLoadingView();
            dismissNetErrorView();

            if (historyInfo!=null&&!TextUtils.isEmpty(historyInfo.getTotalPrice())) {
                totalLayout.setVisibility(View.VISIBLE);
                totalDouView.setText(buildColoredText(getContext()
                        .getString(R.string.purchase_spend), historyInfo.getTotalPrice(),
                        getContext()
                                .getString(R.string.writer_shudou)));

                // An empty bean total gives empty text here, and the visibility check below then
                // hides the view.
                douquanView.setText(TextUtils.isEmpty(historyInfo.getBeanTotalPrice()) ? "" :
                        buildColoredText(getContext()
                                .getString(R.string.purchase_spend_dou), historyInfo.getBeanTotalPrice(),
                                getContext()
                                        .getString(R.string.writer_shudou))
                );
                // The daoju line, its detail text and the arrow are hidden together when the live
                // daoju total equals "0", and shown together otherwise.
                daojuView.setText(TextUtils.equals(historyInfo.getLiveDaojuTotalPrice(), "0") ? "" :
                        buildColoredText(getContext()
                                .getString(R.string.purchase_spend_detail), historyInfo.getLiveDaojuTotalPrice(),
                                getContext()
                                        .getString(R.string.writer_shudou))
                );
                //如果没有书豆的话，就不显示具体消费了
                if (TextUtils.isEmpty(historyInfo.getBeanTotalPrice())) {
                    douquanView.setVisibility(View.GONE);
                } else {
                    douquanView.setVisibility(View.VISIBLE);
                }

                if (TextUtils.equals(historyInfo.getLiveDaojuTotalPrice(), "0")) {
                    daojuView.setVisibility(View.GONE);
                    daojuDetailView.setVisibility(View.GONE);
                    detailArrow.setVisibility(View.GONE);
                } else {
                    daojuView.setVisibility(View.VISIBLE);
                    daojuDetailView.setVisibility(View.VISIBLE);
                    detailArrow.setVisibility(View.VISIBLE);
                }
                // The flag is only ever set here, never cleared. Once any page reports daoju
                // spending, the summary stays clickable until onDestroy.
                if (!TextUtils.equals(historyInfo.getLiveDaojuTotalPrice(), "0")) {
                    hasDaojuSpend = true;
                }
            } else {
                totalLayout.setVisibility(View.GONE);
            }

            // A page with no records hides the list and shows the empty view. This happens on any
            // page, whatever was loaded before.
            if (historyInfo != null && historyInfo.getList() != null && historyInfo.getList().size() > 0) {
                listView.setVisibility(View.VISIBLE);
                mEmptyView.dismiss();

                // getTotalPage must hold a decimal integer. Integer.parseInt throws
                // NumberFormatException otherwise.
                totalPage = Integer.parseInt(historyInfo.getTotalPage());
                // Records are filtered before they are added, so removed types never reach
                // purchaseList or the adapter.
                filterDownloadable(historyInfo.getList());

                // The first page's list becomes purchaseList itself. Later pages are appended to
                // it, and the same list is given back to the adapter.
                if (purchaseList == null) {
                    this.purchaseList = historyInfo.getList();
                } else {
                    purchaseList.addAll(historyInfo.getList());
                }
                adapter.setList(purchaseList);

                // 更新页码和刷新界面
                pageIndex++;
                // pageIndex has already been advanced, so hasNext compares totalPage with the next
                // page to fetch.
                listView.setHasMoreData(hasNext());
            } else {
                listView.setVisibility(View.GONE);
                mEmptyView.show();
            }

        }

        /**
         * Keeps only records that are magazine, audio, comic or book, removing the rest in place.
         * It walks backwards so each removal shifts only entries already checked. Going forwards
         * would skip the item after each one removed.
         */
        private void filterDownloadable(List<BuyRecord> buyRecords) {
            for (int i = buyRecords.size() - 1; i >= 0; i--) {
                BuyRecord buyRecord = buyRecords.get(i);
                if (!buyRecord.isMagazine() && !buyRecord.isAudio() && !buyRecord.isComic() && !buyRecord.isBook()) {//过滤出可以下载的书籍
                    buyRecords.remove(i);
                }
            }
        }

        /**
         * Undoes what initViews set up. Both download listeners are unregistered, the adapter's
         * bindings are dropped, and the shared static flag is reset for the next page instance.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();

            adapter.clear();
            hasDaojuSpend = false;

            // 下载管理器取消注册
            DownloadManager.getInstance().unregisterListener(this);
            ReadDownloadManager.getInstance().unregisterListener(this);
        }

        /**
         * Acts on the server state. 10004 forces a fresh login and closes the screen, 200 goes on,
         * and anything else shows the error view with the server's message. A null info is
         * ignored, which leaves the loading view up.
         */
        private void handleHistoryInfo(final PurchaseHistoryInfo info) {
            if (info != null) {
                Logger.d(TAG, "data = " + info.getState());

                if (10004 == info.getState()) {
                    if (this.mContext instanceof Activity) {
                        Activity activity = (Activity) this.mContext;
                        // The login is built with source 200 and forced login, and is called with
                        // no callback and request code -1. The hosting activity finishes right
                        // after.
                        LoginParams loginParams = new LoginParams.Builder().setSource(
                                200).setForceLogin(true).build();
                        AccountManager.getInstance().login(activity, loginParams, null, -1);
                        activity.finish();
                    }
                    return;
                } else if (200 == info.getState()) {
                } else {
                    showNetErrorView();
                    dismissLoadingView();
                    listView.setVisibility(View.GONE);
                    ToastUtils.showToast(info.getMessage());
                    return;
                }

                // Two chained tasks. The first sets each record's downloaded flag from local
                // storage on a worker thread, and the second renders on the UI thread. The order
                // means rows are first drawn with their download state already known.
                TaskManager taskManager = new TaskManager("updateUI");
                taskManager.a(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskContext onExecute(TaskContext context) {
                        List<PurchaseHistoryBuyRecord> buyRecords = info.getData().getBuyRecord();
                        {
                            if (buyRecords != null && !buyRecords.isEmpty()) {
                                for (PurchaseHistoryBuyRecord bookInfo : buyRecords) {
                                    // Records with topClass "666" ask ReadDownloadHelper, passing
                                    // "4" when type is "2" and "2" otherwise. This is skipped when
                                    // the record is already flagged.
                                    if (TextUtils.equals("666", bookInfo.getTopClass())) {//漫画
                                        if (!bookInfo.isHasDownloaded()) {
                                            bookInfo.setHasDownloaded(ReadDownloadHelper.isDownloaded(TextUtils.equals(bookInfo.getType(), String.valueOf(2)) ? "4" : "2", AccountUtils.getUserId(), bookInfo.getBookId()));
                                        }
                                    } else {
                                        DownloadInfo downloadInfo = null;
                                        String userId = AccountUtils.getUserId();

                                        // Other records look up DownloadInfoDao. Type "2" uses
                                        // download type 3 with the batch key. Anything else uses
                                        // type 0 with the book id, and the lookup is skipped when
                                        // the book id is empty.
                                        if (TextUtils.equals(bookInfo.getType(), String.valueOf(2))) {
                                            downloadInfo = DownloadInfoDao.getInstance().getDownloadInfo(userId, bookInfo.getBookId(),
                                                    3, DownloadKeys.getBatchKey(bookInfo.getBookId(), bookInfo.getBookId()));
                                        } else {
                                            if (!TextUtils.isEmpty(bookInfo.getBookId())) {
                                                downloadInfo = DownloadInfoDao.getInstance().getDownloadInfo(
                                                        userId, bookInfo.getBookId(), 0,
                                                        bookInfo.getBookId());
                                            }
                                        }
                                        boolean hasDownload = false;
                                        // A record counts as downloaded only when it exists, has a
                                        // book name and has status 0, 1 or 5. These are the same
                                        // states updateDownState treats as downloaded.
                                        if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getBookName()) &&
                                                (downloadInfo.getDownloadStatus() == 5 || downloadInfo.getDownloadStatus() == 1
                                                        || downloadInfo.getDownloadStatus() == 0)) {
                                            hasDownload = true;
                                        }
                                        bookInfo.setHasDownloaded(hasDownload);
                                    }
                                }
                            }
                        }
                        return null;
                    }
                }).a(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskContext onExecute(TaskContext context) {
                        handleHistoryInfo(info.getBuyRecordsInfo());
                        return null;
                    }
                }).execute();

            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 100 carries the response under "data". Without that key only the refresh
                // footer is stopped, and the loading view stays.
                case 100:
                    stopRefreshing(listView);// 无论成功与失败都停止刷新
                    if (msg.getData().containsKey("data")) {
                        handleHistoryInfo((PurchaseHistoryInfo) msg.getData().getSerializable(
                                "data"));
                    }
                    break;
                // Covers -100 from loadPage and any other code. With nothing loaded yet the full
                // error state is shown. Otherwise the loaded list stays and a toast reports the
                // network error.
                default:
                    stopRefreshing(listView);// 无论成功与失败都停止刷新
                    if (purchaseList == null) {// 还没有已加载的数据
                        showErrorState();
                    } else {
                        dismissLoadingView();
                        ToastUtils.showToast(getString(R.string.net_error_text));
                    }
                    break;
            }
        }

        private class PurchaseBookAdapter extends BaseListAdapter<BuyRecord> {
            /**
             * Remembers which row view each record is bound to. refreshItemByKey can then redraw
             * just that row.
             */
            private BatchDownloadViews.BatchDownloader<BuyRecord, PurchaseBookView> batchDownloader;
            private final Context mContext;

            public PurchaseBookAdapter(Context context) {
                mContext = context;
                batchDownloader = new BatchDownloadViews.BatchDownloader<>();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled. A new row gets the menu listener once, at creation.
                if (convertView == null) {
                    convertView = new PurchaseBookView(mContext);
                    ((PurchaseBookView) convertView).setOnMenuClickListener(menuClickListener);
                }
                BuyRecord book = dataList.get(position);
                PurchaseBookView cellView = (PurchaseBookView) convertView;
                cellView.setData(book);
                // Binding after setData lets refreshItemByKey later find the view currently
                // showing this record.
                batchDownloader.bind(book, cellView);
                return convertView;
            }


            /**
             * Unlike updateDownState, which stops at the first match, this redraws every record
             * whose key matches. It always returns false.
             */
            public boolean refreshItemByKey(String downLoadKey) {
                for (BuyRecord record : dataList) {
                    if (TextUtils.isEmpty(downLoadKey)) {
                        continue;
                    }

                    String key;
                    if (record.isBatchDownload()) { // 批量下载
                        key = DownloadKeys.getBatchKey(record.getBookId(),
                                record.getBookId());
                    } else { // 整本下载
                        key = record.getBookId();
                    }

                    if (downLoadKey.equals(key)) {
                        // getBoundView gives null when the record has no bound view. Such a row
                        // gets the new state the next time getView binds it.
                        PurchaseBookView view = batchDownloader.getBoundView(record);
                        if (view != null) {
                            view.setData(record);
                        }
                    }
                }
                return false;
            }

            /**
             * Called from onDestroy. It drops the downloader's record-to-view bindings.
             */
            public void clear() {
                if (batchDownloader != null) {
                    batchDownloader.clear();
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setHasNeedLogin(true);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.account_buy_record));

    }

    /**
     * Only one page is offered. Its title comes from the escaped literal, and the page is created
     * fresh each time this is called.
     */
    @Override
    public List<PageInfoProvider.ViewPagerInfo> getViewPagerInfos() {
        List<PageInfoProvider.ViewPagerInfo> list = new ArrayList<PageInfoProvider.ViewPagerInfo>();
        list.add(new PageInfoProvider.ViewPagerInfo("\u4e66\u8c46\u8bb0\u5f55", new PurchaseHistoryPage()));
        return list;
    }

    /**
     * Used by the empty view's button. It opens the main activity's bookstore tab.
     */
    private static void openBookstore(Context context) {
        MainActivity.launchTab(context, "tag_bookstore");
    }

    /**
     * Ends the scroll-loading footer state. A null list view is ignored, so it is called on both
     * success and failure.
     */
    private static void stopRefreshing(PullToRefreshListView listView) {
        if (listView != null) {
            listView.onPullUpRefreshComplete();
        }
    }


}
