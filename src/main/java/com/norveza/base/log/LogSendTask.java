/*
 * Network task that posts a payload to the stat URLs and returns the raw response text.
 * buildParams gets its parameters from createParams, which subclasses override. It then adds the
 * host's cookie map for the payload, turns off common parameters and signs. Signing comes last
 * because it replaces the whole parameter map.
 */
package com.norveza.base.log;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.constant.SignSwitch;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.security.SecurityHelper;
import com.norveza.support.global.AppLog;

import java.util.HashMap;
import java.util.Map;

public class LogSendTask extends NetRequestTask<String> {

    private static final String TAG = CommonUtils.addSqPrefix("LogSendTask");

    protected String payload = "";

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    protected final RequestParams buildParams() {
        RequestParams params = createParams();
        final HashMap<String, String> map = ServiceManager.getService(NorvezaHost.class).getCookieMap(payload, false);
        params.addParams(map);
        params.setAddCommonParams(false);
        signRequest(params);
        return params;
    }

    protected RequestParams createParams() {
        return new RequestParams(false);
    }

    @Override
    protected String[] getUrls() {
        return AppLog.getStatUrls();
    }

    /**
     * Logs the response and returns it unchanged.
     */
    @Override
    protected String parseData(String respResult, Result<String> result) {
        AppLog.debug(TAG, "respResult : " + respResult);
        return respResult;
    }

    /**
     * When signing is on, the parameters are flattened to key=value pairs joined by &, so {a=1,
     * b=null} becomes "a=1&b=". If the params are marked as already encoded, each value first goes
     * through SecurityHelper.encrypt. The map is then cleared and left with a single "data" entry
     * holding the host's config value for that string, and the encoded flag is reset.
     */
    public void signRequest(RequestParams params) {
        if(!SignSwitch.isSignEnabled()) {
            return;
        }
        params.addReqHeader("x-sq-req-encrypt", "sdk");
        params.addReqHeader("x-sq-req-platform", "an");

        Map<String, String> paramMap = params.getParams();
        StringBuilder paramStr = new StringBuilder();
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            if (entry.getValue() == null) {
                paramStr.append(entry.getKey()).append("=");
            } else {
                if (params.isAlreadyEncoded()) {
                    paramStr.append(entry.getKey()).append("=")
                            .append(SecurityHelper.encrypt(entry.getValue()));
                } else {
                    paramStr.append(entry.getKey()).append("=").append(entry.getValue());
                }
            }

            paramStr.append("&");
        }
        paramStr.deleteCharAt(paramStr.length() - 1);

        final NorvezaHost host = ServiceManager.getService(NorvezaHost.class);
        paramMap.clear();

        paramMap.put("data", host.getConfigValue(paramStr.toString()));
        params.setAlreadyEncoded(false);
    }
}
