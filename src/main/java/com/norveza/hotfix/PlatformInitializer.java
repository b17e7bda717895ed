/*
 * Sets up MobilePlatform for the application with three services: statistics sent through
 * UTAnalytics, a security guard service, and APK info read from AppUtils. init is the only entry
 * point and builds the platform in one pass. Each service is registered on the builder before
 * MobilePlatform.init receives the built result.
 */
package com.norveza.hotfix;

import com.norveza.support.global.app.AppUtils;
import com.norveza.support.global.app.BaseApplication;
import com.uc.platform.base.MobilePlatform;
import com.uc.platform.base.service.apkinfo.IApkInfoService;
import com.uc.platform.base.service.encrypt.ISecurityGuardService;
import com.uc.platform.base.service.stat.IStatService;
import com.uc.platform.base.service.stat.StatMapBuilder;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

public class PlatformInitializer {

    public static void init() {
        initMobilePlatform();
    }

    private static void initMobilePlatform() {
        final MobilePlatform.Builder builder =
                new MobilePlatform.Builder(BaseApplication.getApplication());
        // Each event gets eventId under "ev_ct" and pageName under "ev_sub", then is sent as a
        // custom UT hit whose event id is testId parsed as an integer. If testId is not a number,
        // or sending fails, the exception is caught and printed and that event is dropped.
        builder.statService(new IStatService() {
            @Override
            public void statEvent(String testId, String eventId, String pageName, String eventTag,
                                  boolean isCustomEvent, StatMapBuilder statMap) {
                try {
                    // A null map is replaced so that the two fixed keys can always be added.
                    if (statMap == null) {
                        statMap = StatMapBuilder.newInstance();
                    }
                    statMap.put("ev_ct", eventId);
                    statMap.put("ev_sub", pageName);
                    UTOriginalCustomHitBuilder builder2 = new UTOriginalCustomHitBuilder("", Integer.valueOf
                            (testId), eventTag, "", "", statMap.build());
                    UTAnalytics.getInstance().getDefaultTracker().send(builder2
                            .build());

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        builder.securityGuardService(new ISecurityGuardService() {
            @Override
            protected String getSecureNo() {
                return null;
            }
        });
        builder.apkInfoService(new IApkInfoService() {
            @Override
            public String getAppPfid() {
                return AppUtils.getPfid();
            }

            @Override
            public String getAppPrd() {
                return AppUtils.getAppFlavor();
            }

            @Override
            public String getAppVersionName() {
                return AppUtils.getAppVersionName();
            }

            @Override
            public String getAppSubversion() {
                return AppUtils.getAppSubversion();
            }

            @Override
            public String getAppBuildSequence() {
                return null;
            }
        });
        MobilePlatform.init(builder.build());
    }
}
