/*
 * Process-wide singleton that queues event logs in the stat SDK and uploads them. The holder class
 * creates the instance on first use. init must run before onEvent, which otherwise throws, and
 * later init calls return at once. The SDK is configured with a LogFilter whose isHandled sends
 * each string the SDK passes it to the batch report URL and returns whether that upload succeeded.
 */
package com.norveza.controller.ad.common.report;

import android.content.Context;

import com.norveza.controller.ad.common.request.ApiUrls;
import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.data.HttpResult;
import com.belnotec.adversdk.stat.LogFilter;
import com.belnotec.adversdk.stat.LogInfo;
import com.belnotec.adversdk.stat.StatConfig;

public class StatManager {

    private boolean mInit;

    private final com.belnotec.adversdk.stat.StatManager statSdk = new com.belnotec.adversdk.stat.StatManager();

    private StatManager() {
    }

    public static StatManager getInstance() {
        return Holder.INSTANCE;
    }

    private static final class Holder {
        private static final StatManager INSTANCE = new StatManager();
    }

    public void init(Context context) {
        if (mInit) {
            return;
        }
        StatConfig config = new StatConfig.Builder().setApplicationContext(context).setLogFilter(new LogFilter() {
            @Override
            public boolean isHandled(String s) {

                return sendReport(s);
            }
        }).build();
        mInit = true;
        statSdk.setConfig(config);
    }

    /**
     * The payload travels in a "data" header along with a "timestamp" header, with one retry
     * allowed; the result is true only when both the HTTP code and the response status report
     * success.
     */
    private boolean sendReport(String data) {
        HttpResult<Object> result = NetFacade.createTask(ApiUrls.getBatchReportUrl())
                .setRetryCount(1)
                .addHeaderLegacy("data", data)
                .addHeaderLegacy("timestamp", "" + System.currentTimeMillis())
                .executeObject();

        if (result.isSuccessCode()) {
            return result.isSuccessStatus();
        }

        return false;
    }

    public void onEvent(LogInfo info) {
        if (info == null) {
            return;
        }
        if (!mInit) {
            throw new RuntimeException("CommonFeedBackManager has not call init method");
        }
        statSdk.addLog(info);
    }
}
