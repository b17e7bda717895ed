/*
 * Extends ReaderListener with load lifecycle events: start, success, finish, an error carrying the
 * SDK exception, and progress.
 */
package com.norveza.android.reader.book;

import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.norveza.android.reader.ReaderListener;

public interface ReaderCallback extends ReaderListener {

    void onLoadStart();

    void onLoadSuccess();

    void onLoadFinish();

    void onLoadError(ReadSdkException e);

    void onProgressChanged(int progress);

}
