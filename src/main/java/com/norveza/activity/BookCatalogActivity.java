/*
 * Shows one book's chapter list and opens the reader at a tapped chapter. The static
 * openCatalogFromJson turns a JSON string into intent extras and launches the screen. onCreate
 * reads those extras, registers with BookCatalogDataHelper and queues MSG_LOAD, and every onResume
 * calls loadCatalog. Loading goes one of three ways: a server fetch through MyTask.executeInPool,
 * a privilege check that then fetches, or a local catalog read after an optional download. Each
 * way stores its CatalogResult in catalogInfo and posts a what code to mHandler, and handleMessage
 * turns those codes into view changes while refreshCatalogList builds or updates the adapter from
 * catalogInfo.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Intent;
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

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.adapter.CatalogAdapter;
import com.norveza.activity.bookshelf.model.BookMarkStore;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.reader.bean.ReaderChapter;
import com.norveza.android.reader.file.local.ChapterFileUtils;
import com.norveza.android.ui.WiFiView;
import com.norveza.android.utils.StringUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.BookRecordHelper;
import com.norveza.base.statistics.log.Logger;
import com.norveza.base.common.util.CommonUtils;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.SplashHandler;
import com.norveza.common.CheckBookMarkUpdate;
import com.norveza.common.ViewHelper;
import com.norveza.common.util.JsonUtils;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.CatalogChapter;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.CatalogChangerActivityListener;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.model.manager.CatalogFetcher;
import com.norveza.model.manager.DownloadManager;
import com.norveza.model.bean.CatalogResult;
import com.norveza.model.bean.gson.PrivilegeInfo;
import com.norveza.statistics.PageUtConstants;
import com.norveza.statistics.StatisticsManager;
import com.norveza.y4.ReaderLauncher;
import com.norveza.y4.common.BookTypeParser;
import com.norveza.y4.catalog.ChapterDecryptor;
import com.norveza.y4.pay.PrivilegeResult;
import com.norveza.y4.pay.ReadPayListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍所有章节目录
 */
public class BookCatalogActivity extends
        ActionBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SplashHandler.HandlerCallback,
        CatalogChangerActivityListener, ReadPayListener.PayCheckListener {

    /**
     * Intent extra keys for callers; readIntentExtras reads "author", "title" and "imageUrl" as
     * literals, so these values must stay equal to them.
     */
    public static final String KEY_AUTHOR = "author";
    public static final String KEY_TITLE = "title";
    public static final String KEY_IMAGE_URL = "imageUrl";
    /**
     * fromClick value that makes loadCatalog run a privilege check before fetching, and only when
     * bookType is 1 and the network is usable.
     */
    private static final String ALADDIN_SOURCE = "aladdin";
    private static final String TAG = StringUtils.buildTag("BookCatalogActivity");
    private ListView mListView;
    private CatalogAdapter catalogAdapter;
    private String mBookId;
    private String title;
    private String author;
    private String coverUrl;
    /**
     * Format "2" sends loading down the local, downloaded-catalog path and makes
     * refreshCatalogList select by catalogIndex instead of by the bookmark's chapter.
     */
    private String bookFormat;
    private String externalId;
    /**
     * Starts as the "monthlyBookStatus" extra and is overwritten with "1" or "0" by
     * checkPrivilegeOnFinish; it goes to the adapter and into bookmarks built for bookType 1.
     */
    private String monthlyFlag;
    private String mDisType;
    private String fromSource;

    /**
     * What codes posted to mHandler: 0 sets up views, 1 shows the list, 2 shows the error state, 3
     * shows the empty state.
     */
    private final int MSG_LOAD = 0;
    private final int MSG_SUCCESS = 1;
    private final int MSG_FAILED = 2;
    private final int MSG_EMPTY = 3;
    private Handler mHandler;
    private LinearLayout errorLayout;
    private WiFiView noNetView;
    private ImageView errorImage;
    private TextView noNetText;
    private TextView retryView;

    /**
     * Same default of 1 that readIntentExtras uses when the extra is missing; only types 1 and 10
     * get a list and item handling.
     */
    private int bookType = 1;

    /**
     * Comes from the "topclass" extra, is sent with every server fetch and is stored in bookmarks
     * opened for bookType 1.
     */
    private String mTopClass;

    /**
     * Volatile because the background fetch writes it while refreshCatalogList and onItemClick
     * read it on the main thread. A server result is stored even when its list is empty or null,
     * while the local path stores it only for a non-empty list.
     */
    private volatile CatalogResult catalogInfo;

    /**
     * Empty input returns at once; a JSONException is logged and nothing is launched. topClass
     * falls back to "502" only when the key is absent, not when it is present but empty.
     */
    public static void openCatalogFromJson(final Activity activity,String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            final String bookId = JsonUtils.getString(json, "bookId");
            final String type = JsonUtils.getString(json, "type");
            final String externalId = JsonUtils.getString(json, "externalId");
            final String monthlyFlag = JsonUtils.getString(json, "monthly_flag");
            final String from = JsonUtils.getString(json, "from");
            final String formats = JsonUtils.getString(json, "formats");

            StatisticsManager.getInstance().collectParams(json);

            String topClass = "502";
            if (json.has("topClass")) {
                topClass = JsonUtils.getString(json, "topClass");
            }

            final String bookName = JsonUtils.getString(json, "bookName");
            final String imageUrl = JsonUtils.getString(json, "imageUrl");

            // For format "2" a BookInfoProvider record is written before the screen opens, since
            // loadLocalChapters returns null when no record exists; a save error is only logged
            // and the launch still goes ahead.
            if (TextUtils.equals(formats, "2")) {
                String userID = AccountUtils.getUserId();
                BookInfoBean bookInfoBean = new BookInfoBean();
                bookInfoBean.setUserId(userID);
                bookInfoBean.setBookId(bookId);
                bookInfoBean.setExternalId(externalId);
                bookInfoBean.setBookName(bookName);
                bookInfoBean.setBookCoverImgUrl(imageUrl);
                bookInfoBean.setMonthlyPaymentFlag(monthlyFlag);
                bookInfoBean.setBookClass(topClass);
                bookInfoBean.setFormat(formats);

                try {
                    BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);
                } catch (Exception e) {
                    Logger.d(TAG, e.getMessage());
                }
            }

            // No launch happens without a bookId. The extra names set here must match
            // readIntentExtras; no "author" extra is set, which matters to onCatalogChanger.
            if (!TextUtils.isEmpty(bookId)) {
                final String finalTopClass = topClass;
                StringUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (activity == null) {
                            return;
                        }
                        Intent intent = new Intent(activity, BookCatalogActivity.class);
                        intent.putExtra("bookId", bookId);
                        // The string type becomes the int bookType that picks the load and click
                        // branches.
                        intent.putExtra("bookType", BookTypeParser.parseBookType(type));
                        intent.putExtra("bookFormat", formats);
                        intent.putExtra("externalId", externalId);
                        intent.putExtra("monthlyBookStatus", monthlyFlag);
                        intent.putExtra("fromClick", from);
                        intent.putExtra("topclass", finalTopClass);
                        intent.putExtra("imageUrl", imageUrl);
                        intent.putExtra("title", bookName);
                        intent.putExtra("disType", "");
                        ActivityLauncher.launch(activity, intent);
                    }
                });
            }
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Receives the what codes posted to mHandler, so every view change from background results
     * happens here rather than on the loading thread.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD:
                initViews();
                break;
            case MSG_SUCCESS:
                showErrorState(false);
                refreshCatalogList();
                break;
            case MSG_FAILED:
                showErrorState(true);
                break;
            case MSG_EMPTY:
                showEmptyState();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so it applies when the layout
        // is inflated.
        setTheme(R.style.FastScrollBarTheme);
        super.onCreate(savedInstanceState);
        // The handler must exist before readIntentExtras, which posts MSG_LOAD to it.
        mHandler = new SplashHandler(this);
        setContentView(R.layout.act_bookcatalog);
        setTitle(getString(R.string.title_bookcatalog));

        readIntentExtras();

        // The result is only logged; it does not affect loading.
        boolean isMonthlyPayReadEnable = hasMonthlyPayment();
        Logger.d(TAG, "isMonthlyPayReadEnable=" + isMonthlyPayReadEnable);
    }

    /**
     * True only when a user is signed in and their monthly payment state is the string "2".
     */
    private boolean hasMonthlyPayment() {
        boolean flag = false;
        UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
        if (userInfo != null && TextUtils.equals("2", userInfo.getMonthlyPaymentState())) {
            flag = true;
        }
        return flag;
    }

    /**
     * A NullPointerException here is logged and swallowed, and then neither the registration nor
     * MSG_LOAD may happen, so initViews would not run.
     */
    private void readIntentExtras() {
        try {
            mBookId = getIntent().getStringExtra("bookId");
            author = getIntent().getStringExtra("author");
            title = getIntent().getStringExtra("title");
            coverUrl = getIntent().getStringExtra("imageUrl");
            bookType = getIntent().getIntExtra("bookType", 1);
            bookFormat = getIntent().getStringExtra("bookFormat");
            externalId = getIntent().getStringExtra("externalId");
            monthlyFlag = getIntent().getStringExtra("monthlyBookStatus");
            mDisType = getIntent().getStringExtra("disType");
            fromSource = getIntent().getStringExtra("fromClick");
            mTopClass = getIntent().getStringExtra("topclass");

            // Registration lets BookCatalogDataHelper call onCatalogChanger; onDestroy removes it.
            BookCatalogDataHelper.getInstance().registerCatalogActivity(this);
            // MSG_LOAD is queued before any load result can be posted to the same handler, so
            // initViews finds the views before a state method uses them.
            mHandler.sendEmptyMessage(MSG_LOAD);
        } catch (NullPointerException e) {
            Logger.printException(TAG, e);
        }
    }

    /**
     * Used when a catalog arrived with zero chapters: hides the list, shows the no-catalog text
     * without a retry button and clears the loading view.
     */
    private void showEmptyState() {
        mListView.setVisibility(View.GONE);

        errorLayout.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.GONE);
        noNetText.setText(getString(R.string.book_no_catalog_detail));
        retryView.setVisibility(View.GONE);
        dismissLoadingView();
    }

    /**
     * Called with false on success to hide the error area and show the list. The image and text
     * are picked by current connectivity, not by the cause of the failure, and the retry listener
     * is attached only while the error shows.
     */
    private void showErrorState(boolean isShow) {
        mListView.setVisibility(isShow ? View.GONE : View.VISIBLE);

        errorLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (CommonUtils.isNetworkConnected(BookCatalogActivity.this)) {
            errorImage.setVisibility(View.VISIBLE);
            noNetView.setVisibility(View.GONE);
            noNetText.setText("目录获取失败，请重试");
        } else {
            errorImage.setVisibility(View.GONE);
            noNetView.setVisibility(View.VISIBLE);
            noNetText.setText(BookCatalogActivity.this.getString(R.string.net_error_text));
        }
        retryView.setOnClickListener(isShow ? this : null);
        dismissLoadingView();
    }


    /**
     * A null result or null chapter list posts MSG_FAILED, an empty list posts MSG_EMPTY, and
     * anything else posts MSG_SUCCESS.
     */
    private void loadCatalogFromServer(final String bookId, final String topClass) {
        MyTask.executeInPool(new Runnable() {
            @Override
            public void run() {
                CatalogResult result = CatalogFetcher.fetchCatalog(bookId, "",
                        AccountManager.getInstance().getCurrentUser().getUserId(), 9, topClass, true);
                if (result != null) {
                    // Stored before the message is posted, so refreshCatalogList, run on
                    // MSG_SUCCESS, reads this result.
                    catalogInfo = result;
                    List<CatalogChapter> chapters = result.getCatalogList();
                    if (chapters != null && !chapters.isEmpty()) {
                        mHandler.sendEmptyMessage(MSG_SUCCESS);
                    } else if (chapters != null && chapters.isEmpty()) {
                        mHandler.sendEmptyMessage(MSG_EMPTY);
                    } else {
                        mHandler.sendEmptyMessage(MSG_FAILED);
                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_FAILED);
                }
            }
        });
    }

    /**
     * When stored catalog content for format "1" exists, the local read runs right away; otherwise
     * a download keyed by bookId starts and its callback either reads the local catalog or posts
     * MSG_FAILED.
     */
    private void ensureBookDownloaded(final String bookId, String bookName) {
        String path = ChapterFileUtils.readCatalog(AccountManager.getInstance().getCurrentUser().getUserId(), bookId,
                "1");
        if (TextUtils.isEmpty(path)) {
            GeneralDownloadObject bookDownloadObject = new GeneralDownloadObject();

            bookDownloadObject.setUserId(AccountManager.getInstance().getCurrentUser().getUserId());
            bookDownloadObject.setFormat("2");
            bookDownloadObject.setBookId(bookId);
            bookDownloadObject.setBookName(bookName);
            bookDownloadObject.setDownLoadType(1);
            bookDownloadObject.setDownloadKey(bookId);

            DownloadManager.getInstance().startDownload("1", bookDownloadObject,
                    new DownloadManager.DownloadCallback() {
                        @Override
                        public void onComplete(boolean success, String downloadKey) {
                            if (success) {
                                loadCatalogFromLocal(bookId);
                            } else {
                                mHandler.sendEmptyMessage(MSG_FAILED);
                            }
                        }
                    }, true);
        } else {
            loadCatalogFromLocal(bookId);
        }
    }

    /**
     * Null chapters from loadLocalChapters post MSG_FAILED. A chapter is marked downloaded (1)
     * only when its file exists and its pay mode is not 1, so a chapter on disk with pay mode 1
     * still gets 0.
     */
    private void loadCatalogFromLocal(String bookId) {
        List<ReaderChapter> serverChapters = loadLocalChapters(AccountManager.getInstance().
                getCurrentUser().getUserId(), bookId, "1");
        List<CatalogChapter> catalogChapters = null;
        if (serverChapters != null) {
            catalogChapters = new ArrayList<>();
            for (ReaderChapter chapter : serverChapters) {
                if (ChapterFileUtils.isChapterDownloaded(AccountManager.getInstance().getCurrentUser().getUserId(),
                        bookId, chapter.getChapterIndex()) && chapter.getPayMode() != 1) {
                    chapter.setDownloadState(1);
                } else {
                    chapter.setDownloadState(0);
                }
                catalogChapters.add(toCatalogChapter(chapter));
            }
        }
        if (catalogChapters != null) {
            // The result gets format "2", the stored book name or "", and the bookmark's catalog
            // index or -1.
            BookMarkInfo bookMarkInfo = BookMarkStore.getInstance().getBookMark(bookId);
            BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean("",
                    bookId, AccountUtils.getUserId());
            CatalogResult catalogResult = new CatalogResult();
            catalogResult.setFormat("2");
            catalogResult.setBookId(bookId);
            catalogResult.setBookName(bookInfoBean != null ? bookInfoBean.getBookName() : "");
            catalogResult.setCatalogList(catalogChapters);
            // For format "2" refreshCatalogList uses this index both as list position and, as a
            // string, as the selected chapter id.
            catalogResult.setCatalogIndex(bookMarkInfo != null ? bookMarkInfo.getCatalogIndex() : -1);

            List<CatalogChapter> chapters = catalogResult.getCatalogList();
            if (chapters != null && !chapters.isEmpty()) {
                catalogInfo = catalogResult;
                mHandler.sendEmptyMessage(MSG_SUCCESS);
            } else if (chapters != null && chapters.isEmpty()) {
                mHandler.sendEmptyMessage(MSG_EMPTY);
            } else {
                mHandler.sendEmptyMessage(MSG_FAILED);
            }
        } else {
            mHandler.sendEmptyMessage(MSG_FAILED);
        }
    }

    /**
     * Copies chapter fields one to one; the chapter index becomes the OId, the chapter URL the
     * content URL and the AES key the mKey. Null input gives null.
     */
    public static CatalogChapter toCatalogChapter(ReaderChapter serverChapter) {
        if (serverChapter == null) {
            return null;
        }
        CatalogChapter catalogChapter = new CatalogChapter();
        catalogChapter.setOId(serverChapter.getChapterIndex());
        catalogChapter.setBookId(serverChapter.getBookId());
        catalogChapter.setChapterId(serverChapter.getChapterId());
        catalogChapter.setChapterName(serverChapter.getChapterName());
        catalogChapter.setChapterState(serverChapter.getChapterState());
        catalogChapter.setDownloadState(serverChapter.getDownloadState());
        catalogChapter.setPayMode(serverChapter.getPayMode());
        catalogChapter.setChapterPrice(serverChapter.getChapterPrice());
        catalogChapter.setPayState(serverChapter.getPayState());
        catalogChapter.setChapterContentUrl(serverChapter.getChapterUrl());
        catalogChapter.setChapterSourceUrl(serverChapter.getChapterSourceUrl());
        catalogChapter.setmKey(serverChapter.getAesKey());

        return catalogChapter;
    }

    /**
     * Returns null when there is no stored catalog content or no BookInfo record for this user and
     * book; otherwise the content is decrypted with the book's stored key and ChapterDecryptor's
     * list is returned.
     */
    public static List<ReaderChapter> loadLocalChapters(String userId, String bookId,
                                             String bookFormat) {
        List<ReaderChapter> result = null;
        String content = ChapterFileUtils.readCatalog(userId, bookId, bookFormat);
        if (content == null) {
            return null;
        }

        BookInfo bookInfo = BookInfoProvider.getInstance().getBookInfo("", bookId, userId);
        if (bookInfo == null) {
            return null;
        }
        String bagSeckey = bookInfo.getBagSecritKey();
        result = ChapterDecryptor.decryptCatalog(content, bookId, bagSeckey);
        return result;
    }

    /**
     * The null check covers calls made before initViews has found errorLayout.
     */
    private void loadCatalog() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
        showLoadingView();
        // Format "2" takes precedence over bookType; other formats load only when bookType is 1.
        if (TextUtils.equals(bookFormat, "2")) {
            ensureBookDownloaded(mBookId, title);
        } else if (1 == bookType) {
            // The listener is held through a WeakReference, and checkPrivilegeOnFinish then starts
            // the server fetch. The id is sent in brackets, for example "[123]".
            if (!TextUtils.isEmpty(fromSource) && ALADDIN_SOURCE.equals(fromSource) &&
                    CommonUtils.isNetworkUsable(BaseApplication.getAppContext())) {
                String bookIds = mBookId;
                CheckBookMarkUpdate.getInstance().checkPrivilege(NorvezaApplication.getContext(),
                        new WeakReference<ReadPayListener.PayCheckListener>(this), "[" + bookIds + "]");
            } else {
                loadCatalogFromServer(mBookId, mTopClass);
            }
        }
    }

    /**
     * Runs on every resume, so coming back from the reader reloads the catalog and refreshes the
     * selected chapter.
     */
    @Override
    protected void onResume() {
        loadCatalog();
        super.onResume();
    }

    /**
     * Fills the view fields that the state methods use, so it must run before them; it is reached
     * through MSG_LOAD.
     */
    public void initViews() {

        mListView = (ListView) findViewById(R.id.bookdetails_catalog_listview);
        mListView.setOnItemClickListener(this);

        CommonUtils.setFastScrollThumb(this, mListView, R.drawable.fastscroll_thumb);

        showLoadingView();

        errorLayout = (LinearLayout) findViewById(R.id.include_error);
        noNetView = (WiFiView) findViewById(R.id.nonet_image);
        errorImage = (ImageView) findViewById(R.id.error_image);
        errorImage.setImageResource(R.drawable.y4_catalog_icon_exception_tint);
        noNetText = (TextView) findViewById(R.id.nonet_text);
        retryView = (TextView) findViewById(R.id.retry);
    }

    /**
     * Only bookType 1 or 10 is shown. A catalog with hide flag "Y" or cover open state 0 shows a
     * message and closes the screen. The first call creates the adapter and scrolls to the
     * selection; later calls only swap the list and the selected id.
     */
    public void refreshCatalogList() {
        if (!(1 == bookType || 10 == bookType)) {
            return;
        }
        if (catalogInfo == null) {
            return;
        }
        if ("Y".equals(catalogInfo.getHide())) {
            showMsg(getString(R.string.error_bookswitch_ishide));
            finish();
            return;
        }
        if (catalogInfo.getCoverOpenState() == 0) {
            showMsg(getString(R.string.error_bookswitch_coverisclose));
            finish();
            return;
        }
        if (catalogAdapter == null) {
            catalogAdapter = new CatalogAdapter(this, catalogInfo.getCatalogList(), catalogInfo.getFormat(),
                    catalogInfo.getBookId());
            int selectIndex = 0;
            String chapterId = null;
            // For other formats the bookmark's chapter id is turned into a position by the
            // adapter; with no usable bookmark the list stays at position 0 and no id is selected.
            BookMarkInfo bookMark = getCurrentBookMark();
            if (bookMark != null) {
                chapterId = bookMark.getChapterId();
                selectIndex = catalogAdapter.getChapterPosition(chapterId);
            }
            mListView.setAdapter(catalogAdapter);
            // The catalog index overrides the bookmark here: index 5 selects position 5 and
            // chapter id "5".
            if (TextUtils.equals(catalogInfo.getFormat(), "2")) {
                selectIndex = catalogInfo.getCatalogIndex();
                chapterId = String.valueOf(catalogInfo.getCatalogIndex());
            }
            mListView.setSelection(selectIndex);
            catalogAdapter.setSelectedChapterId(chapterId);
            catalogAdapter.setMonthlyFlag(monthlyFlag);
            catalogAdapter.setDisType(mDisType);
            catalogAdapter.notifyDataSetChanged();
        } else {
            // The scroll position is left alone on refresh; only the list contents and the
            // highlighted chapter change.
            catalogAdapter.updateList(catalogInfo.getCatalogList());
            BookMarkInfo bookMark = getCurrentBookMark();
            String chatperId = null;
            if (bookMark != null) {
                chatperId = bookMark.getChapterId();
            }
            if (TextUtils.equals(catalogInfo.getFormat(), "2")) {
                chatperId = String.valueOf(catalogInfo.getCatalogIndex());
            }
            catalogAdapter.setSelectedChapterId(chatperId);
            catalogAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so the helper stops calling onCatalogChanger on this
        // activity.
        BookCatalogDataHelper.getInstance().unRegisterCatalogActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Retry hides the error area through ViewHelper and reloads only when its callback reports
        // that it has finished.
        if (view.getId() == R.id.retry) {
            ViewHelper.hideWithCallback(errorLayout, new ViewHelper.RetryCallback() {
                @Override
                public void onFinish() {
                    loadCatalog();
                }
            });
        }
    }

    /**
     * Only for bookType 1 or 10, and only when the stored bookmark's type is 9, 13, 14 or 1; any
     * other type gives null, so its chapter and discount are ignored.
     */
    private BookMarkInfo getCurrentBookMark() {
        BookMarkInfo bookMark = null;

        if (1 == bookType || 10 == bookType) {
            bookMark = BookMarkStore.getInstance().getBookMark(mBookId);
            if (bookMark != null) {
                int bookMarkType = bookMark.getBookType();
                if (bookMarkType != 9 &&
                        bookMarkType != 13
                        && bookMarkType != 14 &&
                        bookMarkType != 1) {
                    bookMark = null;
                }
            }
        }
        return bookMark;
    }

    /**
     * For bookType 1 a type 9 bookmark is built with catalogIndex set to the tapped position, a
     * read record is stored and the reader opens. The book name and cover come from the catalog,
     * falling back to the intent extras when empty.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int posion, long id) {
        if (1 == bookType) {
            BookRecordHelper.recordRead(AccountUtils.getUserId(), mBookId);
            CatalogChapter chapter = catalogAdapter.getChapter(posion);


            BookMarkInfo bookMarkInfo = new BookMarkInfo();
            bookMarkInfo.setUserId(AccountUtils.getUserId());
            bookMarkInfo.setBookId(mBookId);
            bookMarkInfo.setChapterId(chapter.getChapterId());
            bookMarkInfo.setBookName(!TextUtils.isEmpty(catalogInfo.getBookName()) ? catalogInfo.getBookName() : title);
            bookMarkInfo.setBookType(9);
            bookMarkInfo.setBookCoverImgUrl(!TextUtils.isEmpty(catalogInfo.getCoverUrl()) ? catalogInfo.getCoverUrl() : coverUrl);
            bookMarkInfo.setBookClass(mTopClass);
            bookMarkInfo.setFormat(bookFormat);
            bookMarkInfo.setPercent(0);
            bookMarkInfo.setBookReadByte(-1);
            bookMarkInfo.setCatalogIndex(posion);
            if (!TextUtils.isEmpty(monthlyFlag)) {
                bookMarkInfo.setMonthlyFlag(monthlyFlag);
            }
            // Only the discount is carried over from an existing bookmark.
            BookMarkInfo markInfo = getCurrentBookMark();
            if (markInfo != null) {
                bookMarkInfo.setDiscount(markInfo.getDiscount());
            }

            // When PrivilegeInfo exists for the book it is passed to the reader; otherwise the
            // reader opens without it.
            PrivilegeInfo privilegeInfo = PrivilegeInfo.getPrivilegeInfo(bookMarkInfo.getBookId());
            if (privilegeInfo != null) {
                ReaderLauncher.openReader(this, bookMarkInfo, -1, privilegeInfo);
            } else {
                ReaderLauncher.openReader(this, bookMarkInfo, -1);
            }
            // 章节列表跳转阅读器埋点参数
            StatisticsManager.StatBuilder statBuilder = new StatisticsManager.StatBuilder();
            statBuilder.setPageName("page_book_category").setSpm(PageUtConstants.PAGE_BOOK_CATEGORY_SPM)
                    .setAction("category_item_clk").addParam("catalogId", chapter.getChapterId());
            statBuilder.setTitle("章节列表").setIndex(String.valueOf(posion)).setClickEvent(true);
            StatisticsManager.getInstance().track(statBuilder);

        } else if (10 == bookType) {
            CatalogChapter chapter = catalogAdapter.getChapter(posion);

            // 跳转阅读器
            BookMarkInfo bookMarkInfo = new BookMarkInfo();
            bookMarkInfo.setUserId(AccountUtils.getUserId());
            bookMarkInfo.setBookId(mBookId);
            bookMarkInfo.setChapterId(chapter.getChapterId());
            bookMarkInfo.setChapterName(chapter.getChapterName());
            bookMarkInfo.setPayMode(String.valueOf(chapter.getPayMode()));
            bookMarkInfo.setBookName(catalogInfo.getBookName());
            bookMarkInfo.setBookType(14);
            bookMarkInfo.setBookCoverImgUrl(catalogInfo.getCoverUrl());
            bookMarkInfo.setExternalId(externalId);
            bookMarkInfo.setFormat(bookFormat);
            bookMarkInfo.setPercent(0);
            BookMarkInfo info = getCurrentBookMark();
            if (info != null) {
                bookMarkInfo.setDiscount(info.getDiscount());
            }

            ReaderLauncher.openReader(this, bookMarkInfo, -1);
        }
    }

    /**
     * Reloads from the server only when author and title are both empty and the format is not "2".
     * For example, a launch from openCatalogFromJson with an empty bookName sets neither, so a
     * change notice triggers a refetch; a non-empty title or format "2" ignores it.
     */
    @Override
    public void onCatalogChanger() {
        if (!(TextUtils.isEmpty(author) && TextUtils.isEmpty(title)) ||
                TextUtils.equals(bookFormat, "2")) {
            return;
        } else {
             loadCatalogFromServer(mBookId, mTopClass);
        }
    }

    /**
     * A null result counts as not monthly; the flag is set before the fetch so refreshCatalogList
     * hands it to the adapter.
     */
    @Override
    public void checkPrivilegeOnFinish(PrivilegeResult privilegeResult) {
        if (!TextUtils.isEmpty(mBookId)) {
            boolean monthly = (privilegeResult != null) && privilegeResult.isMonthly();
            monthlyFlag = monthly ? "1" : "0";
            loadCatalogFromServer(mBookId, mTopClass);
        }
    }

    @Override
    public void checkPrivilegeFailed() {

    }

    /**
     * Page name and spm reported for this screen's statistics.
     */
    @Override
    public Pair<String, String> getPageUTParams() {
        return new Pair<String, String>("page_book_category", PageUtConstants.PAGE_BOOK_CATEGORY_SPM);
    }
}
