/*
 * A single callback that reports the boolean result of a URL check.
 */
package com.bravadex.android.audio.listener;

public interface EnabledCallback {
    /**
     * 可用状态变化回调
     */
    void onUrlCheckFinish(boolean isArrived);
}
