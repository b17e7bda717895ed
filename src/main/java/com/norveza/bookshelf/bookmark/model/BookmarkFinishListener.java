/*
 * One no-argument callback, signalling that a bookmark operation has finished.
 */
package com.norveza.bookshelf.bookmark.model;

/**
 * 书签操作的结束回调监听
 */
public interface BookmarkFinishListener {

    void onFinish();

}
