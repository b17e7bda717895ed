package com.elravo.api;

/**
 * 接入方的 SDK 配置：应用 key、设备标识、是否 https、是否定位、是否加密请求
 */
public class NoahSdkConfig {

    private final String appKey;
    private final String oaid;
    private final boolean useHttps;
    private final boolean useLocation;
    private final boolean encryptRequest;

    private NoahSdkConfig(Builder builder) {
        this.appKey = builder.appKey;
        this.oaid = builder.oaid;
        this.useHttps = builder.useHttps;
        this.useLocation = builder.useLocation;
        this.encryptRequest = builder.encryptRequest;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getOaid() {
        return oaid;
    }

    public boolean getUseHttps() {
        return useHttps;
    }

    public boolean useLocation() {
        return useLocation;
    }

    public boolean isEncryptRequest() {
        return encryptRequest;
    }

    public static class Builder {
        private String appKey;
        private String oaid;
        private boolean useHttps = true;
        private boolean useLocation;
        private boolean encryptRequest = true;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setOaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public Builder setUseHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        public Builder setUseLocation(boolean useLocation) {
            this.useLocation = useLocation;
            return this;
        }

        public Builder setEncryptRequest(boolean encryptRequest) {
            this.encryptRequest = encryptRequest;
            return this;
        }

        public NoahSdkConfig build() {
            return new NoahSdkConfig(this);
        }
    }
}
