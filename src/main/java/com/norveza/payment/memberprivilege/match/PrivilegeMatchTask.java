/*
 * Network task that turns a PrivilegeMatchInfo into request parameters for the privilege-match
 * endpoint and declares its response as encoded. buildParams adds the user id, book id, timestamp
 * and response encryption type, runs EncryptUtils.encodeLegacy over the map while it holds those
 * four entries, then appends the chapter and count fields and finally the host auth parameters
 * without their user_id. The URLs come from app config under the "aggregate" group.
 */
package com.norveza.payment.memberprivilege.match;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.network.NetRequestTaskAdapter;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.EncryptUtils;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.payment.memberprivilege.bean.PrivilegeMatchInfo;
import com.norveza.payment.memberprivilege.bean.PrivilegeMatchResultInfo;
import com.norveza.payment.util.PaymentApiUrls;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;

import java.util.HashMap;

/**
 * 会员特权匹配接口的请求task
 */
public class PrivilegeMatchTask extends NetRequestTaskAdapter<PrivilegeMatchResultInfo> {

    private static final String TAG = CommonUtils.addSqPrefix("PrivilegeMatchInfoTask");

    private PrivilegeMatchInfo matchInfo;

    public PrivilegeMatchTask(PrivilegeMatchInfo matchInfo) {
        this.matchInfo = matchInfo;
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams(false);

        // The whole parameter set is flagged as already encoded.
        params.setAlreadyEncoded(true);
        // A fresh timestamp is taken on every build, so each build yields different values.
        String ts = String.valueOf(System.currentTimeMillis());
        params.addParam("user_id", matchInfo.getUid());
        params.addParam("bookId", matchInfo.getBid());
        params.addParam("timestamp", ts);
        params.addParam("resEncryptType", String.valueOf(1));

        // At this point the map holds only the four entries above; every parameter added below
        // comes after this step.
        EncryptUtils.encodeLegacy(params.getParams());

        params.addParam("chapterId", matchInfo.getCid());
        params.addParam("chapterCount", String.valueOf(matchInfo.getChapterCount()));
        params.addParam("isCustomVipChapter", String.valueOf(matchInfo.getIsCustomVipChapter()));
        params.addParam("vipChapterCount", String.valueOf(matchInfo.getVipChapterCount()));
        params.addParam("beanIds", matchInfo.getBeanIds());
        params.addParam("batchType", matchInfo.getBatchType());
        params.addParam("chapterBatchInfoType", String.valueOf(matchInfo.getChapterBatchType()));

        AppLog.debug(TAG, "params= " + params.getParams());

        HashMap<String, String> authParams = ServiceManager.getService(NorvezaHost.class).getAuthParams();
        // user_id is dropped from the auth set, which leaves the value from matchInfo added above
        // as the user id.
        authParams.remove("user_id");

        params.addParams(authParams);
        AppLog.debug(TAG, "params=" + params);
        NetworkParamKeys.getRequestTag(params);
        return params;
    }

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate", PaymentApiUrls.getVipCouponMatchPath());
    }

    @Override
    protected boolean isResponseEncode() {
        // Pairs with the resEncryptType parameter of 1 sent in the request.
        return true;
    }
}
