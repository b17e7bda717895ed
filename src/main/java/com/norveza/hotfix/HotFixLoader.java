package com.norveza.hotfix;

import android.util.Log;

import com.norveza.bookshelf.protocol.ProtocolDisplayManager;
import com.norveza.support.global.app.AppUtils;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.BaseApplication;
import com.tencent.tinker.entry.ApplicationLike;
import com.uc.tinker.upgrade.TinkerManager;
import com.uc.tinker.upgrade.TinkerUpgradeConfig;
import com.uc.tinker.upgrade.laboratory.DeployLaboratory;
import com.uc.upgrade.entry.UpgradeClient;

public class HotFixLoader {
    /**
     * 5 * 1000 = 5000 ms, passed to setUpgradeAfterInit.
     */
    private static int upgradeAfterInitMs = 5 * 1000;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, which is one hour between polls.
     */
    private static int pollIntervalMs = 60 * 60 * 1000;
    private static int pollTimes = 0;

    /**
     * Does nothing while the protocol prompt still needs showing. The platform, the upgrade client
     * and Tinker are set up in that order, and an exception ends the remaining steps and is
     * logged.
     */
    public static void init(ApplicationLike applicationLike) {
        if (ProtocolDisplayManager.needShowProtocol()) {
            return;
        }
        try {
            PlatformInitializer.init();
            UpgradeClient.init(BaseApplication.getApplication());
            initTinker(applicationLike);
        } catch (Exception e) {
            Log.e("HotFixLoader", "hot-fix init failed", e);
        }
    }

    /**
     * Builds the upgrade config from the app version, subversion, flavor, pfid and language, with
     * encryption turned off. The upgrade server is the config's "upgrade" server.
     */
    private static void initTinker(final ApplicationLike applicationLike) {
        TinkerUpgradeConfig.Builder builder = new TinkerUpgradeConfig.Builder();
        builder.setAppVer(AppUtils.getAppVersionName())
                .setChildVer(AppUtils.getAppSubversion())
                .setProductId(AppUtils.getAppFlavor())
                .setPfid(AppUtils.getPfid())
                .setLanguage(AppUtils.getLanguage())
                .setUpgradeAfterInit(upgradeAfterInitMs)
                .setPollInterval(pollIntervalMs)
                .setPollTimes(pollTimes)
                .setEnableEncrypt(false)
                .setUpgradeServerUrl(AppConfigManager.getServerUrls("upgrade", "/upgrade/index.xhtml?from=pb_query")[0])
                .setGetLazyConfigValue(new UpgradeConfigValues());
        TinkerManager.init(applicationLike, builder.build());
    }

    /**
     * Installs native libraries for the ABI reported by AppUtils, without Tinker being installed.
     */
    public static void installNativeLibrary(ApplicationLike applicationLike) {
        final String abi = AppUtils.getAbi();
        TinkerManager.installNativeLibraryABIWithoutTinkerInstalled(applicationLike, abi);
    }

    /**
     * Takes the url without HOT_FIX_URL_PREFIX; the debug page strips the prefix before calling.
     */
    public static void deployFromUrl(String metaUrl) {
        DeployLaboratory.getInstance().deployFromUrl(metaUrl);
    }
}
