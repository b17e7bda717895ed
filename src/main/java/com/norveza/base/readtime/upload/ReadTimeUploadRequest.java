/*
 * Uploads a batch of reading sessions through the NetRequestTask flow. getUrls picks the
 * "aggregate" server URLs. buildParams adds a timestamp, the user id and a JSON array of the
 * sessions. parseData copies the server's status code and message into the Result, and
 * isResponseEncode marks the response as encoded.
 */
package com.norveza.base.readtime.upload;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.base.readtime.model.BookReadTimeInfo;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.account.user.AccountService;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.support.appconfig.AppConfigManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadTimeUploadRequest extends NetRequestTask<String> {

    private List<BookReadTimeInfo> readInfos;

    public ReadTimeUploadRequest(List<BookReadTimeInfo> readInfos) {
        this.readInfos = readInfos;
    }

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate",
                ServiceManager.getService(NorvezaHost.class).getLastSyncTime());
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams requestParams = new RequestParams(false);
        requestParams.setAlreadyEncoded(true);
        requestParams.addParam("timestamp", String.valueOf(CommonUtils.currentTimeSeconds()));
        requestParams.addParam("user_id", ServiceManager.getService(AccountService.class).getUserID());
        // Null sessions, and sessions whose JSON comes back null, are skipped. If none are left,
        // no "readingList" parameter is sent, but the timestamp and user id still are.
        if (readInfos != null && !readInfos.isEmpty()) {
            JSONArray jsonObjs = new JSONArray();
            for (BookReadTimeInfo readTimeInfo : readInfos) {
                if (readTimeInfo == null) {
                    continue;
                }
                // The server receives startTime plus readingLen, not endTime.
                JSONObject infoJson = readTimeInfo.toJsonWithLength();
                if (infoJson != null) {
                    jsonObjs.put(infoJson);
                }
            }

            if (jsonObjs.length() > 0) {
                requestParams.addParam("readingList", jsonObjs.toString());
            }
        }
        ServiceManager.getService(NorvezaHost.class).updateUserInfo(requestParams);
        return requestParams;
    }

    @Override
    protected String parseData(String responseStr, Result<String> result) {
        try {
            JSONObject obj = new JSONObject(responseStr);
            int status = 0;
            // "status" is read as an int and takes priority. Otherwise "state" is parsed from its
            // string form, so "state":"200" gives 200. A non-numeric state throws
            // NumberFormatException; that is caught before setCode, which leaves the code and
            // message unset. With neither key present the code is 0.
            if (obj.has("status")) {
                status = obj.optInt("status");
            } else if (obj.has("state")) {
                status = Integer.parseInt(obj.optString("state"));
            }
            result.setCode(status);
            result.setMsg(obj.optString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The raw response is returned whatever the parse outcome.
        return responseStr;
    }

    @Override
    protected boolean isResponseEncode() {
        return true;
    }
}
