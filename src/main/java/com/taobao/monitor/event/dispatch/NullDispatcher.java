/*
 * The ListenerDispatcher that ProxyRegistry returns for names that are not registered.
 */
package com.taobao.monitor.event.dispatch;

public class NullDispatcher extends ListenerDispatcher {

    /**
     * The private constructor makes this the only instance, so callers can test for it by
     * identity.
     */
    public static NullDispatcher EMPTY = new NullDispatcher();

    private NullDispatcher() {
    }

}
