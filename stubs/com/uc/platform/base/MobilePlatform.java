package com.uc.platform.base;

import android.content.Context;

import com.uc.platform.base.service.apkinfo.IApkInfoService;
import com.uc.platform.base.service.encrypt.ISecurityGuardService;
import com.uc.platform.base.service.stat.IStatService;

/**
 * Stand-in for the UC mobile platform base library: holds the services the app registers
 * (statistics, security guard, apk info) for PlatformInnerAPI.
 */
public class MobilePlatform {
    private static volatile MobilePlatform sPlatform;

    final Context context;
    final IStatService statService;
    final ISecurityGuardService securityGuardService;
    final IApkInfoService apkInfoService;

    private MobilePlatform(Builder builder) {
        context = builder.context;
        statService = builder.statService;
        securityGuardService = builder.securityGuardService;
        apkInfoService = builder.apkInfoService;
    }

    public static void init(MobilePlatform platform) {
        sPlatform = platform;
    }

    static MobilePlatform get() {
        return sPlatform;
    }

    public static class Builder {
        private final Context context;
        private IStatService statService;
        private ISecurityGuardService securityGuardService;
        private IApkInfoService apkInfoService;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder statService(IStatService service) {
            statService = service;
            return this;
        }

        public Builder securityGuardService(ISecurityGuardService service) {
            securityGuardService = service;
            return this;
        }

        public Builder apkInfoService(IApkInfoService service) {
            apkInfoService = service;
            return this;
        }

        public MobilePlatform build() {
            return new MobilePlatform(this);
        }
    }
}
