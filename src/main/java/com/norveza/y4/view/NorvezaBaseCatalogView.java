/*
 * Shows a book's chapter catalog as a slide-in panel in the reader. Construction inflates the
 * layout and wires the slider, list, loading/error area, sort and download controls, and it leaves
 * all data and navigation to a presenter that a subclass must assign. Work is queued as message
 * codes on a SafeHandler and handed back to handleMessage, which the subclass implements. Opening
 * goes show → openSlider → bindBookInfo → posted msgCatalogChanged. The slider's state callbacks
 * then tell the presenter that the catalog opened or closed, and a tapped row jumps the reader to
 * that chapter and closes the panel.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.CatalogBottomBarStatus;
import com.norveza.android.reader.book.ReadSettings;
import com.norveza.controller.main.R;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookInfo;
import com.norveza.feed.container.view.widget.BookCoverView;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.SafeHandler;
import com.norveza.y4.reader.ReaderPageController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NorvezaBaseCatalogView extends LinearLayout implements View.OnClickListener,
                                                                           SafeHandler.MessageListener,
                                                                           LeftSliderLayout.SliderListener,
                                                                           CatalogBottomBarCallback,
                                                                           ReaderViewHost {
    /**
     * Uses the runtime class's simple name, so subclasses log under their own name with the shared
     * prefix.
     */
    protected final String TAG = CommonUtils.addSqPrefix(this.getClass().getSimpleName());

    private LeftSliderLayout sliderLayout;
    private View catalogLayout;
    private View exceptionLayout;
    private ImageView exceptionIcon;
    private TextView exceptionText;
    private TextView exceptionButton;
    protected View downloadLayout;
    protected TextView downloadButton;
    private BookCoverView coverView;
    private TextView authorText;
    private TextView progressText;
    private TextView titleText;
    private TextView sortButton;
    private TextView titleDesText;
    protected ListView listView;

    /**
     * A null or empty list means nothing is loaded yet; item taps are checked against its size,
     * and the subclass uses it to choose between the list and the status view.
     */
    protected List<? extends CatalogInfo> mList;
    protected CatalogAdapter adapter;
    protected Handler mHandler;
    /**
     * Not created in this class. Because init runs from the constructor before any subclass code,
     * every method that dereferences it (show, bindBookInfo, canRetryCatalog, updateBottomText,
     * the bottom-bar accessors) may only run after the subclass has assigned it.
     */
    protected BaseCatalogViewPresenter presenter;

    /**
     * Distinct message codes posted to mHandler; they only take effect where the subclass's
     * handleMessage switches on them.
     */
    protected final int msgCatalogChanged = 8193;
    protected final int msgProgress = 8197;
    protected final int msgCatalogReady = 8198;
    private final int msgLoadError = 8199;
    protected final int msgScrollPosition = 8200;
    protected final int msgHideCatalog = 8201;
    protected final int msgRefreshList = 8208;

    private int selectedIndex = -1;

    /**
     * Scroll and order flags read by the subclass's list refresh: needScrollToMark starts true so
     * the first fill jumps to the marked chapter, and sortDescending is put back to true whenever
     * the catalog is hidden.
     */
    protected boolean needScrollToTop = false;
    protected boolean needScrollToMark = true;
    protected boolean sortDescending = true;

    public NorvezaBaseCatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Order matters: the adapter and handler must exist before initViews attaches the adapter, and
     * resetState needs the views already found. The presenter is still null here, so only the
     * loading branch of showStatus is reached, and that branch never touches it.
     */
    protected void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.y4_view_catalog_layout, this);
        adapter = new CatalogAdapter(getContext());
        mHandler = new SafeHandler(this);
        initViews();
        resetState();
    }

    /**
     * Passes the reader controller to the presenter and then refreshes the adapter's book info
     * from it, so the presenter must already be assigned.
     */
    public void setReaderPresenter(ReaderPageController readerPresenter) {
        presenter.setReaderPresenter(readerPresenter);
        if (null != adapter) {
            adapter.setBookInfo(presenter.getBookInfo());
        }
    }

    protected void initViews() {
        sliderLayout = (LeftSliderLayout) findViewById(R.id.y4_catalog_slider_layout);
        closeSlider();
        sliderLayout.setOnLeftSliderLayoutListener(this);
        catalogLayout = findViewById(R.id.y4_view_catalog_lin);
        coverView = (BookCoverView) findViewById(R.id.book_cover);
        authorText = (TextView) findViewById(R.id.tv_author_name);
        progressText = (TextView) findViewById(R.id.y4_view_catalog_progress_text);
        titleText = (TextView) findViewById(R.id.y4_view_catalog_title);
        titleDesText = (TextView) findViewById(R.id.y4_view_catalog_title_des);
        sortButton = (TextView) findViewById(R.id.y4_view_catalog_title_sort);
        listView = (ListView) findViewById(R.id.y4_view_catalog_listview);
        // Any exception while turning on fast scroll is logged and ignored; the list still works
        // without it.
        try {
            listView.setFastScrollEnabled(true);
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
        exceptionLayout = findViewById(R.id.y4_exception);
        exceptionIcon = (ImageView) findViewById(R.id.y4_exception_icon);
        exceptionText = (TextView) findViewById(R.id.y4_exception_text);
        exceptionButton = (TextView) findViewById(R.id.y4_exception_button);
        downloadLayout = findViewById(R.id.y4_view_catalog_download_lin);
        downloadButton = (TextView) findViewById(R.id.y4_view_catalog_download_button);
        downloadButton.setOnClickListener(this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on a row past the end of the current list are ignored, and so is any tap
                // while the list is null.
                if (mList == null || position > mList.size() - 1) {
                    return;
                }
                if (presenter != null) {
                    // The adapter translates the row index into a catalog position before the
                    // jump; the raw position is not passed on.
                    presenter.jumpToChapter(adapter.getCatalogPosition(position));
                    final Map<String, String> arg = new HashMap<>(16);
                    // The event is sent only when the book's getBookCover value and the tapped
                    // chapter's id are both non-empty; that value goes out as book_id.
                    if (presenter.getBookInfo() != null && !TextUtils.isEmpty(presenter.getBookInfo().getBookCover()) &&
                            mList.get(position) != null && !TextUtils.isEmpty(mList.get(position).getChapterId())) {
                        arg.put("book_id", presenter.getBookInfo().getBookCover());
                        arg.put("chapter_id", mList.get(position).getChapterId());
                        trackEvent("catalog_cl_chapter", arg);
                    }
                } else {
                    AppLog.error(TAG, "mlistener is not set in catalogView, please set it ");
                }
                // Every in-range tap closes the catalog, even when no presenter is set.
                hideCatalog();
            }
        });
        findViewById(R.id.y4_exception_button).setOnClickListener(this);
        findViewById(R.id.y4_view_catalog_shadow).setOnClickListener(this);
        sortButton.setOnClickListener(this);
        // The panel starts in the loading state, and the slider stays invisible until
        // onSliderStateChanged reports status 1.
        showStatus(true);
        sliderLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns to the loading appearance with the progress text and download section hidden.
     */
    protected void resetState() {
        progressText.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        showStatus(true);
    }

    protected void hideException() {
        exceptionLayout.setVisibility(View.GONE);
    }

    /**
     * The status area is always made visible and the download section hidden. true shows the
     * loading text and icon with no button. false shows the error icon, and then either the retry
     * button with error text or only a detail text, depending on canRetryCatalog.
     */
    protected void showStatus(boolean isLoading) {
        exceptionLayout.setVisibility(View.VISIBLE);
        if (isLoading) {
            exceptionText.setText(getResources().getString(R.string.book_catalog_loading));
            exceptionButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            DynamicAttrs.setSrc(getContext(), exceptionIcon, R.drawable.read_icon_catalog_loading);
        } else {
            downloadLayout.setVisibility(View.GONE);
            DynamicAttrs.setSrc(getContext(), exceptionIcon, R.drawable.read_icon_catalog_exception);
            if (canRetryCatalog()) {
                exceptionButton.setVisibility(View.VISIBLE);
                exceptionText.setText(getResources().getString(R.string.book_no_catalog_error));
            } else {
                exceptionButton.setVisibility(View.GONE);
                exceptionText.setText(getResources().getString(R.string.book_no_catalog_detail));

            }
        }
    }

    /**
     * True only for book types 2, 1, 9, 8 and 10; needs a presenter with non-null book info.
     */
    private boolean canRetryCatalog() {
        BookInfo2 bookInfo = presenter.getBookInfo();
        return bookInfo.getBookType() == 2
            || bookInfo.getBookType() == 1
            || bookInfo.getBookType() == 9
            || bookInfo.getBookType() == 8
            || bookInfo.getBookType() == 10;
    }

    /**
     * When the list is shown, the whole catalog view, not only the list, is brought in front of
     * its siblings.
     */
    protected void setListVisible(boolean visible) {
        listView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            bringToFront();
        }
    }

    /**
     * Resets needScrollToMark so the next list refresh scrolls to the marked chapter, opens the
     * slider and fills the header. The list itself loads later, when the posted msgCatalogChanged
     * is handled.
     */
    public void show() {
        needScrollToMark = true;
        openSlider();
        bindBookInfo();
        mHandler.sendMessage(mHandler.obtainMessage(msgCatalogChanged));
    }

    private void openSlider() {
        // Clears the background to a transparent colour before opening; status 4 of the slider
        // callback clears it again after closing.
        setBackgroundColor(0);
        sliderLayout.open();
    }

    public boolean isAnimating() {
        return sliderLayout.isAnimating();
    }

    private void closeSlider() {
        sliderLayout.close();
    }

    private void clearBackground() {
        setBackgroundResource(0);
    }

    /**
     * Resets the sort direction so every opening starts in descending order.
     */
    public void hideCatalog() {
        sortDescending = true;
        closeSlider();
    }

    /**
     * 绑定书籍信息
     */
    private void bindBookInfo() {
        // The title is only replaced when the name is non-empty; otherwise the previous text
        // stays.
        String bookName = presenter.getBookInfo().getBookName();
        if (!TextUtils.isEmpty(bookName)) {
            titleText.setText(bookName);
        }
        // Looks up the stored record by publisher, getBookCover value and user id. If found it
        // supplies the cover image and author; if not, only the author from the presenter's book
        // info is shown and the cover is left as it was.
        BookInfo bookInfo = BookInfoProvider.getInstance()
            .getBookInfo(presenter.getBookInfo().getPublisher(), presenter.getBookInfo().getBookCover(),
                presenter.getBookInfo().getUserID());
        if (bookInfo != null) {
            coverView.setImageUrl(bookInfo.getBookCoverImgUrl());
            authorText.setText(bookInfo.getBookAuthorName());
        } else {
            authorText.setText(presenter.getBookInfo().getBookAuthor());
        }
    }

    /**
     * progressText.isShown() here is the TextView's own check, not this class's override. The
     * float is shown as given, e.g. 12.5 followed by %.
     */
    protected void updateProgress(float percetn) {
        if (!progressText.isShown()) {
            progressText.setVisibility(View.VISIBLE);
        }
        progressText.setText("正读取章节进度：" + percetn + "%");
    }

    /**
     * The description line depends on pay info. For "2" and "1" it names the last chapter when the
     * last element is non-null and uses a generic string otherwise. For any other value it shows
     * the local-book text when presenter.openBook returns true, otherwise the chapter count, and
     * it goes INVISIBLE (keeping its space) when the list is empty.
     */
    protected void updateBottomText() {
        String payType = presenter.getBookInfo().getPayInfo();
        presenter.getBookInfo().getLastUpdateTime();

        if ("2".equals(payType)) {
            titleDesText.setVisibility(View.VISIBLE);
            if (mList != null && mList.size() > 0 && mList.get(mList.size() - 1) != null) {
                CatalogInfo last = mList.get(mList.size() - 1);
                titleDesText.setText(String.format(getResources().getString(R.string.catalog_bottom_serialize_finish_new),
                    last.getChapterName()));
            } else {
                titleDesText.setText(getResources().getString(R.string.catalog_bottom_serialize_finish));
            }
        } else if ("1".equals(payType)) {
            titleDesText.setVisibility(View.VISIBLE);
            if (mList != null && mList.size() > 0 && mList.get(mList.size() - 1) != null) {
                CatalogInfo last = mList.get(mList.size() - 1);
                titleDesText.setText(String.format(
                    getResources().getString(R.string.catalog_bottom_serializing_new), last.getChapterName()));
            } else {
                titleDesText.setText(getResources().getString(R.string.catalog_bottom_serializing));
            }
        } else {
            if (presenter.openBook(presenter.getBookInfo())) {
                titleDesText.setVisibility(View.VISIBLE);
                titleDesText.setText(getResources().getString(R.string.catalog_bottom_local_book));
            } else if (mList != null && mList.size() > 0) {
                titleDesText.setVisibility(View.VISIBLE);
                titleDesText.setText(String.format(getContext().getString(R.string.catalog_total_chapter), mList.size()));
            } else {
                titleDesText.setVisibility(View.INVISIBLE);
            }
        }

        // The sort button appears only for a non-empty list, and its label shows the current
        // direction.
        if (mList != null && !mList.isEmpty()) {
            sortButton.setVisibility(View.VISIBLE);
            String descText = sortDescending ? "倒序" : "正序";
            sortButton.setText(descText);
        } else {
            sortButton.setVisibility(GONE);
        }
    }

    /**
     * When the slider exists, this reports whether the slider is open rather than view-hierarchy
     * visibility; notifyCatalogChanged depends on this.
     */
    @Override
    public boolean isShown() {
        if (sliderLayout != null) {
            return sliderLayout.isOpen();
        } else {
            return super.isShown();
        }
    }

    /**
     * Status 1 makes the slider visible and tells the presenter the catalog opened, 3 reports it
     * closed, and 4 hides the slider and clears the background. Other values are ignored, and
     * every status is ignored while there is no presenter.
     */
    @Override
    public void onSliderStateChanged(int status) {
        if (null == presenter) {
            return;
        }

        switch (status) {
            case 1:
                sliderLayout.setVisibility(View.VISIBLE);
                presenter.openCatalog();
                break;

            case 3:
                presenter.closeCatalog();
                break;

            case 4:
                sliderLayout.setVisibility(View.INVISIBLE);
                clearBackground();
                break;
        }
    }

    /**
     * 通知内容视图：目录列表变化
     */
    public void notifyCatalogChanged() {
        // A refresh is posted only while the slider is open; otherwise it is logged and dropped,
        // and the next show() posts its own.
        if (isShown()) {
            Message msg = mHandler.obtainMessage();
            msg.what = msgCatalogChanged;
            mHandler.sendMessage(msg);
        } else {
            AppLog.info(TAG, "onCatalogListChanged() catalog view is not shown");
        }
    }

    public ReadSettings getReaderSettings() {
        return presenter.getReaderSettings();
    }

    public CatalogBottomBarStatus getCatalogBottomBarStatus() {
        return presenter.getCatalogBottomBarStatus();
    }

    @Override
    public void setCatalogBottomBarStatus(CatalogBottomBarStatus status) {
        presenter.setCatalogBottomBarStatus(status);
    }

    @Override
    public void setCatalogVisible(boolean visible) {

    }

    /**
     * Visibility changes go through show or hideCatalog before the real update, so VISIBLE also
     * opens the slider and loads the list, which needs the presenter set.
     */
    @Override
    public void setVisibility(int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                show();
                break;

            case View.INVISIBLE:
            case View.GONE:
                hideCatalog();
                break;
        }
        super.setVisibility(visibility);
    }

    /**
     * The percentage is truncated to an int for arg2, e.g. 37.9 becomes 37; nothing is posted
     * while the handler is null.
     */
    public void onProgressUpdate(int chapterIndex, float chapterPercent) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(msgScrollPosition);
            msg.arg1 = chapterIndex;
            msg.arg2 = (int) chapterPercent;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 通用统计埋点接口
     *
     * @param tkey   event id
     * @param params 参数字段，按自己的理解补充，也可以传null
     */
    protected void trackEvent(final String tkey, Map<String, String> params) {
        // Every event carries the same page id and SPM value plus the current network type; null
        // or empty params add nothing further.
        TrackerManager.TrackerEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_read").setSpmCnt(TrackerIds.SPM_12850070).setActionId(tkey)
            .prepare().putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()));

        if (params != null && !params.isEmpty()) {
            event.putAll(params);
        }
        TrackerManager.getInstance().track(event);
    }

}
