/*
 * Fetches download details for a KaiJia app over the network. The constructor builds the request
 * url once, and doFetch sends an asynchronous request and hands the result to setApkInfo. Each
 * path through doFetch ends in one setApkInfo call, with null standing for no details.
 */
package com.elravo.adn.kaijia;

import com.elravo.api.DownloadApkInfo;
import com.elravo.sdk.business.download.ApkInfoFetcher;
import com.elravo.sdk.common.net.request.NetCallback;
import com.elravo.sdk.common.net.request.NetErrorInfo;
import com.elravo.sdk.common.net.request.NetRequest;
import com.elravo.sdk.common.net.request.NetRequestClient;
import com.elravo.sdk.common.net.request.NetResponse;
import com.elravo.sdk.util.ApkInfoParser;
import com.elravo.sdk.util.StringUtils2;

import java.io.IOException;

/**
 * Kj sdk apk信息获取
 */
public class KaiJiaApkInfoLoader extends ApkInfoFetcher {

    /**
     * 拼接在url后的参数
     */
    public static final String RES_TYPE_SUFFIX = "&resType=api";

    /**
     * kj sdk 返回的apk信息接口
     */
    private String url = null;

    /**
     * A null or empty apkInfoUrl leaves url null, so doFetch reports no details without sending a
     * request. Otherwise the suffix, which starts with &, is appended as-is onto the given url.
     */
    public KaiJiaApkInfoLoader(String apkInfoUrl) {
        if (StringUtils2.isNotEmpty(apkInfoUrl)) {
            url = apkInfoUrl + RES_TYPE_SUFFIX;
        }
    }

    @Override
    public void doFetch() {
        if (StringUtils2.isEmpty(url)) {
            setApkInfo((DownloadApkInfo) null);
            return;
        }
        NetRequest.Builder builder = NetRequest.newBuilder();
        builder.url(url);

        new NetRequestClient().newCall(builder.build()).enqueue(new NetCallback() {
            @Override
            public void onFailure(NetRequest netRequest, NetErrorInfo netErrorInfo) {
                KaiJiaApkInfoLoader.super.setApkInfo((DownloadApkInfo) null);
            }

            @Override
            public void onResponse(NetResponse netResponse) {
                DownloadApkInfo downloadApkInfo = null;
                // Only a status 200 body is parsed. A null response, any other status or an
                // IOException while reading the body leaves downloadApkInfo null, and that null is
                // still passed to setApkInfo.
                if (netResponse != null && netResponse.code() == 200) {
                    try {
                        downloadApkInfo = ApkInfoParser.parse(netResponse.body().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                KaiJiaApkInfoLoader.super.setApkInfo(downloadApkInfo);
            }
        });
    }

    @Override
    public DownloadApkInfo getApkInfo() {
        return null;
    }
}
