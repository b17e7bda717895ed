package com.elravo.sdk.stats.common;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.common.net.request.NetCallback;
import com.elravo.sdk.common.net.request.NetErrorInfo;
import com.elravo.sdk.common.net.request.NetRequest;
import com.elravo.sdk.common.net.request.NetRequestClient;
import com.elravo.sdk.common.net.request.NetResponse;
import com.elravo.sdk.util.Logger3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads a channel's saved files in one request for those pickUploadFile chooses, built from their
 * payloads (their paths here; BaseStatsUploader sends their contents); the files go once the server
 * has them.
 */
public abstract class StatsUploader {

    protected EngineContext context;
    protected StatsConfig config;
    private boolean uploading;

    protected StatsUploader(EngineContext context, StatsConfig config) {
        this.context = context;
        this.config = config;
    }

    protected abstract NetRequest buildRequest(List<String> fileNames, EngineContext context);

    protected abstract boolean checkResponse(NetResponse response);

    protected abstract List<File> pickUploadFile(List<File> allFiles);

    protected abstract String getLogTag();

    /** What the request carries for each file: its path. */
    protected List<String> readPayloads(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getAbsolutePath());
        }
        return names;
    }

    public synchronized void upload() {
        if (uploading) {
            return;
        }
        final List<File> files = pickUploadFile(StatsFiles.list(EngineContext.getApplicationContext(), config));
        List<String> payloads = readPayloads(files);
        NetRequest request = payloads.isEmpty() ? null : buildRequest(payloads, context);
        if (request == null) {
            return;
        }
        uploading = true;
        new NetRequestClient().newCall(request).enqueue(new NetCallback() {
            @Override
            public void onFailure(NetRequest request, NetErrorInfo error) {
                Logger3.error(getLogTag(), "upload failed");
                done();
            }

            @Override
            public void onResponse(NetResponse response) {
                if (checkResponse(response)) {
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
