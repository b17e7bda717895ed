/*
 * Event whose only state is an int status, exposed through getStatus.
 */
package com.norveza.event;

/**
 * 用于通知刷新浏览器页面的事件
 */

public class RefreshBrowserEvent {

    private int status;

    public int getStatus() {
        return status;
    }
}
