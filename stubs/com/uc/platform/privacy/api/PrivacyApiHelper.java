package com.uc.platform.privacy.api;

/**
 * Stand-in for the platform's privacy API (not rebuilt): it holds the privacy provider that the host
 * app installs, if any. None is installed here, so callers read device ids themselves.
 */
public class PrivacyApiHelper {

    public interface PrivacyProvider {
        String getIMEI();

        String getAndroidId();
    }

    private static volatile PrivacyProvider sProvider;

    public static void setProvider(PrivacyProvider provider) {
        sProvider = provider;
    }

    public static boolean isProviderInitialized() {
        return sProvider != null;
    }

    public static PrivacyProvider getProvider() {
        return sProvider;
    }
}
