/*
 * Notifies a listener when an update check starts and with its result.
 */
package com.norveza.reader.update;

public interface UpdateCallback {
    /**
     * 更新开始
     */
    void onUpdateStart();

    /**
     * 更新结束
     */
    void onUpdateResult(BookUpdateResult updateResult);
}
