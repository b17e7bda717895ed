/*
 * Base class for book source handlers that reloads the catalog whenever a catalog change is
 * reported. getCatalogChangerListener lazily builds one change listener, which calls the
 * subclass's loadCatalog with the book and listeners it was built with. Catalog lists loaded that
 * way are passed on to the caller's CatalogListener, and onDestroy unregisters that same listener
 * from BookCatalogDataHelper.
 */
package com.norveza.y4.source;

import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.listener.ReadViewListener.CatalogListener;
import com.norveza.android.reader.listener.ReadViewListener.ChapterProgressListener;
import com.norveza.android.reader.listener.ReadViewListener.DownloadStateListener;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.CatalogChangerListener;

import java.util.List;

public abstract class AbstractBookSourceHandler implements BookSourceHandler {

	private CatalogChangerListener mCatalogChangerListener;

	public CatalogChangerListener getCatalogChangerListener(
			final BookInfo2 bookInfo, final CatalogListener catalogListener,
			final ChapterProgressListener chapterListener,
			final DownloadStateListener downloadListener, final boolean isShelf) {
		// The listener is created once and cached, so later calls return the first instance and it
		// keeps the book, listeners and isShelf flag from the first call.
		if (mCatalogChangerListener == null) {
			mCatalogChangerListener = new CatalogChangerListener() {

				@Override
				public void onCatalogChanger(String userid, String bid,
						String publisher, boolean isSucc) {
					// The change callback's isSucc becomes loadCatalog's update flag.
					loadCatalog(bookInfo, new CatalogListener() {

						@Override
						public void onCatalogListLoaded(
								List<? extends CatalogInfo> bookInfo, boolean updated) {
							// A null caller listener is allowed; the loaded list is then dropped.
							if (catalogListener != null) {
								catalogListener.onCatalogListLoaded(bookInfo, updated);
							}
						}
						
					}, chapterListener, downloadListener, isShelf, isSucc);
				}

			};
		}
		return mCatalogChangerListener;
	}

	/**
	 * Subclasses load the catalog for bookInfo and report to the given listeners; update carries
	 * the success flag of the change that triggered the reload.
	 */
	public abstract void loadCatalog(BookInfo2 bookInfo,
			CatalogListener catalogListener,
			ChapterProgressListener chapterListener,
			DownloadStateListener downloadListener, boolean isShelf,
			boolean update);

	@Override
	public void onDestroy() {
		// If getCatalogChangerListener was never called, the field is still null and null is
		// passed here.
		BookCatalogDataHelper.getInstance().unRegisterCataLogListener(
				mCatalogChangerListener);
	}
}
