/*
 * Uploads saved stats files one at a time and judges success by the response body. pickUploadFile
 * selects the first non-empty file, and buildRequest sends it to the URL built by buildUploadUrl.
 * checkResponse accepts only a successful HTTP reply whose body begins with retcode=0. The URL
 * carries an app id, a hashed device id, a timestamp and a check value derived from them.
 */
package com.elravo.sdk.stats.webanalytics;

import android.text.TextUtils;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.common.net.request.NetRequest;
import com.elravo.sdk.common.net.request.NetResponse;
import com.elravo.sdk.common.net.request.RequestFactory;
import com.elravo.sdk.stats.common.StatsConfig;
import com.elravo.sdk.stats.common.StatsUploader;
import com.elravo.sdk.util.DigestUtil;
import com.elravo.sdk.util.Logger3;
import com.elravo.sdk.util.StringUtils2;
import com.elravo.sdk.util.StringUtils3;
import com.elravo.sdk.util.UuidUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WaStatsDataUploader extends StatsUploader {
    /**
     * Appended to the base URL; the four placeholders take the app id, hashed uuid, timestamp and
     * check value, in that order.
     */
    private static final String URL_FORMAT = "?zip=gzip&app=%s&uuid=%s&vno=%s&chk=%s";
    private static final String CHK_SALT = "YOUR_CHK_SALT";
    private static final String APP_ID = "YOUR_APP_ID";

    public WaStatsDataUploader(EngineContext context, StatsConfig config) {
        super(context, config);
    }

    @Override
    protected NetRequest buildRequest(List<String> fileNames, EngineContext context) {
        // pickUploadFile returns at most one file, so only the first name is sent.
        if (fileNames.isEmpty()) {
            return null;
        }

        return RequestFactory.createUploadRequest(fileNames.get(0), buildUploadUrl(), context);
    }

    protected String buildUploadUrl() {
        String urlHead = config.getUploadUrl();
        // An empty configured URL falls back to the built-in default.
        if (TextUtils.isEmpty(urlHead)) {
            urlHead = "http://stats.example/sdk_log";
        }

        String uuid = context.getCommonParamsModel().getParam("utdid");
        // The utdid param is hashed. When it is empty, a fresh random id is hashed instead, so
        // such uploads carry a different uuid each time.
        uuid = DigestUtil.digest(StringUtils2.isEmpty(uuid) ? UuidUtil.generate() : uuid);
        String vno = String.valueOf(System.currentTimeMillis());
        // The check value is the digest of the concatenated app id, hashed uuid, timestamp and
        // salt, keeping only the characters from index 24 on.
        String chk = DigestUtil.digest(APP_ID + uuid + vno + CHK_SALT).substring(24);
        return String.format(urlHead + URL_FORMAT, APP_ID, uuid, vno, chk);
    }

    @Override
    protected boolean checkResponse(NetResponse response) {
        // A non-success HTTP status fails without reading the body.
        if (!response.isSuccessful()) {
            Logger3.error(getLogTag(), "check response result is not success");
            return false;
        }

        boolean ok = true;
        String msg;
        try {
            msg = response.body().string();
        } catch (IOException e) {
            Logger3.error(getLogTag(), "check response result io exception, msg = " + e.getMessage());
            return false;
        }

        // An empty body, or any body not starting with retcode=0, counts as a failure.
        if (StringUtils3.isEmpty(msg)) {
            ok = false;
        } else if (!msg.startsWith("retcode=0")) {
            ok = false;
        }

        if (!ok) {
            Logger3.error(getLogTag(), "response code = " + response.code() + ", check response failed, msg = " + msg);
        } else {
            Logger3.info(getLogTag(), "response code = " + response.code() + ", check response success, msg = " + msg);
        }
        return ok;
    }

    @Override
    protected List<File> pickUploadFile(List<File> allFiles) {
        List<File> picked = new ArrayList<>();
        if (allFiles.isEmpty()) {
            return picked;
        }

        // Zero-length files are skipped and the loop stops at the first non-empty one, so the
        // result holds zero or one file.
        for (File file : allFiles) {
            if (file.length() > 0) {
                picked.add(file);
                break;
            }
        }
        return picked;
    }

    @Override
    protected String getLogTag() {
        return "WaStatsDataUploader";
    }
}
