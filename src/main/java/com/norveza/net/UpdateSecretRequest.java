/*
 * Describes the request that fetches the communication secret from the aggregate server. It posts
 * a millisecond timestamp and a fixed app id as its parameters.
 */
package com.norveza.net;

import com.norveza.common.UrlConstants;
import com.norveza.controller.network.NetRequestTaskAdapter;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.net.transaction.UpdateSecreteTransation;
import com.norveza.support.appconfig.AppConfigManager;

/**
 * 获取通讯密钥
 */
public class UpdateSecretRequest extends NetRequestTaskAdapter<UpdateSecreteTransation.GetSecretInfo> {

    @Override
    protected RequestParams buildParams() {
        RequestParams requestParams = new RequestParams();
        // Milliseconds here, unlike the seconds used by GetIpEventRequest.
        requestParams.addParam("timestamp", String.valueOf(System.currentTimeMillis()));
        requestParams.addParam("appid", "10000");

        // Receives the parameters only after both timestamp and appid are in place.
        NetworkParamKeys.getRequestTag(requestParams);

        return requestParams;
    }

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate",
                UrlConstants.getSecretPath());
    }
}
