package com.norveza.preload;

/**
 * Loader<br/>  <br/>
 * 描述：加载器
 */

public interface Loader<DATA> {
    /**
     * PreLoader calls this on a pool thread. If it throws, the callback is not invoked.
     */
    DATA load();
}
