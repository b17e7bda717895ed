/*
 * Stand-in for the Taobao APM's com.taobao.monitor.view.event.ProcedureContext: a page's window
 * callback proxy.
 */
package com.taobao.monitor.view.event;

import android.view.Window;

public class ProcedureContext {

    private final WindowCallbackProxy windowCallbackProxy;

    public ProcedureContext(Window.Callback callback) {
        windowCallbackProxy = callback == null ? null : new WindowCallbackProxy(callback);
    }

    public WindowCallbackProxy getWindowCallbackProxy() {
        return windowCallbackProxy;
    }
}
