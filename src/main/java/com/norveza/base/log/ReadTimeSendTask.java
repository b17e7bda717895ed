/*
 * Read-time variant of LogSendTask that sends to the read-time URLs and adds user and timestamp
 * fields.
 */
package com.norveza.base.log;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.support.global.AppLog;

import java.util.HashMap;

public class ReadTimeSendTask extends LogSendTask {
    private String mUserId;

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    @Override
    protected RequestParams createParams() {
        // Starts from the host's cookie map for the payload. It adds istsad y or n, and adts: the
        // current seconds plus the offset when one is set, so phone 1000 with offset 30 gives
        // 1030. It also adds user_id and argnum. LogSendTask.buildParams then adds its own cookie
        // map and signs.
        RequestParams params = new RequestParams(false);
        final NorvezaHost host = ServiceManager.getService(NorvezaHost.class);
        HashMap<String, String> map = host.getCookieMap(payload, true);
        AppLog.debug("ReadTimeSendTask", map.get("log"));

        if (ReadTimeManager.getInstance().isTimeOffsetSet()) {
            map.put("istsad", "y");
            map.put("adts", String.valueOf(CommonUtils.currentTimeSeconds() + ReadTimeManager.getInstance().getTimeOffset()));
        } else {
            map.put("istsad", "n");
            map.put("adts", String.valueOf(CommonUtils.currentTimeSeconds()));
        }
        map.put("user_id", mUserId);
        map.put("argnum", "3");

        params.addParams(map);
        return params;
    }

    @Override
    protected String[] getUrls() {
        return AppLog.getReadTimeUrls();
    }
}
