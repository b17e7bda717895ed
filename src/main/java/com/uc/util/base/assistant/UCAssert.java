package com.uc.util.base.assistant;

import com.uc.util.base.config.UtilsContext;

/**
 * 断言：仅在可调试的包中抛出 AssertionError。
 */
public class UCAssert {

    public static void mustOk(boolean condition) {
        if (!condition) {
            fail();
        }
    }

    public static void fail() {
        if (UtilsContext.isDebuggable()) {
            throw new AssertionError();
        }
    }
}
