/*
 * Resolves download details for an app promoted by an ad, either by requesting a URL or by copying
 * fields from a compliance info object supplied at construction. doFetch runs asynchronously and
 * always ends in exactly one setApkInfo call on the base ApkInfoFetcher: null for an empty URL, a
 * network failure, a non-200 reply or an unreadable body, otherwise the parsed result. getApkInfo
 * reads only the compliance object, so it returns null whenever that object is null or has an
 * empty app name.
 */
package com.elravo.adn.tencent;

import com.elravo.api.DownloadApkInfo;
import com.elravo.sdk.business.download.ApkInfoFetcher;
import com.elravo.sdk.common.net.request.NetCallback;
import com.elravo.sdk.common.net.request.NetErrorInfo;
import com.elravo.sdk.common.net.request.NetRequest;
import com.elravo.sdk.common.net.request.NetRequestClient;
import com.elravo.sdk.common.net.request.NetResponse;
import com.elravo.sdk.util.ApkInfoParser;
import com.elravo.sdk.util.StringUtils2;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;

import java.io.IOException;

public class TencentApkInfoLoader extends ApkInfoFetcher {

    public static final String RES_TYPE_SUFFIX = "&resType=api";

    private String apkInfoUrl;
    private NativeUnifiedADAppMiitInfo miitInfo;

    public TencentApkInfoLoader(String apkInfoUrl, NativeUnifiedADAppMiitInfo miitInfo) {
        this.apkInfoUrl = apkInfoUrl;
        this.miitInfo = miitInfo;
    }

    /**
     * An empty or null URL skips the network and reports null at once. Otherwise the request is
     * enqueued and one of the two callbacks reports the outcome later.
     */
    @Override
    public void doFetch() {
        if (StringUtils2.isEmpty(apkInfoUrl)) {
            setApkInfo((DownloadApkInfo) null);
        } else {
            NetRequest.Builder builder = NetRequest.newBuilder();
            builder.url(apkInfoUrl);
            NetRequest request = builder.build();
            NetRequestClient client = new NetRequestClient();
            client.newCall(request).enqueue(new NetCallback() {
                @Override
                public void onFailure(NetRequest failedRequest, NetErrorInfo errorInfo) {
                    TencentApkInfoLoader.super.setApkInfo((DownloadApkInfo) null);
                }

                @Override
                public void onResponse(NetResponse response) {
                    DownloadApkInfo apkInfo = null;
                    // Only HTTP 200 is parsed. An IOException while reading the body leaves
                    // apkInfo null, so the caller still gets a single null result rather than no
                    // callback.
                    if (response != null && response.code() == 200) {
                        try {
                            apkInfo = ApkInfoParser.parse(response.body().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    TencentApkInfoLoader.super.setApkInfo(apkInfo);
                }
            });
        }
    }

    /**
     * Builds a fresh object on each call and requires a non-empty app name. Every other string
     * field is mapped to "" when the info object returns null, so callers never see null text
     * fields.
     */
    @Override
    public DownloadApkInfo getApkInfo() {
        DownloadApkInfo apkInfo = null;
        if (miitInfo != null && StringUtils2.isNotEmpty(miitInfo.getAppName())) {
            apkInfo = new DownloadApkInfo();
            apkInfo.appName = miitInfo.getAppName() == null ? "" : miitInfo.getAppName();
            apkInfo.versionName = miitInfo.getVersionName() == null ? "" : miitInfo.getVersionName();
            apkInfo.authorName = miitInfo.getAuthorName() == null ? "" : miitInfo.getAuthorName();
            apkInfo.privacyAgreementUrl = miitInfo.getPrivacyAgreement() == null ? "" : miitInfo.getPrivacyAgreement();
            apkInfo.fileSize = miitInfo.getPackageSizeBytes();
            apkInfo.permissionUrl = miitInfo.getPermissionsUrl() == null ? "" : miitInfo.getPermissionsUrl();
        }
        return apkInfo;
    }
}
