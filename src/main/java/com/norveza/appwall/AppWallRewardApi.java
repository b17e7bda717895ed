package com.norveza.appwall;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.common.CommonParams;
import com.norveza.controller.network.HttpRequestSender;
import com.norveza.controller.network.callback.StringCallback;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.response.ApiResponse;
import com.norveza.support.appconfig.AppConfigManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * 应用墙领取安装奖励的请求（"norveza" 服务器），在调用的线程上同步完成。
 */
public class AppWallRewardApi {

    private static final String REWARD_PATH = "/api/appwall/reward";

    /**
     * 请求奖励：应用编号、批次、奖励数额，以及应用的下载与安装信息（params）。
     * 服务器的 state 与 message 放在返回结果里，state 为 "200" 时成功。
     */
    public static ApiResponse requestReward(int appId, int batch, int rewardPrice, Map<String, String> params) {
        RequestParams requestParams = new RequestParams();
        requestParams.addParam("user_id", AccountManagerProvider.getInstance().getUserId());
        requestParams.addParam("appId", String.valueOf(appId));
        requestParams.addParam("batch", String.valueOf(batch));
        requestParams.addParam("rewardPrice", String.valueOf(rewardPrice));
        requestParams.addParam("timestamp", String.valueOf(CommonUtils.currentTimeSeconds()));
        requestParams.addParams(params);
        requestParams.addParams(CommonParams.getCommonParams());

        final ApiResponse response = new ApiResponse();
        HttpRequestSender.create().post(AppConfigManager.getServerUrls("norveza", REWARD_PATH), requestParams,
                new StringCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        response.setSuccess(false);
                    }

                    @Override
                    public void onSucceed(int statusCode, String responseContent) {
                        if (TextUtils.isEmpty(responseContent)) {
                            return;
                        }
                        try {
                            JSONObject result = new JSONObject(responseContent);
                            response.setErrCode(result.optString("state", response.getErrCode()));
                            response.setErrMsg(result.optString("message"));
                            response.setSuccess(TextUtils.equals(result.optString("state"), "200"));
                        } catch (Exception e) {
                            response.setSuccess(false);
                        }
                    }
                });
        return response;
    }
}
