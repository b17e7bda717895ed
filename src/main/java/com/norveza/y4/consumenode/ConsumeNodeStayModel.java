/*
 * Posts a request for the retention offer of one activity id to the aggregate server and turns the
 * reply into an ApiResponse that carries a ConsumeNodeStayInfo under the "data" extra.
 * fetchStayInfo builds the parameters and gives the callbacks the same ApiResponse object it
 * returns. onSucceed decodes the body with M9Util.m9Decode and hands it to parseResponse, while
 * onError marks the response failed. parseResponse fills different offer fields depending on the
 * offer type.
 */
package com.norveza.y4.consumenode;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.common.CommonParams;
import com.norveza.controller.network.HttpRequestSender;
import com.norveza.controller.network.callback.ByteArrayCallback;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.EncryptUtils;
import com.norveza.controller.network.utils.M9Util;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.response.ApiResponse;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeNodeStayModel {

    private static final String TAG = CommonUtils.addSqPrefix("UseCBuyBChaprModel");

    /**
     * 从服务端获取消费节点挽留数据
     */
    public ApiResponse fetchStayInfo(String actId) {
        String userId = AccountUtil.getCurrentUserId();
        // Seconds rather than milliseconds, via CommonUtils.currentTimeSeconds.
        String timestamp = String.valueOf(CommonUtils.currentTimeSeconds());

        HttpRequestSender httpRequestSender = HttpRequestSender.create();
        String[] urls = AppConfigManager.getServerUrls("aggregate", getApiPath());
        RequestParams params = new RequestParams(false);
        // Only the three request-specific values go through EncryptUtils.encodeLegacy; the common
        // parameters are added afterwards, so they are not part of that encoding.
        params.setAlreadyEncoded(true);
        params.addParam("user_id", nullToEmpty(userId));
        params.addParam("timestamp", nullToEmpty(timestamp));
        params.addParam("actId", nullToEmpty(actId));
        EncryptUtils.encodeLegacy(params.getParams());
        HashMap<String, String> commonParams = CommonParams.getCommonParams();
        // Removed so the common set cannot supply its own user_id next to or in place of the one
        // set above.
        commonParams.remove("user_id");
        params.addParams(commonParams);

        final ApiResponse apiResponse = new ApiResponse();
        // Connect, read and write timeouts are all set to 1500.
        params.setConnectTimeout(1500);
        params.setReadTimeout(1500);
        params.setWriteTimeout(1500);
        NetworkParamKeys.getRequestTag(params);
        httpRequestSender.post(urls, params, new ByteArrayCallback() {
            @Override
            public void onSucceed(int statusCode, byte[] body) {
                String response = M9Util.m9Decode(body);
                parseResponse(response, apiResponse);
            }

            @Override
            public void onError(Throwable e) {
                // A network failure sets error code 10103. The dialog's worker step therefore
                // still forwards the response, and the UI step, seeing it unsuccessful, finishes
                // the activity.
                apiResponse.setSuccess(false);
                apiResponse.setErrCode(String.valueOf(10103));
            }
        });
        return apiResponse;
    }

    private String getApiPath() {
        return "/api/andapi/api/nodestay/index";
    }

    private void parseResponse(String response, ApiResponse apiResponse) {
        // Empty bodies and the literal "null" are ignored, which leaves apiResponse as it was.
        if (!isEmptyResponse(response)) {
            AppLog.error(CommonUtils.addSqPrefix(TAG), "获取消费节点挽留收到的数据=" + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The org.json opt methods give "" for missing strings, 0 for missing ints and
                // null for missing objects, so a reply without "type" is treated as an activity
                // offer.
                String errCode = jsonObject.optString("state");
                String errMsg = jsonObject.optString("message");
                JSONObject dataObject = jsonObject.optJSONObject("data");
                ConsumeNodeStayInfo stayInfo = null;
                // Without a "data" object the extra stays null, which makes the dialog finish the
                // activity even when state is 200.
                if (dataObject != null) {
                    stayInfo = new ConsumeNodeStayInfo();
                    String actId = dataObject.optString("actId");
                    String title = dataObject.optString("title");
                    String content = dataObject.optString("content");
                    stayInfo.setActId(actId);
                    stayInfo.setTitle(title);
                    stayInfo.setContent(content);
                    int type = dataObject.optInt("type");
                    // Type 3 is a ticket offer read from ticketInfo and never gets button text or
                    // a URL. Every other type reads image, button text and URL from actInfo. In
                    // both cases a missing sub-object leaves only actId, title, content and type
                    // set.
                    if (3 == type) {
                        JSONObject ticketObject = dataObject.optJSONObject("ticketInfo");
                        if (ticketObject != null) {
                            String batchId = ticketObject.optString("batchId");
                            int ticketNum = ticketObject.optInt("ticketNum");
                            int ticketPrice = ticketObject.optInt("ticketPrice");
                            String imgUrl = ticketObject.optString("imgurl");
                            stayInfo.setBatchId(batchId);
                            stayInfo.setTicketNum(ticketNum);
                            stayInfo.setTicketPrice(ticketPrice);
                            stayInfo.setImgUrl(imgUrl);
                        }
                    } else {
                        JSONObject activityObject = dataObject.optJSONObject("actInfo");
                        if (activityObject != null) {
                            String imgUrl = activityObject.optString("imgurl");
                            String buttonText = activityObject.optString("btntxt");
                            String activityUrl = activityObject.optString("btnurl");

                            stayInfo.setImgUrl(imgUrl);
                            stayInfo.setButtonText(buttonText);
                            stayInfo.setButtonUrl(activityUrl);
                        }
                    }
                    stayInfo.setType(type);
                }

                apiResponse.setErrCode(errCode);
                apiResponse.setErrMsg(errMsg);
                // Success means state is exactly the string "200". For example,
                // {"state":"200","data":{"type":3,...}} yields a successful response with a ticket
                // offer, while state "500" yields an unsuccessful one carrying that code.
                apiResponse.setSuccess(TextUtils.equals(errCode, String.valueOf(200)));
                apiResponse.putExtra("data", stayInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isEmptyResponse(String result) {
        // Serves both response bodies and, through nullToEmpty, request values: null, "" and
        // "null" all count as empty.
        return TextUtils.isEmpty(result) || TextUtils.equals("null", result);
    }

    private String nullToEmpty(String content) {
        // For example, a null user id or the string "null" is sent as "".
        if (isEmptyResponse(content)) {
            return "";
        }
        return content;
    }
}
