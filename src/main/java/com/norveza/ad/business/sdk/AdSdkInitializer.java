package com.norveza.ad.business.sdk;

import android.app.Application;
import android.content.Context;

import com.bravadex.android.ad.api.AdAPISDK;
import com.bravadex.android.ad.api.AdSdkConfig;
import com.bravadex.android.ad.data.AdExtraConfig;
import com.bravadex.android.ad.data.NativeAdData;

/**
 * Sets up the ad libraries' process-wide settings at the app's start, and holds the ad switches
 * that the screens read. The mediation SDK itself starts on the first ad request
 * (NoahSdkInitializer), once these settings are in place.
 */
public class AdSdkInitializer {

    /** The key the mediation SDK asks for; the real one is the maker's own. */
    private static final String HC_APP_KEY = "YOUR_HC_APP_KEY";

    private static volatile boolean sSplashBannerEnabled;
    private static volatile boolean sCustomDownloadDialogEnabled;
    private static volatile boolean sComplianceEnabled;

    /** Called from the app's early set-up: the libraries get the application. */
    public static void install(Context context) {
        AdSdkConfig.init((Application) context.getApplicationContext());
    }

    /** Called from the Application in the main process. */
    public static void init(Application application) {
        AdSdkConfig.init(application);
        AdSdkConfig.setHCAppKey(HC_APP_KEY);
        // The own ad API's source gets the app's ad config, which its controllers init it with;
        // the ad networks' sources would need the maker's app ids.
        new AdAPISDK().setAdConfig(new AdExtraConfig.Builder()
                .appName(String.valueOf(application.getApplicationInfo().loadLabel(application.getPackageManager())))
                .build());
        refreshSwitches();
    }

    /**
     * Called again once the app's server config has loaded. The config carries no ad switches,
     * so they stay off.
     */
    public static void refreshSwitches() {
        sSplashBannerEnabled = false;
        sCustomDownloadDialogEnabled = false;
        sComplianceEnabled = false;
    }

    public static boolean isSplashBannerEnabled() {
        return sSplashBannerEnabled;
    }

    public static boolean isCustomDownloadDialogEnabled() {
        return sCustomDownloadDialogEnabled;
    }

    public static boolean isComplianceEnabled() {
        return sComplianceEnabled;
    }

    /** Whether the ad is an app download that carries the app's own apk details. */
    public static boolean isSqApkAd(NativeAdData nativeAdData) {
        return nativeAdData != null && nativeAdData.getSqAdApkInfo() != null;
    }
}
