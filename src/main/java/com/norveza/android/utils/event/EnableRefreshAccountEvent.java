/*
 * Event carrying one flag, initially false, for allowing account refresh.
 */
package com.norveza.android.utils.event;

public class EnableRefreshAccountEvent {

    // 是否可以刷新账户信息
    private boolean refreshEnabled = false;


}
