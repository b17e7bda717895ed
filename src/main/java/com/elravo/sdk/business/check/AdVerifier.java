/*
 * Asks a remote audit dictionary whether an ad is blocked and reports the answer through
 * VerifyCallback. verify builds the JSON query and sends it asynchronously, and the response
 * handler passes the reply to parseVerifyResult. Debug mode, JSON building errors, network failure
 * and unreadable or unexpected responses all report valid. Only an explicit audit state of 2
 * reports invalid.
 */
package com.elravo.sdk.business.check;

import com.elravo.sdk.business.config.local.LocalConfig;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.common.net.request.NetCallback;
import com.elravo.sdk.common.net.request.NetErrorInfo;
import com.elravo.sdk.common.net.request.NetRequest;
import com.elravo.sdk.common.net.request.NetRequestClient;
import com.elravo.sdk.common.net.request.NetResponse;
import com.elravo.sdk.common.net.request.RequestFactory;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.StringUtils2;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdVerifier {

    private static final String TAG = "SdkAdVerify";

    public interface VerifyCallback {
        /**
         * @param valid 本次验证是否有效
         */
        void onResult(boolean valid);
    }

    /**
     * Debug mode and JSON errors answer synchronously; otherwise the answer arrives from the
     * network callback.
     */
    public static void verify(int adnType, String verifyId, AdRequestTask task, final VerifyCallback verifyCB) {
        if (LocalConfig.DEBUG) {
            verifyCB.onResult(true);
            return;
        }

        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject tmp = new JSONObject();
        // The lookup key joins type and id, e.g. adnType 3 and verifyId "abc" give "3_abc"; the
        // same string is later used to read the result.
        final String realKey = adnType + "_" + verifyId;
        try {
            tmp.put("dict_name", "sdk_ad_audit");
            tmp.put("key", realKey);
            array.put(tmp);
            // For the example above the body sent is
            // {"items":[{"dict_name":"sdk_ad_audit","key":"3_abc"}]}.
            jsonObject.put("items", array);

            NetRequest request = RequestFactory.createJsonRequest(jsonObject.toString());
            NetRequestClient client = new NetRequestClient();
            client.newCall(request).enqueue(new NetCallback() {
                @Override
                public void onFailure(NetRequest request, NetErrorInfo error) {
                    verifyCB.onResult(true);
                }

                @Override
                public void onResponse(NetResponse response) {
                    verifyCB.onResult(parseVerifyResult(realKey, response));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            verifyCB.onResult(true);
        }
    }

    /**
     * The verifyId parameter here receives the combined key built in verify, not the raw id.
     */
    private static boolean parseVerifyResult(String verifyId, NetResponse response) {
        // 网络错误时，不阻塞流程，认为是通过状态
        if (!response.isSuccessful()) {
            return true;
        }

        String respBody = null;
        try {
            // If reading the body throws, respBody stays null and the empty check below reports
            // valid.
            respBody = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        LogUtil.d("Noah-Debug", TAG, "parseVerifyResponse verifyId = " + verifyId + " " + respBody);

        if (StringUtils2.isEmpty(respBody)) {
            return true;
        }

        try {
            JSONObject jObj = new JSONObject(respBody);
            String status = jObj.optString("status");
            if ("success".equals(status)) {
                final JSONObject result = jObj.optJSONObject("result");
                if (result == null) {
                    return true;
                }

                final JSONObject sdkAudit = result.optJSONObject("sdk_ad_audit");
                if (sdkAudit == null) {
                    return true;
                }

                // Example: {"status":"success","result":{"sdk_ad_audit":{"3_abc":2}}} yields
                // false; a missing key defaults to 0, and any state other than 2 yields true.
                int auditState = sdkAudit.optInt(verifyId, 0);
                if (auditState == 2) {
                    return false;
                }
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached when status is not "success" or the body is not valid JSON.
        return true;
    }
}
