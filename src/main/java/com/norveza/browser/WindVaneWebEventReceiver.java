package com.norveza.browser;

import android.taobao.windvane.event.EventArgs;
import android.taobao.windvane.event.EventHandler;
import android.taobao.windvane.event.EventResult;

import com.bravadex.android.utils.LogUtils;

/**
 * A WindVane event handler that logs every event id. For id 3005 it also logs the first parameter
 * when that parameter is a String.
 */
public class WindVaneWebEventReceiver implements EventHandler {

    private static final String TAG = "WindVaneWebEventReceiver";

    @Override
    public EventResult onEvent(int id, EventArgs args, Object... params) {
        LogUtils.d(TAG, "id:" + id);

        if (id == 3005) {
            if (params[0] instanceof String) {
                LogUtils.d(TAG, "params:" + ((String) params[0]));
            }
        }
        // Every event gets a null result, whatever its id.
        return null;
    }
}
