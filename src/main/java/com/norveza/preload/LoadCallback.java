package com.norveza.preload;

/**
 * LoadCallback<br/>  <br/>
 * 描述：加载回调
 */

public interface LoadCallback<DATA> {
    /**
     * PreLoader calls this on the main thread, only after load() has returned. The result may be
     * null.
     */
    void onLoaded(DATA result);
}
