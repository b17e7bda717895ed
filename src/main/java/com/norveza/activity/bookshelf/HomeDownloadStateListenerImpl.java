/*
 * Turns download callbacks into user-facing toasts and a bookshelf refresh. State changes arrive
 * in onDownloadStateChanged, which moves the work onto the async handler, normalises the state and
 * forwards it to updateDownState. That method filters the notification, maps each status to a
 * message, and on success asks the shelf layout to reload when the book is new to it. The context
 * and layout are injected through setters after construction.
 */
package com.norveza.activity.bookshelf;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.LogUtils;
import com.norveza.activity.bookshelf.model.BookMarkStore;
import com.norveza.activity.bookshelf.ui.BookShelfLayout;
import com.norveza.android.AppConfig;
import com.norveza.android.INoProguard;
import com.norveza.android.task.TaskScheduler;
import com.norveza.base.common.utils.CommonUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.download.listener.DownloadStateListener;
import com.norveza.y4.download.listener.DownloadStateChangeListener;
import com.norveza.y4.download.model.DownloadState;

public class HomeDownloadStateListenerImpl implements
		DownloadStateChangeListener, INoProguard, DownloadStateListener {

	private static final String TAG = "HomeDownloadListener";
	private static final boolean DEBUG = AppConfig.DEBUG;
	/**
	 * Used for every toast message and network check, so it must be set before any notifying
	 * status arrives.
	 */
	private Context mContext;
	private BookShelfLayout mBookShelfLayout;
	public HomeDownloadStateListenerImpl() {
		super();
	}

	public void setContext(Context context) {
		this.mContext = context;
	}
	
	public void setBookShelfLayout(BookShelfLayout bookShelfLayout) {
		this.mBookShelfLayout = bookShelfLayout;
	}

	@Override
	public void updateDownState(String userId, String bookId, int  downType, String chapterId, int status, float percent, boolean needNotifyUser) {


		if(!needNotifyUser){
			return;
		}
		
		// A book whose stored format is "2" ignores download type 1; onDownloadStateChanged always
		// passes type 0, so updates coming through it are never filtered here.
		BookMarkInfo bookMarkInfo = BookMarkStore.getInstance().getBookMarkByBookId(bookId);
		if(bookMarkInfo != null && TextUtils.equals(bookMarkInfo.getFormat(), "2") && downType == 1){
			// 格式为"2"的书籍不响应下载类型为1的通知
			return;
		}

		switch (status) {
		case -2:
			ToastUtils.showToast(mContext.getString(R.string.download_book_db_error));
			break;
		// Status 2 toasts only when percent is negative, and then picks the network message or the
		// general failure message by checking connectivity.
		case 2:
			if (percent < 0) {
				if (!CommonUtils.isNetworkConnected(mContext)){
					ToastUtils.showToast(mContext
							.getString(R.string.net_error_text));
				} else {
					ToastUtils.showToast(mContext.getString(R.string.download_book_error));
				}
			}
			break;
		case -1:
			ToastUtils.showToast(mContext.getString(R.string.download_url_error_text));
			break;
		case 4:
			ToastUtils.showToast(mContext.getString(R.string.download_book_unzip_error));
			break;
		case 5:
			ToastUtils.showToast(mContext.getResources().getString(
					R.string.book_cover_bottom_button_download_success));
			// The reload happens only when the layout is set and does not yet hold the book;
			// statuses not listed in this switch are ignored.
			if (mBookShelfLayout != null && !mBookShelfLayout.containsBook(bookId)) {
				mBookShelfLayout.reloadBookMarks();
			}
			break;
		}
	}

	@Override
	public void onDownloadStateChanged(final DownloadState downloadEntityTemp) {
		TaskScheduler.getInstance().getAsyncHandler().post(new Runnable () {

			@Override
			public void run() {
				String userId = downloadEntityTemp.getUserId();
				String bookId = downloadEntityTemp.getBookId();
				float percent = downloadEntityTemp.getPercent();
				int state = downloadEntityTemp.getDownloadState();
				// 状态6且无网络时按下载失败处理
				if (state == 6
						&& !CommonUtils.isNetworkConnected(mContext)) {
					state = 2;
					percent = -1;
				}
				
				// Failures (-2 or -1) for entries that have a speaker set are dropped without any
				// toast.
				if (!TextUtils.isEmpty(downloadEntityTemp.getSpeaker()) &&
						(state == -2 || state == -1)) {
					return;
				}
				
				String groupId = downloadEntityTemp.getGroupId();
				String cid = downloadEntityTemp.getChapterId();
				int newLoadState = downloadEntityTemp.getStatus();
				if (DEBUG) {
					LogUtils.d(TAG, "Download: gID: " + groupId
							+ ", gState: " + state + ", cid: " + cid + ", state = " + newLoadState + " percent = " + percent);
				}
				updateDownState(userId, bookId, 0, "", state, percent, true);
			}
		});
	}
}
