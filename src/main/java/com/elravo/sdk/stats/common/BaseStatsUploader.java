package com.elravo.sdk.stats.common;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.common.net.request.NetResponse;
import com.elravo.sdk.common.net.request.NetRequest;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads a channel's saved files through StatsUploader's loop, in one request built from their
 * contents; the files go once the server has them.
 */
public abstract class BaseStatsUploader extends StatsUploader {

    protected EngineContext engineContext;
    protected StatsConfig statsConfig;

    protected BaseStatsUploader(EngineContext engineContext, StatsConfig statsConfig) {
        super(engineContext, statsConfig);
        this.engineContext = engineContext;
        this.statsConfig = statsConfig;
    }

    protected abstract boolean isSuccessResponse(NetResponse response);

    protected abstract List<File> filterUploadFiles(List<File> files);

    protected abstract String getUploaderName();

    @Override
    protected List<String> readPayloads(List<File> files) {
        List<String> contents = new ArrayList<>();
        for (File file : files) {
            try {
                contents.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                file.delete();
            }
        }
        return contents;
    }

    @Override
    protected boolean checkResponse(NetResponse response) {
        return isSuccessResponse(response);
    }

    @Override
    protected List<File> pickUploadFile(List<File> allFiles) {
        return filterUploadFiles(allFiles);
    }

    @Override
    protected String getLogTag() {
        return getUploaderName();
    }
}
