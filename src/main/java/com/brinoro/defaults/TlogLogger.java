/*
 * Routes log calls either to the TLog adapter or to android.util.Log and filters them by a bit
 * mask. Levels are single bits (1 verbose, 2 debug, 4 info, 8 warn, 16 error); the adapter's level
 * letter is mapped through levelMap to a mask of the bits it lets through, which isEnabled tests.
 */
package com.brinoro.defaults;

import android.util.Log;

import com.brinoro.export.Logger2;

import java.util.HashMap;
import java.util.Map;

public class TlogLogger implements Logger2 {

    /**
     * Each mask holds its own level bit and every more severe one: W is 24, that is 16|8, so only
     * warn and error pass.
     */
    private static Map<String, Integer> levelMap = new HashMap<String, Integer>(6);
    static {
        levelMap.put("V", 31);
        levelMap.put("D", 30);
        levelMap.put("I", 28);
        levelMap.put("W", 24);
        levelMap.put("E", 16);

        // level "L" disables logging
        levelMap.put("L", 0);
    }

    /**
     * Last mask read from the adapter; 31 lets all five levels through until the first check.
     */
    private volatile int priority = 31;
    private volatile boolean enabled = true;

    public TlogLogger() {
        super();
    }

    @Override
    public boolean isEnabled(int level) {
        if (enabled) {
            return checkPriority(level);
        }
        // Without the adapter, the last cached mask decides.
        return (level & priority) != 0;
    }

    @Override
    public int log(int level, String tag, String msg, Throwable e) {
        // Stays 0 on the adapter path; only android.util.Log results are returned.
        int ret = 0;
        // Any level other than the five single bits logs nothing and returns 0.
        switch (level) {
            case 1:
                if ( enabled ) {
                    com.taobao.tlog.adapter.AdapterForTLog.logv(tag, msg);
                } else {
                    ret = Log.v(tag, msg);
                }
                break;

            case 2:
                if ( enabled ) {
                    com.taobao.tlog.adapter.AdapterForTLog.logd(tag, msg);
                } else {
                    ret = Log.d(tag, msg);
                }
                break;

            case 4:
                if ( enabled ) {
                    com.taobao.tlog.adapter.AdapterForTLog.logi(tag, msg);
                } else {
                    ret = Log.i(tag, msg);
                }
                break;
            case 8:
                if ( enabled ) {
                    com.taobao.tlog.adapter.AdapterForTLog.logw(tag, msg, e);
                } else {
                    ret = Log.w(tag, msg, e);
                }
                break;

            case 16:
                if ( enabled ) {
                    com.taobao.tlog.adapter.AdapterForTLog.loge(tag, msg, e);
                } else {
                    ret = Log.e(tag, msg, e);
                }
                break;
        }
        return ret;
    }

    /**
     * Refreshes the cached mask from the adapter's current level on each call: level D gives 30,
     * so 4 & 30 = 4 and info is enabled, while verbose gives 1 & 30 = 0 and is not.
     */
    private boolean checkPriority(int level) {
        Integer next = levelMap.get(com.taobao.tlog.adapter.AdapterForTLog.getLogLevel());
        if ((next != priority)) {
            priority = next;
        }
        return (level & priority) != 0;
    }

}
