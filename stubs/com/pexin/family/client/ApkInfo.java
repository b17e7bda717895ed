// Stand-in for the Px ads SDK, which no registry serves; ads are not rebuilt. Only the members that this
// project calls: a load answers "no fill" through the listener, on the main thread.
package com.pexin.family.client;

import java.util.List;

public class ApkInfo {
    public String appName;
    public long apkPublishTime;
    public String authorName;
    public String iconUrl;
    public String privacyAgreementUrl;
    public String versionName;
    public List<String> permissions;
    public long fileSize;
}
