/*
 * A ListenerDispatcher typed on Object, so it accepts listeners of any type.
 */
package com.taobao.monitor.event.dispatch;

public class GenericDispatcher extends ListenerDispatcher<Object> {



}
