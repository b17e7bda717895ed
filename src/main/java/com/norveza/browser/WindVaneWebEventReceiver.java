package com.norveza.browser;

import android.taobao.windvane.event.b;
import android.taobao.windvane.event.c;

import com.bravadex.android.utils.LogUtils;

public class WindVaneWebEventReceiver implements b {

    private static final String TAG = "WindVaneWebEventReceiver";

    @Override
    public c onEvent(int id, android.taobao.windvane.h.a_2 args, Object... params) {
        LogUtils.debug(TAG, "id:" + id);

        if (id == 3005) {
            // At least one extra parameter is expected for this id, and only a String first
            // parameter is logged.
            if (params[0] instanceof String) {
                LogUtils.debug(TAG, "params:" + ((String) params[0]));
            }
        }
        // Every event gets a null result.
        return null;
    }
}
