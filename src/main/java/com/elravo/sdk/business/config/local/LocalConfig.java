package com.elravo.sdk.business.config.local;

/**
 * The SDK's built-in settings.
 */
public class LocalConfig {

    /**
     * Fetch executor when the slot config names none: AdFetchExecutor.
     */
    public static final int DEFAULT_FETCH_TYPE = 2;

    /**
     * The AdChoices mark is left off native ad views.
     */
    public static boolean disableAdChoices = false;

    /**
     * The media's debug switch (GlobalConfig): debug builds skip the ad verification.
     */
    public static boolean DEBUG = false;

    public static final String SLOT_CONFIG_PATH = "/noah/slot_config";

    public static final String VERIFY_PATH = "/noah/verify";

    /**
     * The mediation server: the system property norveza.server (the app's server), so nothing is
     * called at a fixed address.
     */
    public static String getServerUrl() {
        return System.getProperty("norveza.server", "");
    }
}
