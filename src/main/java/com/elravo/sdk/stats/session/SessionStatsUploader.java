/*
 * Uploads the files written by the session manager. buildRequest merges the JSON arrays read from
 * the selected files into one all_data array. filterUploadFiles picks which files go into one
 * upload by size, and isSuccessResponse decides which response codes count as delivered.
 */
package com.elravo.sdk.stats.session;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.common.net.request.NetRequest;
import com.elravo.sdk.common.net.request.NetResponse;
import com.elravo.sdk.common.net.request.RequestFactory;
import com.elravo.sdk.stats.common.StatsConfig;
import com.elravo.sdk.stats.common.BaseStatsUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionStatsUploader extends BaseStatsUploader {

    SessionStatsUploader(EngineContext mengineContext, StatsConfig sdkConfig) {
        super(mengineContext, sdkConfig);
    }

    @Override
    protected NetRequest buildRequest(List<String> jsons, EngineContext engineContext) {
        JSONObject result = new JSONObject();
        JSONArray data = new JSONArray();
        // Each stored string should be a JSON array of session objects, as saveSessionData writes
        // it. A string that fails to parse is skipped, and so is any element that is not an
        // object.
        for (String json : jsons) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        data.put(jsonObject);
                    }
                }
            }
        }

        try {
            result.put("all_data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is built with the uploader's own engine context, not the passed one
        return RequestFactory.createRequest(this.engineContext, result, statsConfig.getUploadUrl());
    }

    @Override
    protected boolean isSuccessResponse(NetResponse response) {
        // A 400 code counts as success as well as 200; every other code is a failure.
        return response.getCode() == 200 || response.getCode() == 400;
    }

    /**
     * The limit is checked before a file is added, so the total can pass it by one file. With a
     * limit of 2048 and files of 1500, 1000 and 300 bytes, the first two are taken for 2500 bytes
     * and the third is skipped. Empty files are never chosen, and a limit of 0 or less selects
     * nothing.
     */
    @Override
    protected List<File> filterUploadFiles(List<File> files) {
        long totalLength = 0;
        long maxLength = statsConfig.getMaxUploadLength();
        List<File> result = new ArrayList<>();
        for (File file : files) {
            if (totalLength < maxLength && file.length() > 0) {
                result.add(file);
                totalLength += file.length();
            }
        }
        return result;
    }

    @Override
    protected String getUploaderName() {
        return "SessionStatsDataUploader";
    }

}
