/*
 * Turns book download state changes into user toasts and, on success, a shelf refresh.
 * onDownloadStateChanged posts each chapter update to the TaskScheduler async handler, remaps it
 * there, and hands it to updateDownState as a finished event. setContext has to be called before
 * any toast-producing state arrives, because every toast branch reads strings through mContext.
 * setBookShelfLayout is optional; without it a success only shows the toast.
 */
package com.norveza.bookshelf;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookshelf.container.BookShelfLayout;
import com.norveza.controller.main.R;
import com.norveza.download.file.DownloadStateListener;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.y4.d.db.ChapterDownloadInfo;

public class HomeDownloadStateListenerImpl implements DownloadStateListener,
        com.norveza.y4.d.download.DownloadStateListener {

    private static final String TAG = "HomeDownloadListener";

    private static final boolean DEBUG = AppConfig.DEBUG;

    private Context mContext;

    private BookShelfLayout mBookShelfLayout;


    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setBookShelfLayout(BookShelfLayout bookShelfLayout) {
        this.mBookShelfLayout = bookShelfLayout;
    }

    /**
     * Only isFinish, gState, percent and bookId are read here; user_id, totalCount and gid are
     * passed in but unused.
     */
    @Override
    public void updateDownState(String user_id, String bookId, int totalCount,
                                String gid, int gState, float percent, boolean isFinish) {
        // Unfinished updates are ignored, so progress events never show a toast.
        if (!isFinish) {
            return;
        }
        switch (gState) {
            case -2://DB错误
                ToastHelper.showShortToast(mContext
                        .getString(R.string.download_book_db_error));
                break;
            case 2://下载失败
                // A failure toasts only when percent is negative. The no-network remap below sets
                // percent to -1, so that path always toasts here, and the message depends on
                // whether the network is connected at the moment of this check.
                if (percent < 0) {
                    if (!NetworkUtils.isNetworkConnected()) {
                        ToastHelper.showShortToast(mContext
                                .getString(R.string.net_error_text));
                    } else {
                        ToastHelper.showShortToast(mContext
                                .getString(R.string.download_book_error));
                    }
                }
                break;
            case -1://下载Url错误
                ToastHelper.showShortToast(mContext
                        .getString(R.string.download_url_error_text));
                break;
            case 5://下载成功
                ToastHelper.showShortToast(mContext.getResources().getString(R.string.book_cover_bottom_button_download_success));
                // The shelf is reloaded only when a layout has been set and the book is not yet
                // shown as a bookmark on it; a book already on the shelf just gets the toast.
                if (mBookShelfLayout != null && !mBookShelfLayout.hasBookmark(bookId)) {
                    mBookShelfLayout.refreshData();
                }
                break;
            case 4://解压失败
                ToastHelper.showShortToast(mContext.getString(R.string.download_book_unzip_error));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDownloadStateChanged(final ChapterDownloadInfo downloadInfo) {
        // The work runs on the scheduler's async handler rather than the caller's thread, and
        // downloadInfo is read inside the Runnable when it runs.
        TaskScheduler.getInstance().getAsyncHandler().post(new Runnable() {
            @Override
            public void run() {
                String user_id = downloadInfo.getUserId();
                String bookId = downloadInfo.getBookId();

                float percent = downloadInfo.getProgressRate();

                // The state code is read from getRetryCount(), and updateDownState's switch is
                // applied to it.
                int state = downloadInfo.getRetryCount();
                // 无网络时按下载失败处理
                if (state == 6
                        && !NetworkUtils.isNetworkConnected()) {
                    // Example: state 6 with no network becomes state 2 with percent -1, which then
                    // reaches the net_error_text toast.
                    state = 2;
                    percent = -1;
                }

                // For entries with a non-empty speaker, states -2 and -1 are dropped, so neither
                // the DB-error nor the URL-error toast appears for them.
                if (!TextUtils.isEmpty(downloadInfo.getSpeaker())
                        && (state == -2
                        || state == -1)) {
                    return;
                }

                String gid = downloadInfo.getBusinessId();
                String cid = downloadInfo.getChapterId();
                int status = downloadInfo.getStatus();
                if (DEBUG) {
                    LogUtils.d(TAG, "Download: gID: " + gid
                            + ", gState: " + state
                            + ", cid: " + cid
                            + ", state = " + status
                            + " percent = " + percent);
                }
                // Always reported as finished, with totalCount 0 and an empty gid, so every update
                // that passes the speaker filter reaches the switch.
                updateDownState(user_id, bookId, 0, "", state, percent, true);
            }
        });
    }
}
