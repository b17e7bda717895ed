package com.brinoro.export;

/**
 * Stand-in for the uploader SDK's environment base: the app key and auth code of the current
 * environment, from the keys set on m.
 */
public abstract class AbstractEnvironment implements Environment2 {

    /** The app key and auth code of one environment. */
    public static class AuthConfig {
        public final String appKey;
        public final String authCode;

        AuthConfig(String appKey, String authCode) {
            this.appKey = appKey;
            this.authCode = authCode;
        }
    }

    protected AbstractEnvironment(int environment) {
    }

    @Override
    public String getAppKey() {
        return m.getAppKey(getEnvironment());
    }

    public AuthConfig getAuthConfig() {
        return new AuthConfig(getAppKey(), "");
    }
}
