package com.norveza.controller.network;

/**
 * Application strings.
 */
public final class R {
    /**
     * String resources.
     */
    public static final class string {
        public static final int app_name = 2131755128;

        private string() {
        }
    }
}
