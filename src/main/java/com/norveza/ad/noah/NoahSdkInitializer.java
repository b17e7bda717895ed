/*
 * Sets up the third-party ad SDK once from AdSdkConfig values. It checks that the app context and
 * app key exist and chooses HTTPS and request encryption by build type. When a split-install
 * delegate is present, it also lets the SDK ask for a network's module to be installed before that
 * network is created. AdSdkConfig must be initialized before init is called.
 */
package com.norveza.ad.noah;

import android.app.Application;
import android.text.TextUtils;

import com.bravadex.android.ad.api.AdSdkConfig;
import com.bravadex.android.ad.api.SqInstallCallback;
import com.bravadex.android.gaea.core.ServiceManager;
import com.elravo.api.GlobalConfig;
import com.elravo.api.ISdkCreateAdnNotify;
import com.elravo.api.NoahSdk;
import com.elravo.api.NoahSdkConfig;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.account.DevelopService;

import java.util.ArrayList;
import java.util.List;

public class NoahSdkInitializer {

    /**
     * Once true, every later init call returns at once, so configuration changed after the first
     * successful call is never applied.
     */
    private static boolean sInit = false;

    public static void init() {
        if (sInit) {
            return;
        }
        Application application = AdSdkConfig.getAppContext();
        if (application == null) {
            throw new RuntimeException("NoahSdk init failed, please invoke AdSdkConfig.init first");
        }
        String appKey = AdSdkConfig.getHCAppKey();
        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("NoahSdk init failed, please invoke AdSdkConfig.setHCAppKey first");
        }
        // The flag is set after the checks, so a call that throws leaves it clear and a later
        // call tries again.
        sInit = true;
        boolean useHttps = true;
        boolean encryptRequest = true;
        // Debug builds send unencrypted requests and take the HTTPS choice from the DevelopService
        // service.
        if (AdSdkConfig.isDebug()) {
            useHttps = ServiceManager.getService(DevelopService.class).isHttpsEnabled();
            encryptRequest = false;
        }

        GlobalConfig.Builder configBuilder = GlobalConfig.newBuilder().setDebug(AdSdkConfig.isDebug());
        if (null != AdSdkConfig.getSplitInstallDelegate()) {
            // The notifier is registered only when a split-install delegate exists; without one,
            // this code gives the SDK no notifier.
            configBuilder.setSdkCreateAdnNotify(new ISdkCreateAdnNotify() {
                @Override
                public void notifyCreateAdn(int adnId, String adnName, ILoadAdnDependResult iLoadAdnDependResult) {
                    String packageName = AdSourceMapper.getAdnPackageName(adnId);
                    // Networks 1, 2 and 3 need no module and report false at once. Other ids look
                    // up a package name; for example, 5 gives adQ_px, and an unlisted id gives
                    // unknow, which is checked like any other name. An installed module reports
                    // false immediately. Otherwise the module is pre-installed, which reports true
                    // on success and false on cancel or failure.
                    if (adnId != 3 && adnId != 2 && adnId != 1) {
                        List<String> packageNameList = new ArrayList<>();
                        packageNameList.add(packageName);
                        // 先判断是否可以免下载插件
                        boolean isModuleInstalled = AdSdkConfig.getSplitInstallDelegate().isModulesInstalled(packageNameList);
                        if (isModuleInstalled) {
                            // 免安装插件，直接更新下载结果
                            if (null != iLoadAdnDependResult) {
                                iLoadAdnDependResult.loadDependComplete(false);
                            }
                        } else {
                            // 下载插件，更新下载结果
                            AdSdkConfig.getSplitInstallDelegate().preInstallModules(packageNameList, new SqInstallCallback() {
                                @Override
                                public void onSuccess() {
                                    if (null != iLoadAdnDependResult) {
                                        iLoadAdnDependResult.loadDependComplete(true);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (null != iLoadAdnDependResult) {
                                        iLoadAdnDependResult.loadDependComplete(false);
                                    }
                                }

                                @Override
                                public void onFail(int i, String s) {
                                    if (null != iLoadAdnDependResult) {
                                        iLoadAdnDependResult.loadDependComplete(false);
                                    }
                                }
                            });

                        }
                    } else {
                        iLoadAdnDependResult.loadDependComplete(false);
                    }
                }
            });
        }
        GlobalConfig globalConfig = configBuilder.build();
        // The value passed as OAID is the passport id from the NorvezaHost service, and location
        // use is always turned off.
        NoahSdk.init(application, new NoahSdkConfig.Builder()
                .setAppKey(appKey)
                .setOaid(ServiceManager.getService(NorvezaHost.class).getPassportId())
                .setUseHttps(useHttps)
                .setUseLocation(false)
                .setEncryptRequest(encryptRequest)
                .build(), globalConfig);

    }


}
