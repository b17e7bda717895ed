/*
 * Network task that posts one log message and its type, with a timestamp in seconds, to the log
 * push path on the aggregate servers, returning the response body unchanged.
 */
package com.norveza.analytics;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.common.CommonParams;
import com.norveza.common.UrlConstants;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.EncryptUtils;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.support.appconfig.AppConfigManager;

/**
 * 实时日志采集 RBI 网络请求任务 {@link NetRequestTask}。
 *
 */
public class RealTimeRbiTask extends NetRequestTask<String> {
    private static final String TAG = CommonUtils.addSqPrefix("RealTimeRbiTask");

    private String mMessage;
    private String mType;

    public RealTimeRbiTask(String message, String type) {
        this.mMessage = message;
        this.mType = type;
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams(false);
        params.disableStatistics();

        params.setAlreadyEncoded(true);
        params.addParam("type", mType);
        params.addParam("message", mMessage);
        params.addParam("timestamp", String.valueOf(CommonUtils.currentTimeSeconds()));

        // Encryption and value encoding run before the common params are added, so only type,
        // message and timestamp are in the map when they run.
        EncryptUtils.encryptRequest(params);
        EncryptUtils.encodeValuesDefault(params.getParams());

        params.addParams(CommonParams.getCommonParams());

        NetworkParamKeys.getRequestTag(params);

        return params;
    }

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate", UrlConstants.getLogPushPath());
    }

    @Override
    protected boolean isResponseEncode() {
        // Declares the response as encoded; parseData then returns the source string it receives,
        // with no further parsing.
        return true;
    }

    @Override
    protected String parseData(String source, Result<String> result) {
        return source;
    }
}
