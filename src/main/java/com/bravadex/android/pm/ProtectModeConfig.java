/*
 * Settings for the protect mode with no setters: they are built through ProtectModeConfigBuilder
 * and read by ProtectModeEngine through package-private getters.
 */
package com.bravadex.android.pm;

public class ProtectModeConfig {

    private ProtectModeTipHandler tipHandler;
    private boolean debug;
    /**
     * -1 means no color was configured, and ProtectModeView then uses its resource color.
     */
    private int color = -1;

    private ProtectModeConfig() {
    }

    ProtectModeTipHandler getTipHandler() {
        return tipHandler;
    }

    boolean isDebug() {
        return debug;
    }

    int getColor() {
        return color;
    }

    public static class ProtectModeConfigBuilder {
        ProtectModeTipHandler tipHandler;
        boolean debug;
        /**
         * No builder method changes this, so build copies whatever it holds, which is -1 by
         * default.
         */
        int color = -1;

        public ProtectModeConfigBuilder setTipHandler(ProtectModeTipHandler tipHandler) {
            this.tipHandler = tipHandler;
            return this;
        }

        public ProtectModeConfigBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Copies the builder's fields into a new config, so later builder changes do not affect
         * configs already built.
         */
        public ProtectModeConfig build() {
            ProtectModeConfig config = new ProtectModeConfig();
            config.tipHandler = tipHandler;
            config.debug = debug;
            config.color = color;
            return config;
        }

    }
}
