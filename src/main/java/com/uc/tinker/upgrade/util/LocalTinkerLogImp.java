/*
 * Routes every Tinker log level, plus stack-trace printing, straight to the matching PlatformLog
 * method, passing tag, format and arguments through unchanged.
 */
package com.uc.tinker.upgrade.util;

import com.tencent.tinker.lib.util.TinkerLog;
import com.uc.platform.base.log.PlatformLog;

public class LocalTinkerLogImp implements TinkerLog.TinkerLogImp {

    @Override
    public void v(String tag, String msg, Object... obj) {
        PlatformLog.v(tag, msg, obj);
    }

    @Override
    public void i(String tag, String msg, Object... obj) {
        PlatformLog.i(tag, msg, obj);
    }

    @Override
    public void w(String tag, String msg, Object... obj) {
        PlatformLog.w(tag, msg, obj);
    }

    @Override
    public void d(String tag, String msg, Object... obj) {
        PlatformLog.d(tag, msg, obj);
    }

    @Override
    public void e(String tag, String msg, Object... obj) {
        PlatformLog.e(tag, msg, obj);
    }

    @Override
    public void printErrStackTrace(String tag, Throwable tr, String format, Object... obj) {
        // The throwable and the format arguments are handed over together, so formatting the
        // message is left to PlatformLog.
        PlatformLog.printErrStackTrace(tag, tr, format, obj);
    }
}
