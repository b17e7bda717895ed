/*
 * Stand-in for the Taobao APM API's com.taobao.apm.api.impl.ApmImpl: the APM's worker handler and
 * its sampling-rate setting.
 */
package com.taobao.apm.api.impl;

import android.os.Handler;

import com.taobao.apm.api.ChangeListener;
import com.taobao.monitor.core.ApmContext;

public class ApmImpl {

    private static final ApmImpl INSTANCE = new ApmImpl();

    private volatile int rate = 1;

    private final ChangeListener changeListener = new ChangeListener() {
        @Override
        public void onChange(int value) {
            rate = value;
        }
    };

    public static ApmImpl getInstance() {
        return INSTANCE;
    }

    public ChangeListener getChangeListener() {
        return changeListener;
    }

    public Handler getAsyncHandler() {
        return ApmContext.getInstance().ensureHandler();
    }
}
