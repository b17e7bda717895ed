package com.elravo.api;

/**
 * SDK 全局配置，由 NoahSdk.init 传入
 */
public class GlobalConfig {

    private final boolean debug;
    private final ISdkCreateAdnNotify sdkCreateAdnNotify;

    private GlobalConfig(Builder builder) {
        this.debug = builder.debug;
        this.sdkCreateAdnNotify = builder.sdkCreateAdnNotify;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isDebug() {
        return debug;
    }

    public ISdkCreateAdnNotify getSdkCreateAdnNotify() {
        return sdkCreateAdnNotify;
    }

    public static class Builder {
        private boolean debug;
        private ISdkCreateAdnNotify sdkCreateAdnNotify;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setSdkCreateAdnNotify(ISdkCreateAdnNotify notify) {
            this.sdkCreateAdnNotify = notify;
            return this;
        }

        public GlobalConfig build() {
            return new GlobalConfig(this);
        }
    }
}
