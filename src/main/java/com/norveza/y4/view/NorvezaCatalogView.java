/*
 * Supplies the concrete catalog behaviour on top of the base panel. It creates the presenter,
 * turns handler messages into list loads and refreshes, and pulls the chapter list from the
 * presenter to pick between the list, loading and error states. It also positions the list at the
 * marked chapter or the top after a sort change, and sets the download button text. Clicks cover
 * batch download behind a permission request, retry, closing via the shadow, and toggling the sort
 * order, which the presenter persists and which is reported as an event.
 */
package com.norveza.y4.view;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.utils.PermissionRequester;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.download.batch.DownloadBatchUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NorvezaCatalogView extends NorvezaBaseCatalogView {
    /**
     * While true, updateListView stops after scrolling and leaves the download section untouched.
     */
    private boolean downloadButtonHidden = false;
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case msgCatalogChanged:
                loadCatalogList();
                break;
            case msgProgress:
                updateProgress(msg.arg1);
                break;
            case msgRefreshList:
                setListVisible(true);
                hideException();
                updateListView();
                break;
            default:
        }
    }

    public NorvezaCatalogView(Context context) {
        this(context, null);
    }

    public NorvezaCatalogView(Context context, AttributeSet attrs) {
        // The base constructor runs init, which reaches this class's override.
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        // The presenter is created only after the base init, so base setup runs without one. The
        // context must be an Activity or the cast throws ClassCastException.
        super.init(context);
        presenter = new DelegatingCatalogController((Activity) context, this);
    }

    /**
     * 加载章节列表
     */
    private void loadCatalogList() {
        // The loading state is shown up front only when nothing is loaded yet, so an existing list
        // stays on screen while it reloads.
        if (mList == null || mList.size() < 1) {
            showStatus(true);
            setListVisible(false);
        }
        BookInfo2 bookInfo = presenter.getBookInfo();
        if (bookInfo == null) {
            return;
        }
        List<? extends CatalogInfo> catalogList;
        // Type 3 books use the presenter's chapter list when it reports a catalog; otherwise they
        // use the catalog chapters, like every other type.
        if (bookInfo.getBookType() == 3) {
            if(presenter.hasCatalog()){
                catalogList = presenter.getChapterList();
            }else {
                catalogList = presenter.getCatalogChapters();
            }
        } else {
            catalogList = presenter.getCatalogChapters();
        }
        if (catalogList != null && !catalogList.isEmpty()) {
            // isFirst is read before mList is replaced. On the first fill, notifyCatalogChanged
            // posts another msgCatalogChanged while the panel is open; that second pass finds
            // mList non-empty, so isFirst is false and nothing is reposted.
            boolean isFirst = mList == null || mList.isEmpty();
            mList = catalogList;
            setListVisible(true);
            hideException();
            updateListView();
            if (isFirst) {
                notifyCatalogChanged();
            }
        } else {
            // For an empty result, the loading state is kept while the reader is still loading.
            // Otherwise mList is dropped and the error state shown, so the next load starts from
            // loading again.
            if (presenter.readerPresenter != null && presenter.readerPresenter.isLoading()) {
                showStatus(true);
                setListVisible(false);
            } else {
                mList = null;
                setListVisible(false);
                showStatus(false);
            }
        }
        // Runs on every path past the null book check, so the bottom text and sort button always
        // follow the new mList.
        updateBottomText();
    }

    private void updateListView() {
        // Worked trace after a sort tap from descending: sortDescending is false and
        // needScrollToTop true, so the list jumps to row 0 and the flag clears. Tapping back to
        // descending takes the first branch, and the needScrollToMark set by the earlier tap
        // scrolls to the marked chapter once.
        boolean catalogSort = sortDescending;
        adapter.setMarkPosition(catalogSort, presenter.getCurrentCatalogIndex());
        adapter.setList(mList);
        if (catalogSort || !needScrollToTop) {
            if (needScrollToMark) {
                listView.setSelection(adapter.getMarkPosition());
                needScrollToMark = false;
            }
        } else {
            listView.setSelection(0);
            needScrollToTop = false;
        }
        if (downloadButtonHidden) {
            return;
        }
        // The download section is hidden here, yet its button text is still updated.
        downloadLayout.setVisibility(View.GONE);
        {
            if (presenter.isAllChaptersDownloaded()) {
                downloadButton.setEnabled(true);
                downloadButton.setText(getResources().getString(R.string.catalog_bottom_has_download_all_book));
            } else {
                downloadButton.setText(getDownloadTip());
            }
        }
    }

    /**
     * Applies a 12dp size to the second string. For example, a 6-char first part and a 4-char
     * second give a span over 6..10. indexOf finds the first match, so if the second text also
     * occurs inside the first, the span lands there.
     */
    public SpannableString getDownloadTip() {
        String content1 = getResources().getString(R.string.catalog_bottom_tree_trials_download_start);
        String content2 = getResources().getString(R.string.catalog_bottom_tree_trials_download_tip);
        String content = content1 + content2;
        AbsoluteSizeSpan spTwelve = new AbsoluteSizeSpan(DisplayUtils.dip2px(getContext(), 12.0F));
        SpannableString spannableString = new SpannableString(content);
        int start = content.indexOf(content2);
        int end = start + content2.length();
        spannableString.setSpan(spTwelve, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;

    }

    /**
     * Stops with a toast unless auto-buy is on; otherwise the whole catalog chapter list goes to
     * the batch download.
     */
    private void downloadBook() {
        BookInfo2 bookInfo = presenter.getBookInfo();
        if (bookInfo == null) {
            return;
        }
        if (!bookInfo.isAutoBuy()) {
            ToastHelper.showLongToast(getResources().getString(R.string.book_cannot_download_tip));
            return;
        }
        DownloadBatchUtils.downloadBatchWithStats(getContext(), bookInfo, presenter.getCatalogChapters());
    }

    @Override
    public void onClick(View v) {
        final int vId = v.getId();
        if (vId == R.id.y4_view_catalog_download_button) {

            // downloadBook runs from the callback given to the permission request, not directly
            // from the click.
            PermissionRequester.requestPermissions(getContext(), new Runnable() {
                @Override
                public void run() {
                    downloadBook();
                }
            }, false);
        } else if (vId == R.id.y4_exception_button) {
            // Retry needs a network connection; without one a toast is shown and nothing is
            // refreshed.
            if (!NetworkUtils.isNetworkConnected()) {
                ToastHelper.showShortToast(getContext().getString(R.string.net_error));
                return;
            }
            if (ClickUtils.isFastClick()) {
                presenter.refreshCatalog();
            }
        } else if (vId == R.id.y4_view_catalog_shadow) {
            hideCatalog();
        } else if (vId == R.id.y4_view_catalog_title_sort) {
            // Worked trace from descending (catalogSort true): needScrollToTop becomes true,
            // sortDescending false and needScrollToMark true. From ascending, needScrollToTop
            // becomes false and sortDescending true. The presenter then persists the new
            // direction, !catalogSort.
            final boolean catalogSort = sortDescending;
            needScrollToTop = catalogSort;
            sortDescending = !catalogSort;
            presenter.notifyCatalogChanged();
            if (catalogSort) {
                needScrollToMark = true;
            }
            BookInfo2 bookInfo = presenter.getBookInfo();
            if (bookInfo == null) {
                return;
            }
            presenter.updateBookmarkCatalogSort(bookInfo, !catalogSort, presenter.openBook(bookInfo));
            // The sort value reported is the direction before the toggle, and nothing is sent when
            // the getBookCover value is empty.
            final Map<String, String> arg = new HashMap<>(16);
            if (presenter != null) {
                if (!TextUtils.isEmpty(bookInfo.getBookCover())) {
                    arg.put("book_id", bookInfo.getBookCover());
                    arg.put("sort", catalogSort ? "desc" : "asc");
                    trackEvent("catalog_cl_sort", arg);
                }
            }
        }
    }

    /**
     * Changes the button only when every chapter is downloaded, and returns without change while
     * the presenter is null.
     */
    public void refreshDownloadButton() {
        if (presenter != null && presenter.isAllChaptersDownloaded()) {
            downloadButton.setEnabled(true);
            downloadButton.setText(getResources().getString(R.string.catalog_bottom_has_download_all_book));
        }
    }
}
