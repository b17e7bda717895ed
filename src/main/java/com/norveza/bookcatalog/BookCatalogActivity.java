/*
 * Shows a book's chapter catalogue and opens the reader at a tapped chapter. onCreate reads the
 * launch extras, registers with BookCatalogDataHelper and posts MSG_INIT_VIEWS. Each onResume then
 * calls refreshCatalog, which for bookType 1 either runs a privilege check first (when fromClick
 * is "aladdin" and the network is up) or goes straight to loadCatalog. loadCatalog fetches on a
 * MyTask worker, stores the result in the volatile catalogResult and posts a message code.
 * handleMessage then switches the screen between the list, error and empty states. Tapping a row
 * builds a BookMarkInfo from the chosen chapter and hands it to BookOpener.
 */
package com.norveza.bookcatalog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.activity.ActionBarActivity;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.ui.WiFiView;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.common.NetErrorViewHelper;
import com.norveza.common.bookmark.BookmarkCloudManager;
import com.norveza.controller.main.R;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.CatalogChangerActivityListener;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.DbUserInfo;
import com.norveza.model.bean.CatalogData;
import com.norveza.model.bean.gson.PrivilegeInfo;
import com.norveza.model.download.BookCatalogManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.MyTask;
import com.norveza.support.global.app.SafeHandler;
import com.norveza.y4.BookOpener;
import com.norveza.y4.pay.BookPayInfo;
import com.norveza.y4.pay.ReadPayListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 书籍目录Activity
 */
public class BookCatalogActivity extends ActionBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CatalogChangerActivityListener, SafeHandler.MessageListener,
        ReadPayListener.PrivilegeCheckCallback {
    private static final String TAG = CommonUtils.addSqPrefix("BookCatalogActivity");
    /**
     * Message codes posted to mHandler and dispatched in handleMessage. The worker in loadCatalog
     * uses codes 1 to 3 to report its outcome, and onCreate's setup path uses 0.
     */
    private final int MSG_INIT_VIEWS = 0;
    private final int MSG_SHOW_CATALOG = 1;
    private final int MSG_SHOW_ERROR = 2;
    private final int MSG_SHOW_EMPTY = 3;
    /**
     * A SafeHandler with this activity as its listener. It carries both the deferred view setup
     * and the background load's outcome to handleMessage, which is the only place the views are
     * changed after a load.
     */
    private Handler mHandler;
    /**
     * 目录适配器
     */
    private BookCatalogAdapter catalogAdapter;
    private ListView mListView;
    private String mDisType;

    /** 章节目录数据 */
    private volatile CatalogData catalogResult;
    /** 从上个页面传递过来的书籍id */
    private String mBookId;
    /** 从上个页面传递过来的书籍类型 */
    private int bookType = 1;
    /**
     * Read type from the launch extras, default 0. It is passed with mBookId when looking up the
     * stored bookmark in getCurrentBookMark.
     */
    private int readType;
    // 封面图片地址
    private String imageUrl;
    private String author;
    private String mTopClass;
    private String bookTitle;

    /**
     * Launch source. Only the value "aladdin" makes refreshCatalog run a privilege check before
     * loading.
     */
    private String fromClick;
    private String externalId;
    private String bookFormat;
    // 错误及无网络视图
    private LinearLayout errorLayout;
    private WiFiView nonetImage;
    private ImageView errorImage;
    private TextView nonetText;
    private TextView retryButton;
    /** 包月状态 1-可读 0-不可读 */
    private String monthlyStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the fast-scroll
        // thumb style is in effect when the layout inflates.
        setTheme(R.style.FastScrollBarTheme);
        super.onCreate(savedInstanceState);
        // Created before initIntentData because that method posts MSG_INIT_VIEWS through it.
        mHandler = new SafeHandler(this);
        setContentView(R.layout.act_bookcatalog);
        setTitle(getString(R.string.title_bookcatalog));
        initIntentData();

        // The result is only logged here. Row payment display uses monthlyStatus instead.
        boolean isMonthlyPayReadEnable = isMonthlyPayReadEnable();
        AppLog.debug(TAG, "isMonthlyPayReadEnable=" + isMonthlyPayReadEnable);
    }

    /**
     * 是否可以阅读包月书
     */
    private boolean isMonthlyPayReadEnable() {
        // 用户包月状态为"2"时可读
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUser();
        return null != userInfo &&
                TextUtils.equals("2", userInfo.getMonthlyPaymentState());
    }

    /**
     * 初始化 Intent 数据
     */
    private void initIntentData() {
        try {
            mBookId = getIntent().getStringExtra("bookId");
            readType = getIntent().getIntExtra("readType", 0);
            author = getIntent().getStringExtra("author");
            bookTitle = getIntent().getStringExtra("title");
            imageUrl = getIntent().getStringExtra("imageUrl");
            bookType = getIntent().getIntExtra("bookType", 1);
            bookFormat = getIntent().getStringExtra("bookFormat");
            externalId = getIntent().getStringExtra("externalId");
            monthlyStatus = getIntent().getStringExtra("monthlyBookStatus");
            mDisType = getIntent().getStringExtra("disType");
            fromClick = getIntent().getStringExtra("fromClick");
            mTopClass = getIntent().getStringExtra("topclass");
            // Registers this activity so BookCatalogDataHelper can call onCatalogChanger.
            // onDestroy removes the registration.
            BookCatalogDataHelper.getInstance().registerCatalogActivity(this);

            // View setup is posted rather than run inline, so onResume's first refreshCatalog runs
            // before it. Because this message is queued first, initViews still runs before any
            // load result is handled.
            mHandler.sendEmptyMessage(MSG_INIT_VIEWS);
        } catch (NullPointerException e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, so coming back from the reader refreshes the list and the
        // current-chapter mark.
        refreshCatalog();
        super.onResume();
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        mListView = (ListView) findViewById(R.id.bookdetails_catalog_listview);
        mListView.setOnItemClickListener(this);
        CommonUtils.setScrollBarThumb(this, mListView, R.drawable.fastscroll_thumb);

        // refreshCatalog also calls showLoadingView. On first resume it runs before this method
        // does.
        showLoadingView();

        // 无网络情况处理
        errorLayout = (LinearLayout) findViewById(R.id.include_error);
        nonetImage = (WiFiView) findViewById(R.id.nonet_image);
        errorImage = (ImageView) findViewById(R.id.error_image);
        errorImage.setImageResource(R.drawable.y4_catalog_icon_exception_tint);
        nonetText = (TextView) findViewById(R.id.nonet_text);
        retryButton = (TextView) findViewById(R.id.retry);
    }

    /**
     * 无目录数据时的默认UI
     */
    private void showNoCatalog() {
        mListView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorImage.setVisibility(View.VISIBLE);
        nonetImage.setVisibility(View.GONE);
        nonetText.setText(getString(R.string.book_no_catalog_detail));
        retryButton.setVisibility(View.GONE);

        dismissLoadingView();
    }

    /**
     * Toggles between the list and the error layout. The text depends on connectivity at call
     * time: a fetch-failed message when connected, the network error text otherwise. The retry
     * listener is attached only while the error is showing and is cleared when the list is shown.
     */
    private void updateErrorView(boolean showError) {
        mListView.setVisibility(showError ? View.GONE : View.VISIBLE);
        errorLayout.setVisibility(showError ? View.VISIBLE : View.GONE);

        if (NetworkUtils.isNetworkConnected()) {
            errorImage.setVisibility(View.VISIBLE);
            nonetImage.setVisibility(View.GONE);
            nonetText.setText("目录获取失败，请重试");
        } else {
            errorImage.setVisibility(View.GONE);
            nonetImage.setVisibility(View.VISIBLE);
            nonetText.setText(getString(R.string.net_error_text));
        }
        retryButton.setOnClickListener(showError ? this : null);
        dismissLoadingView();
    }

    /**
     * 加载目录
     *
     * @param bookId   书籍ID
     * @param topClass 书籍分类
     */
    private void loadCatalog(final String bookId, final String topClass) {
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the MyTask worker, so no view is touched here; every outcome is reported
                // by posting a message code instead.
                CatalogData result =
                        BookCatalogManager.getBookCatalogByBidAndSid(bookId, "",
                                AccountManagerProvider.getInstance().getCurrentUser().getUserId(),
                                9, topClass, true);
                if (result == null) {
                    mHandler.sendEmptyMessage(MSG_SHOW_ERROR);
                    return;
                }

                // Assigned only for a non-null result, so a failed reload keeps the previous
                // catalogue for showCatalogList and onItemClick.
                catalogResult = result;
                List<ChapterCatalogBean> list = result.getChapterList();
                // Outcome mapping: a non-empty list posts MSG_SHOW_CATALOG and an empty list posts
                // MSG_SHOW_EMPTY. A null list posts MSG_SHOW_ERROR, the same as a null result
                // above.
                if (list != null && !list.isEmpty()) {
                    mHandler.sendEmptyMessage(MSG_SHOW_CATALOG);
                } else if (list != null && list.isEmpty()) {
                    mHandler.sendEmptyMessage(MSG_SHOW_EMPTY);
                } else {
                    mHandler.sendEmptyMessage(MSG_SHOW_ERROR);
                }
            }
        });
    }

    private void refreshCatalog() {
        // errorLayout stays null until initViews has run. On the first onResume the init message
        // is still queued, so this check is needed.
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
        showLoadingView();
        // Only bookType 1 starts a load from here.
        if (1 == bookType) {
            if (!TextUtils.isEmpty(fromClick) && "aladdin".equals(fromClick) && NetworkUtils
                    .isConnected(AppContextHolder.getApplication())) {

                String bookId = mBookId;
                // The id is wrapped in brackets, e.g. 123 becomes "[123]". The callback is held by
                // WeakReference so the pending check does not keep this activity reachable.
                // checkPrivilegeOnFinish continues to loadCatalog.
                BookmarkCloudManager.getInstance().checkPrivilege(NorvezaApplication.getContext(),
                        new WeakReference<ReadPayListener.PrivilegeCheckCallback>(BookCatalogActivity.this),
                        "[" + bookId + "]");
            } else {
                loadCatalog(this.mBookId, mTopClass);
            }
        }
    }

    /**
     * 显示目录列表
     */
    public void showCatalogList() {
        // A hidden book ("Y") or one whose cover is closed (0) shows a message and closes the
        // screen instead of listing chapters.
        if ((1 == bookType || 10 == bookType)
                && catalogResult != null) {
            if (TextUtils.equals("Y", catalogResult.getHide())) {
                showMsg(getString(R.string.error_bookswitch_ishide));
                finish();
                return;
            }
            if (catalogResult.getCoverIsOpen() == 0) {
                showMsg(getString(R.string.error_bookswitch_coverisclose));
                finish();
                return;
            }
            // The first display builds the adapter and scrolls to the bookmarked chapter.
            // findChapterPosition gives 0 when there is no bookmark or its chapter is not in the
            // filtered list; a bookmark on the third visible chapter selects position 2.
            if (catalogAdapter == null) {
                catalogAdapter =
                        new BookCatalogAdapter(BookCatalogActivity.this, this.catalogResult.getChapterList(),
                                catalogResult.getFormat(), catalogResult.getBookId());
                String currentChapterId = null;
                int position = 0;
                BookMarkInfo bookMarkInfo = getCurrentBookMark();
                if (bookMarkInfo != null) {
                    currentChapterId = bookMarkInfo.getChapterId();
                    position = catalogAdapter.findChapterPosition(currentChapterId);
                }
                mListView.setAdapter(catalogAdapter);
                mListView.setSelection(position);
                catalogAdapter.setCurrentChapterId(currentChapterId);
                catalogAdapter.setMonthlyStatus(monthlyStatus);
                catalogAdapter.setDisType(mDisType);
                catalogAdapter.notifyDataSetChanged();
            } else {
                // Later reloads only swap the list and the current chapter. The adapter keeps the
                // monthly status and dis type it was given on creation.
                catalogAdapter.setList(catalogResult.getChapterList());
                String currentChapterId = null;
                BookMarkInfo bookMarkInfo = getCurrentBookMark();
                if (bookMarkInfo != null) {
                    currentChapterId = bookMarkInfo.getChapterId();
                }
                catalogAdapter.setCurrentChapterId(currentChapterId);
                catalogAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        BookCatalogDataHelper.getInstance().unRegisterCatalogActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.retry) {
            // The retry does not reload here; refreshCatalog runs through the callback handed to
            // NetErrorViewHelper.
            NetErrorViewHelper.bindNetError(errorLayout,
                    new NetErrorViewHelper.RetryCallback() {
                        @Override
                        public void onRetry() {
                            refreshCatalog();
                        }
                    });
        }
    }

    /**
     * 获得当前阅读记录
     */
    private BookMarkInfo getCurrentBookMark() {
        BookMarkInfo bookMarkInfo = null;
        // Returns null for book types other than 1 and 10. A stored bookmark is used only if its
        // own type is 9, 13, 14 or 1; any other type is treated as if no bookmark existed.
        if (1 == bookType || 10 == bookType) {
            BookMarkInfo result =
                    BookMarkInfoManager.getInstance().getBookMarkInfo2(mBookId, readType);
            if (result == null || result.getBookType() == 9 || result.getBookType() == 13
                    || result.getBookType() == 14 || result.getBookType() == 1) {
                bookMarkInfo = result;
            }
        }
        return bookMarkInfo;
    }

    /**
     * 根据列表里面的章节信息构建书签信息
     *
     * @return bookMarkInfo
     */
    private BookMarkInfo makeBookmarkByCatalog(final ChapterCatalogBean item, final CatalogData catalogData,
                                               int index) {
        // Builds a type-9 bookmark at the tapped chapter with percent 0 and read byte -1. Name and
        // cover fall back to the launch extras when the catalogue's values are empty. The discount
        // is carried over from any current bookmark, and index, the adapter position, is stored as
        // the catalogue index.
        BookMarkInfo bookMarkInfo = new BookMarkInfo();
        bookMarkInfo.setUserId(AccountUtil.getCurrentUserId());
        bookMarkInfo.setBookId(mBookId);
        bookMarkInfo.setChapterId(item.getChapterId());
        bookMarkInfo.setBookName(!TextUtils.isEmpty(catalogData.getBookName()) ? catalogData.getBookName() : bookTitle);
        bookMarkInfo.setBookType(9);
        bookMarkInfo.setBookCoverImgUrl(!TextUtils.isEmpty(catalogData.getImgUrl()) ? catalogData.getImgUrl() : imageUrl);
        bookMarkInfo.setBookClass(mTopClass);
        bookMarkInfo.setFormat(bookFormat);
        bookMarkInfo.setPercent(0);
        bookMarkInfo.setBookReadByte(-1);
        bookMarkInfo.setCatalogIndex(index);
        if (!TextUtils.isEmpty(monthlyStatus)) {
            bookMarkInfo.setMonthlyFlag(monthlyStatus);
        }
        BookMarkInfo currentMarkInfo = getCurrentBookMark();
        if (null != currentMarkInfo) {
            bookMarkInfo.setDiscount(currentMarkInfo.getDiscount());
        }
        return bookMarkInfo;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // bookType 1 builds its bookmark through makeBookmarkByCatalog and reports the tap.
        // bookType 10 builds a type-14 bookmark inline with chapter name, pay mode and external
        // id, and sends no tracking event.
        if (1 == bookType) {
            BookSourceRecord.markBound(AccountUtil.getCurrentUserId(), mBookId);

            // position indexes the adapter's filtered list, so the chapter is taken from the
            // adapter and not from catalogResult's own list.
            ChapterCatalogBean item = catalogAdapter.getChapterAt(position);
            BookMarkInfo bookMarkInfo = makeBookmarkByCatalog(item, catalogResult, position);
            PrivilegeInfo privileage = PrivilegeInfo.getPrivilegeInfo(bookMarkInfo.getBookId());
            // When PrivilegeInfo has an entry for this book, it is passed to the opener.
            if (null != privileage) {
                BookOpener.openBook(BookCatalogActivity.this, bookMarkInfo, -1,
                        privileage);
            } else {
                BookOpener.openBook(BookCatalogActivity.this, bookMarkInfo, -1);
            }

            // 章节点击上报
            TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
            event.setPageId("page_book_category")
                    .setSpmCnt(TrackerIds.BOOK_CATEGORY_PAGE)
                    .setActionId("category_item_clk")
                    .putParam("catalogId", item.getChapterId());
            event.setSpmMiddle("章节列表")
                    .setSpmTail(String.valueOf(position))
                    .setUpdateNextPage(true);
            TrackerManager.getInstance().track(event);


        } else if (10 == bookType) {
            ChapterCatalogBean item = catalogAdapter.getChapterAt(position);
            BookMarkInfo bookInfo = new BookMarkInfo();
            bookInfo.setUserId(AccountUtil.getCurrentUserId());
            bookInfo.setBookId(mBookId);
            bookInfo.setChapterId(item.getChapterId());
            bookInfo.setChapterName(item.getChapterName());
            bookInfo.setPayMode(String.valueOf(item.getPayMode()));
            bookInfo.setBookName(catalogResult.getBookName());
            bookInfo.setBookType(14);
            bookInfo.setBookCoverImgUrl(catalogResult.getImgUrl());
            bookInfo.setExternalId(externalId);
            bookInfo.setFormat(bookFormat);
            bookInfo.setPercent(0);
            BookMarkInfo currentMarkInfo = getCurrentBookMark();
            if (null != currentMarkInfo) {
                bookInfo.setDiscount(currentMarkInfo.getDiscount());
            }
            BookOpener.openBook(BookCatalogActivity.this, bookInfo, -1);
        }
    }

    @Override
    public void onCatalogChanger() {
        // Reloads on a catalogue change only when both the author and title extras are empty.
        if (TextUtils.isEmpty(author) && TextUtils.isEmpty(bookTitle)) {
            this.loadCatalog(mBookId, mTopClass);
        }
    }

    @Override
    public void checkPrivilegeOnFinish(BookPayInfo bookPayInfo) {
        if (!TextUtils.isEmpty(mBookId)) {
            // privilege stays -1 for a null pay info, which maps to "0" like a non-free result.
            // Only isPrivilegeFree true gives "1".
            int privilege = -1;
            if (null != bookPayInfo) {
                privilege = bookPayInfo.isPrivilegeFree() ? 1 : 0;
            }
            // The new status is used by makeBookmarkByCatalog. It reaches the adapter only if the
            // adapter is created after this point.
            monthlyStatus = 1 == privilege ? "1" : "0";
            this.loadCatalog(mBookId, mTopClass);
        }
    }

    @Override
    public void checkPrivilegeFailed() {
    }

    @Override
    public Pair<String, String> getPageUTParams() {
        return new Pair<>("page_book_category", TrackerIds.BOOK_CATEGORY_PAGE);
    }

    @Override
    public void handleMessage(Message msg) {
        // MSG_SHOW_CATALOG first restores list visibility through updateErrorView(false) and then
        // fills the list.
        switch (msg.what) {
            case MSG_INIT_VIEWS:
                initViews();
                break;
            case MSG_SHOW_CATALOG:
                updateErrorView(false);
                showCatalogList();
                break;
            case MSG_SHOW_ERROR:
                updateErrorView(true);
                break;
            case MSG_SHOW_EMPTY:
                showNoCatalog();
                break;
            default:
                break;
        }
    }
}
