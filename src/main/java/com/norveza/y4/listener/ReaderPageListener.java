/*
 * Extends the reader view listener with hooks for page changes, ad visibility checks and event
 * reporting, plus attaching to a context and book and registering a no-argument event callback.
 */
package com.norveza.y4.listener;

import android.content.Context;

import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.listener.ReadViewListener;

public abstract interface ReaderPageListener extends ReadViewListener {

	 void onPageChanged(final BookInfo2 bookInfo, int currentPageIndex);

	/**
	 * 是否在展示广告
     */
	boolean isAdShowing();

    /**
     * 上报事件
     */
    void reportEvent(String vid, String label, String wBook);

    void attachView(Context context, BookInfo2 bookInfo);
    
    /**
	 * 设置事件回调
	 * @param callback 事件回调
	 */
	void setCallback(OnEventListener callback);

}
