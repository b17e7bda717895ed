/*
 * Uploader for the HC stats path. It sends the first picked file as a plain upload to a fixed
 * address and accepts any successful HTTP response. Unlike its parent, it neither reads the
 * response body nor adds the signed query string.
 */
package com.elravo.sdk.stats.webanalytics;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.common.net.request.NetRequest;
import com.elravo.sdk.common.net.request.NetResponse;
import com.elravo.sdk.common.net.request.RequestFactory;
import com.elravo.sdk.stats.common.StatsConfig;
import com.elravo.sdk.util.LogUtil;

import java.util.List;

public class HcStatsDataUploader extends WaStatsDataUploader {

    public HcStatsDataUploader(EngineContext context, StatsConfig config) {
        super(context, config);
    }

    @Override
    protected NetRequest buildRequest(List<String> fileNames, EngineContext context) {
        // Only the first name is used; an empty list yields no request.
        if (fileNames.isEmpty()) {
            return null;
        }
        return RequestFactory.createPlainUploadRequest(fileNames.get(0), buildUploadUrl());
    }

    @Override
    protected boolean checkResponse(NetResponse response) {
        if (!response.isSuccessful()) {
            LogUtil.debug("Noah-Debug", getLogTag(), "check response result is not success");
            return false;
        }
        return true;
    }

    @Override
    protected String getLogTag() {
        return "HcStatsDataUploader";
    }

    @Override
    protected String buildUploadUrl() {
        // This override does not read the configured upload URL, and it adds no query parameters.
        return "https://ads.example/redirect/mobads_sdk";
    }
}
