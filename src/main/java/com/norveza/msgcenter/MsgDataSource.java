/*
 * Page source for MsgBaseState. Its loads run on a worker thread, and the status checks run
 * afterwards on the UI thread.
 */
package com.norveza.msgcenter;

import java.util.List;

public interface MsgDataSource<T extends MsgItem> {

    void bindAdapter(MsgListAdapter<T> adapter);

    List<T> loadInitialData();

    List<T> loadRefreshData();

    List<T> loadMoreData();

    boolean isLoadFailed();

    boolean hasMore();
}
