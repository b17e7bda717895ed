/*
 * Gates each logging call on the static flag enableLog, forwarding the message and arguments to
 * the same-named method of l only when the flag is set.
 */
package com.ut.mini.exposure;

import com.alibaba.analytics.a.l;

class ExpLogger {


        /**
         * Starts false, so every call is dropped until the flag is set.
         */
        static boolean enableLog = false;

        public static void d() {
            if(enableLog)
            l.d();
        }
        public static void d(String log, Object... msgs) {
            if(enableLog)
            l.d(log,msgs);
        }

        public static void w(String log, Object... msgs) {
            if(enableLog)
            l.w(log, msgs);
        }

        public static void e(String log, Object... msgs) {
            if(enableLog)
            l.e(log, msgs);
        }

        public static void e(String log, Throwable tr, Object... msgs) {
            if(enableLog)
            l.e(log, tr, msgs);
        }

}
