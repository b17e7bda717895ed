package com.norveza.reader.freead;

import android.text.TextUtils;

import com.norveza.ad.business.data.AdApiPaths;
import com.norveza.common.CommonParams;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.support.appconfig.AppConfigManager;

import org.json.JSONObject;

/**
 * 查询用户剩余的免广告时长（秒）。FreeAdPresenter 在后台线程调用
 */
public class FreeAdRequestTask extends NetRequestTask<FreeAdRequestTask.FreeAdTime> {

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate", AdApiPaths.USER_INFO_PATH);
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams(false);
        params.addParams(CommonParams.getCommonParams());
        NetworkParamKeys.getRequestTag(params);
        return params;
    }

    @Override
    protected int getMethod() {
        return 1;
    }

    @Override
    protected FreeAdTime parseData(String respResult, Result<FreeAdTime> result) {
        if (TextUtils.isEmpty(respResult)) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(respResult).optJSONObject("data");
            if (data == null) {
                return null;
            }
            FreeAdTime freeAdTime = new FreeAdTime();
            freeAdTime.userFreeAdTime = data.optLong("userFreeAdTime");
            return freeAdTime;
        } catch (Exception e) {
            return null;
        }
    }

    public static class FreeAdTime {
        private long userFreeAdTime;

        public long getUserFreeAdTime() {
            return userFreeAdTime;
        }
    }
}
