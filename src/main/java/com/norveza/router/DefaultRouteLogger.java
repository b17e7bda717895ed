package com.norveza.router;

import android.util.Log;

/**
 * The logger RouterConfig uses until setLogger replaces it: writes to the system log.
 */
class DefaultRouteLogger implements RouteLogger {

    @Override
    public void d(String module, String msg) {
        Log.d(module, msg);
    }

    @Override
    public void e(String module, String msg) {
        Log.e(module, msg);
    }
}
