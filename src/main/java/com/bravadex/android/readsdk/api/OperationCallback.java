/*
 * Declares the two outcomes of an operation: success with no data, or failure carrying a
 * ReadSdkException.
 */
package com.bravadex.android.readsdk.api;

import com.bravadex.android.readsdk.exception.ReadSdkException;

public interface OperationCallback {
    /**
     * 当某个一行为处理成功后回调
     */
    void onSuccess();

    /**
     * 当某个一行为失败后回调
     *
     * @param e 异常信息
     */
    void onError(ReadSdkException e);
}
