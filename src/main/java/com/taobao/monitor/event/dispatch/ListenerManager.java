/*
 * Contract for adding and removing listeners of one type.
 */
package com.taobao.monitor.event.dispatch;

public interface ListenerManager<LISTENER> {

    void addListener(LISTENER listener);
    void removeListener(LISTENER listener);

}
