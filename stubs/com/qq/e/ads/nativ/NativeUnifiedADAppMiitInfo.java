// Stand-in for NativeUnifiedADAppMiitInfo of the GDT (Tencent ads) SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.qq.e.ads.nativ;

public class NativeUnifiedADAppMiitInfo {
    public String getAppName() { return null; }
    public String getVersionName() { return null; }
    public String getAuthorName() { return null; }
    public String getPrivacyAgreement() { return null; }
    public long getPackageSizeBytes() { return 0; }
    public String getPermissionsUrl() { return null; }
}
