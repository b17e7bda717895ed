/*
 * Describes a request for IP-related information whose URL carries a signed query of device
 * serial, app id and timestamp. getUrls fixes the timestamp in seconds first, then builds both the
 * signature and the query from that one value.
 */
package com.norveza.net;

import com.norveza.common.CommonParams;
import com.norveza.common.UrlConstants;
import com.norveza.controller.network.NetRequestTaskAdapter;
import com.norveza.controller.network.constant.GeneralSignType;
import com.norveza.controller.network.utils.GeneralSignUtils;
import com.norveza.model.bean.gson.GetIpEventInfo;
import com.norveza.support.appconfig.AppConfigManager;

/**
 * 获取IP相关信息
 */
public class GetIpEventRequest extends NetRequestTaskAdapter<GetIpEventInfo> {

    private long mTimestamp;

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected String[] getUrls() {
        // Must be assigned before the two builders run, because both read this field; that way the
        // signed and sent timestamps agree.
        mTimestamp = System.currentTimeMillis() / 1000;
        return AppConfigManager.getServerUrls("norveza",
                UrlConstants.getUserConfigUrl(buildSignature(), buildQuery()));
    }

    private String buildSignature() {
        String sn = CommonParams.getSN();
        String timestamp = mTimestamp + "";
        // The signed string is sn, then the literal 1 (the same value sent as appid), then the
        // timestamp. For example, sn "ABC" with timestamp 1000 gives "ABC11000".
        return GeneralSignUtils.signString(GeneralSignType.BEFORE_BOOK_KEY_TYPE, sn + "1"
                + timestamp);
    }

    /**
     * The timestamp here is in seconds. Both builders use the time read once in getUrls.
     */
    private String buildQuery() {
        return "&sn=" + CommonParams.getSN() + "&appid=1&timestamp=" + mTimestamp;
    }

}
