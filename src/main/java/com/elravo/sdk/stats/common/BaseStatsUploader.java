package com.elravo.sdk.stats.common;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.common.net.request.NetCallback;
import com.elravo.sdk.common.net.request.NetErrorInfo;
import com.elravo.sdk.common.net.request.NetRequest;
import com.elravo.sdk.common.net.request.NetRequestClient;
import com.elravo.sdk.common.net.request.NetResponse;
import com.elravo.sdk.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads a channel's saved files in one request built from their contents; the files go once
 * the server has them.
 */
public abstract class BaseStatsUploader {

    protected EngineContext engineContext;
    protected StatsConfig statsConfig;
    private boolean uploading;

    protected BaseStatsUploader(EngineContext engineContext, StatsConfig statsConfig) {
        this.engineContext = engineContext;
        this.statsConfig = statsConfig;
    }

    protected abstract NetRequest buildRequest(List<String> jsons, EngineContext engineContext);

    protected abstract boolean isSuccessResponse(NetResponse response);

    protected abstract List<File> filterUploadFiles(List<File> files);

    protected abstract String getUploaderName();

    public synchronized void upload() {
        if (uploading) {
            return;
        }
        final List<File> files = filterUploadFiles(StatsFiles.list(EngineContext.getApplicationContext(), statsConfig));
        List<String> contents = new ArrayList<>();
        for (File file : files) {
            try {
                contents.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                file.delete();
            }
        }
        if (contents.isEmpty()) {
            return;
        }
        NetRequest request = buildRequest(contents, engineContext);
        if (request == null) {
            return;
        }
        uploading = true;
        new NetRequestClient().newCall(request).enqueue(new NetCallback() {
            @Override
            public void onFailure(NetRequest request, NetErrorInfo error) {
                LogUtil.log("Noah-Perf", getUploaderName(), "upload failed");
                done();
            }

            @Override
            public void onResponse(NetResponse response) {
                if (isSuccessResponse(response)) {
                    for (File file : files) {
                        file.delete();
                    }
                }
                done();
            }
        });
    }

    private synchronized void done() {
        uploading = false;
    }
}
